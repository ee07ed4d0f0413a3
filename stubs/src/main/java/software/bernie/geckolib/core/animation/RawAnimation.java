// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.RawAnimation: only what the mod uses.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

// An ordered list of animation stages, each played once or looped.
public final class RawAnimation {
    /**
     * Each stage keeps looping and holding as two flags, where GeckoLib stores a loop type and a
     * play count per stage.
     */
    public record Stage(String animationName, boolean loop, boolean hold) {
        public Stage(String animationName, boolean loop) {
            this(animationName, loop, false);
        }
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        stages.add(new Stage(animationName, false, true));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation other && stages.equals(other.stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }
}
