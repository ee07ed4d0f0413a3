/*
 * Stops the custom head layer from drawing anything for an entity whose head slot holds the item
 * of the registered MALTRUANT_KEY_BLOCK. The check runs at HEAD of render and cancels the whole
 * layer call for that entity, so any other head item still goes through the vanilla path
 * unchanged.
 */
package chrono.mixin.client;

import chrono.block.BlockRegistry;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CustomHeadLayer.class)
public class MaltruantKeyCustomHeadLayerMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void chrono$cancelMaltruantKeyCustomHeadRender(PoseStack poseStack,
                                                           MultiBufferSource bufferSource,
                                                           int packedLight,
                                                           LivingEntity entity,
                                                           float limbSwing,
                                                           float limbSwingAmount,
                                                           float partialTick,
                                                           float ageInTicks,
                                                           float netHeadYaw,
                                                           float headPitch,
                                                           CallbackInfo ci) {
        ItemStack headStack = entity.m_6844_(EquipmentSlot.HEAD);
        // The empty-stack test comes first; then the stack is compared with the value m_5456_
        // gives for the registry block. Only a match cancels, and the cast requires the registry
        // entry to be a Block.
        if (!headStack.m_41619_() && headStack.m_150930_(((Block) BlockRegistry.MALTRUANT_KEY_BLOCK.get()).m_5456_())) {
            ci.cancel();
        }
    }
}
