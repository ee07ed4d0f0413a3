// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.model.CoreGeoBone: only what the mod uses.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();

    void setRotX(float value);

    void setRotY(float value);

    void setRotZ(float value);

    void setPosX(float value);

    void setPosY(float value);

    void setPosZ(float value);

    void setScaleX(float value);

    void setScaleY(float value);

    void setScaleZ(float value);

    void setHidden(boolean hidden);

    void resetStateChanges();
}
