/*
 * Decides which of two GeckoLib mixins applies and, for one of them, rewrites GeoModel bytecode
 * directly. Both mod-presence checks read Forge's LoadingModList and cache their answers, so
 * onLoad, shouldApplyMixin and the patch all see the same result. When the non-final mixin targets
 * GeoModel, the preApply and postApply hooks both strip the final flag from handleAnimations and
 * splice a call to GeckoAnimFreezeBridge.frameTimeFor after each getFirstTickTime subtraction. A
 * duplicate check keeps the second hook from inserting a second call.
 */
package chrono.mixin;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class ChronoMixinPlugin implements IMixinConfigPlugin {
    /**
     * The two mixin names are compared to the fully qualified, dotted mixin class name that Mixin
     * passes to shouldApplyMixin.
     */
    private static final String GEO_MODEL_FREEZE_MIXIN =
            "chrono.mixin.common.compat.geckolib.GeoModelFreezeMixin";
    private static final String GEO_MODEL_UNFINAL_MIXIN =
            "chrono.mixin.common.compat.geckolib.GeoModelUnFinalMixin";
    /**
     * Dotted form, because it is compared with targetClassName, while the names below use slashed
     * internal form to match owner fields in bytecode.
     */
    private static final String GEO_MODEL_TARGET = "software.bernie.geckolib.model.GeoModel";

    private static final String HANDLE_ANIMATIONS = "handleAnimations";
    private static final String ANIMATABLE_MANAGER_INTERNAL =
            "software/bernie/geckolib/core/animation/AnimatableManager";
    private static final String GET_FIRST_TICK_TIME = "getFirstTickTime";
    /**
     * A descriptor taking no arguments and returning a double, so the value on the stack before
     * the DSUB is a double.
     */
    private static final String GET_FIRST_TICK_TIME_DESC = "()D";

    private static final String FREEZE_BRIDGE_INTERNAL = "chrono/util/GeckoAnimFreezeBridge";
    private static final String FREEZE_BRIDGE_METHOD = "frameTimeFor";
    /**
     * Takes any Object and returns a float, so the splice has to widen the result with F2D before
     * it can add it to the double.
     */
    private static final String FREEZE_BRIDGE_DESC = "(Ljava/lang/Object;)F";

    private static final String GECKO_ANIM_FIX_MOD_ID = "geckoanimfix";
    private static final String CITADEL_MOD_ID = "citadel";
    private static final Logger LOGGER = LoggerFactory.getLogger("ChronoMixinPlugin");

    /**
     * A null means not looked up yet; each flag is filled by the first call to its check and never
     * changes after that.
     */
    private Boolean geckoAnimFixPresent;
    private Boolean citadelPresent;

    @Override
    public void onLoad(String mixinPackage) {
        // Running both checks here fills both caches before any shouldApplyMixin call and puts the
        // results in the log.
        boolean citadel = isCitadelPresent();
        boolean geckoAnimFix = isGeckoAnimFixPresent();
        LOGGER.info("Chrono Machina mixin plugin loaded (citadel={}, geckoanimfix={}). "
                + "Mixins on shared targets use priority=1100 to apply after citadel.", citadel, geckoAnimFix);
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Exactly one of the two GeckoLib mixins applies: the freeze mixin when geckoanimfix is
        // absent, the non-final mixin when it is present. Every other mixin is always accepted.
        if (GEO_MODEL_FREEZE_MIXIN.equals(mixinClassName) && isGeckoAnimFixPresent()) {
            return false;
        }
        if (GEO_MODEL_UNFINAL_MIXIN.equals(mixinClassName) && !isGeckoAnimFixPresent()) {
            return false;
        }
        return true;
    }

    private boolean isGeckoAnimFixPresent() {
        Boolean cached = geckoAnimFixPresent;
        if (cached != null) {
            return cached;
        }
        boolean present;
        try {
            LoadingModList list = LoadingModList.get();
            present = list != null && list.getModFileById(GECKO_ANIM_FIX_MOD_ID) != null;
        } catch (Throwable ignored) {
            present = false;
        }
        geckoAnimFixPresent = present;
        return present;
    }

    private boolean isCitadelPresent() {
        Boolean cached = citadelPresent;
        if (cached != null) {
            return cached;
        }
        boolean present;
        try {
            LoadingModList list = LoadingModList.get();
            present = list != null && list.getModFileById(CITADEL_MOD_ID) != null;
        } catch (Throwable ignored) {
            present = false;
        }
        citadelPresent = present;
        return present;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // preApply and postApply both run the patch on the same target; the alreadyPatched check
        // inside spliceInPartialTick makes the second run add nothing.
        patchGeoModelHandleAnimations(targetClassName, targetClass, mixinClassName);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        patchGeoModelHandleAnimations(targetClassName, targetClass, mixinClassName);
    }

    /**
     * Acts only for GeoModelUnFinalMixin on GeoModel, and shouldApplyMixin lets that mixin through
     * only when geckoanimfix is present. Every method named handleAnimations, whatever its
     * descriptor, loses ACC_FINAL and receives the splice.
     */
    private static void patchGeoModelHandleAnimations(String targetClassName, ClassNode targetClass, String mixinClassName) {
        if (targetClass == null) return;
        if (!GEO_MODEL_UNFINAL_MIXIN.equals(mixinClassName)) return;
        if (!GEO_MODEL_TARGET.equals(targetClassName)) return;
        if (targetClass.methods == null) return;

        for (MethodNode method : targetClass.methods) {
            if (!HANDLE_ANIMATIONS.equals(method.name)) continue;
            if ((method.access & Opcodes.ACC_FINAL) != 0) {
                method.access = method.access & ~Opcodes.ACC_FINAL;
            }
            spliceInPartialTick(method);
        }
    }

    // After each "getFirstTickTime() DSUB", adds the bridge's frame time for the animatable (local 1).
    private static void spliceInPartialTick(MethodNode method) {
        InsnList insns = method.instructions;
        if (insns == null || insns.size() == 0) return;

        // next is read before any insertion. The new nodes go after the DSUB, so the scan still
        // walks over them, but none of them is a getFirstTickTime call, so they never match.
        for (AbstractInsnNode cursor = insns.getFirst(); cursor != null;) {
            AbstractInsnNode next = cursor.getNext();
            if (cursor.getOpcode() == Opcodes.INVOKEVIRTUAL
                    && cursor instanceof MethodInsnNode min
                    && ANIMATABLE_MANAGER_INTERNAL.equals(min.owner)
                    && GET_FIRST_TICK_TIME.equals(min.name)
                    && GET_FIRST_TICK_TIME_DESC.equals(min.desc)) {
                // Skipping labels, line numbers and frames lets the DSUB be found even when debug
                // nodes sit between it and the call.
                AbstractInsnNode dsub = nextRealInsn(min);
                if (dsub != null && dsub.getOpcode() == Opcodes.DSUB) {
                    AbstractInsnNode after = nextRealInsn(dsub);
                    // With no real instruction after the DSUB, after is null, and alreadyPatched
                    // treats that as not yet patched.
                    if (!alreadyPatched(after)) {
                        InsnList patch = new InsnList();
                        // Stack trace: after the DSUB the top holds a double d; ALOAD 1 pushes
                        // local slot 1, which is the first parameter of an instance method; the
                        // static call turns it into a float f; F2D widens f; DADD leaves d + f.
                        // For example, d = 40.0 and f = 0.25 gives 40.25.
                        patch.add(new VarInsnNode(Opcodes.ALOAD, 1));
                        patch.add(new MethodInsnNode(Opcodes.INVOKESTATIC, FREEZE_BRIDGE_INTERNAL,
                                FREEZE_BRIDGE_METHOD, FREEZE_BRIDGE_DESC, false));
                        patch.add(new InsnNode(Opcodes.F2D));
                        patch.add(new InsnNode(Opcodes.DADD));
                        insns.insert(dsub, patch);
                    }
                }
            }
            cursor = next;
        }
    }

    /**
     * Recognises an earlier splice. The first real node after the DSUB must be ALOAD of slot 1,
     * and the next real node must be the exact bridge INVOKESTATIC. A null node or any other shape
     * returns false.
     */
    private static boolean alreadyPatched(AbstractInsnNode after) {
        if (!(after instanceof VarInsnNode aload)) return false;
        if (aload.getOpcode() != Opcodes.ALOAD || aload.var != 1) return false;
        AbstractInsnNode invoke = nextRealInsn(aload);
        if (!(invoke instanceof MethodInsnNode min)) return false;
        return min.getOpcode() == Opcodes.INVOKESTATIC
                && FREEZE_BRIDGE_INTERNAL.equals(min.owner)
                && FREEZE_BRIDGE_METHOD.equals(min.name)
                && FREEZE_BRIDGE_DESC.equals(min.desc);
    }

    private static AbstractInsnNode nextRealInsn(AbstractInsnNode from) {
        // ASM gives pseudo nodes such as labels, line numbers and frames an opcode of -1, so
        // skipping negative opcodes reaches the next executable instruction. The result is null
        // when from is null or when the list ends.
        AbstractInsnNode n = from == null ? null : from.getNext();
        while (n != null && n.getOpcode() < 0) n = n.getNext();
        return n;
    }
}
