// Stand-in for Forge's net.minecraftforge.client.event.EntityRenderersEvent: mod-bus events about entity renderers.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
  public static class RegisterRenderers extends EntityRenderersEvent {
    private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers;
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers;

    public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers,
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers) {
      this.entityRenderers = entityRenderers;
      this.blockEntityRenderers = blockEntityRenderers;
    }

    public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
      entityRenderers.put(entityType, provider);
    }

    public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
        BlockEntityRendererProvider<T> provider) {
      blockEntityRenderers.put(type, provider);
    }
  }
}
