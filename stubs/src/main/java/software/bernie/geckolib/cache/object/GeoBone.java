// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoBone: only what the mod uses.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// A named bone with rotation, position, scale and visibility; the change flags record edits since the last reset.
public class GeoBone implements CoreGeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;
    private boolean rotationChanged, positionChanged, scaleChanged;

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
        // The new bone adds itself to its parent's child list here, while GeckoLib's constructor
        // does not; there the model baker adds the children.
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    @Override
    public void setRotX(float value) {
        rotX = value;
        rotationChanged = true;
    }

    @Override
    public void setRotY(float value) {
        rotY = value;
        rotationChanged = true;
    }

    @Override
    public void setRotZ(float value) {
        rotZ = value;
        rotationChanged = true;
    }

    @Override
    public void setPosX(float value) {
        posX = value;
        positionChanged = true;
    }

    @Override
    public void setPosY(float value) {
        posY = value;
        positionChanged = true;
    }

    @Override
    public void setPosZ(float value) {
        posZ = value;
        positionChanged = true;
    }

    @Override
    public void setScaleX(float value) {
        scaleX = value;
        scaleChanged = true;
    }

    @Override
    public void setScaleY(float value) {
        scaleY = value;
        scaleChanged = true;
    }

    @Override
    public void setScaleZ(float value) {
        scaleZ = value;
        scaleChanged = true;
    }

    @Override
    public void setHidden(boolean hidden) {
        // Only this bone's flag changes here, while GeckoLib also hides or shows every child bone.
        this.hidden = hidden;
    }

    @Override
    public void resetStateChanges() {
        rotationChanged = false;
        positionChanged = false;
        scaleChanged = false;
    }
}
