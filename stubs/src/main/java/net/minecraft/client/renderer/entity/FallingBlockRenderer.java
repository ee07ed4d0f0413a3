// Stand-in for Minecraft's net.minecraft.client.renderer.entity.FallingBlockRenderer: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;

/**
 * Draws nothing here, unlike Minecraft, which renders the falling block.
 */
public class FallingBlockRenderer extends EntityRenderer<FallingBlockEntity> {
  public FallingBlockRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.f_114477_ = 0.5F;
  }

  @Override
  public ResourceLocation m_5478_(FallingBlockEntity entity) {
    return TextureAtlas.f_118259_;
  }
}
