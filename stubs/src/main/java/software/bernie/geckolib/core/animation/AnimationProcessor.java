// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationProcessor: only what the mod uses.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// Bones of the active model, by name.
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new HashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        for (GeoBone bone : model.topLevelBones()) {
            registerBone(bone);
        }
    }

    private void registerBone(GeoBone bone) {
        // No initial snapshot is saved here, while GeckoLib saves one for each bone so that it can
        // reset them later.
        bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) {
            registerBone(child);
        }
    }

    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }
}
