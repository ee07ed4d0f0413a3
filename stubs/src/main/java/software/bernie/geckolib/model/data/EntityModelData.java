// Stand-in for GeckoLib's software.bernie.geckolib.model.data.EntityModelData: only what the mod uses.
package software.bernie.geckolib.model.data;

public record EntityModelData(float netHeadYaw, float headPitch) {
}
