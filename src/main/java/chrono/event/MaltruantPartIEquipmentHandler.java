package chrono.event;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public final class MaltruantPartIEquipmentHandler {

    private static final String EQUIPPED_TAG = "Clockwork_MaltruantPart1Equipped";
    /**
     * Fixed UUIDs let each tick find, replace or remove the same modifier, so bonuses never stack.
     */
    private static final UUID ARMOR_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121122");
    private static final UUID ATTACK_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121123");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121124");

    private static final double ARMOR_BONUS = 2.0D;
    private static final double ATTACK_BONUS = 2.0D;
    private static final double TOUGHNESS_BONUS = 1.0D;
    private static final int INITIAL_EQUIPMENT_SYNC_GRACE_TICKS = 40;
    private static final float EQUIP_SOUND_VOLUME = 0.35F;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        ChronosapienEquipmentRules.syncMaltruantEquipmentSlot(player, EquipmentSlot.LEGS);
        // Read after the sync above, so it reflects the slot as that sync left it.
        boolean active = isChronosapien(player) && isMaltruantPartI(player.m_6844_(EquipmentSlot.LEGS));
        refreshAttributes(player, active);
        updateEquippedTag(player, active);
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.LEGS) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isChronosapien(player) || isMaltruantPartI(event.getFrom()) || !isMaltruantPartI(event.getTo())) {
            return;
        }
        // Skip the sound while equipment is being synced right after login
        if (player.f_19797_ < INITIAL_EQUIPMENT_SYNC_GRACE_TICKS) {
            return;
        }

        playEquipSound(player);
    }

    public static boolean isChronosapien(Entity entity) {
        return ChronosapienEquipmentRules.isMaltruantCompatibleChronosapien(entity);
    }

    public static boolean isMaltruantPartI(ItemStack stack) {
        return ChronosapienEquipmentRules.isMaltruantPartI(stack);
    }

    private static void refreshAttributes(Player player, boolean active) {
        // An inactive player gets 0.0, which updateModifier treats as removal.
        updateModifier(player, Attributes.f_22284_, ARMOR_UUID, "Maltruant Part I Armor", active ? ARMOR_BONUS : 0.0D);
        updateModifier(player, Attributes.f_22281_, ATTACK_UUID, "Maltruant Part I Attack", active ? ATTACK_BONUS : 0.0D);
        updateModifier(player, Attributes.f_22285_, TOUGHNESS_UUID, "Maltruant Part I Toughness", active ? TOUGHNESS_BONUS : 0.0D);
    }

    private static void updateModifier(Player player, Attribute attribute, UUID uuid, String name, double amount) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }

        AttributeModifier existing = instance.m_22111_(uuid);
        // Any amount of zero or below removes the modifier instead of applying it.
        if (amount <= 0.0D) {
            if (existing != null) {
                instance.m_22120_(uuid);
            }
            return;
        }

        // The modifier is replaced only when missing or when its amount differs, so a steady state
        // makes no change each tick; removing first keeps the UUID from being added twice.
        if (existing == null || existing.m_22218_() != amount) {
            instance.m_22120_(uuid);
            instance.m_22118_(new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void updateEquippedTag(ServerPlayer player, boolean active) {
        if (active) {
            player.m_20049_(EQUIPPED_TAG);
        } else {
            player.m_20137_(EQUIPPED_TAG);
        }
    }

    private static void playEquipSound(ServerPlayer player) {
        player.m_9236_().m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_11671_,
                SoundSource.PLAYERS,
                EQUIP_SOUND_VOLUME,
                0.9F + player.m_217043_().m_188501_() * 0.15F
        );
    }

    private MaltruantPartIEquipmentHandler() {
    }
}
