// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.BakedGeoModel: only what the mod uses.
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
