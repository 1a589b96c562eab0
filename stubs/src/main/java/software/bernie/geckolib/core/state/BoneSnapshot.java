// Stand-in for GeckoLib 4: software.bernie.geckolib.core.state.BoneSnapshot (a bone's pose at one moment).
package software.bernie.geckolib.core.state;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/**
 * Fixed once made, while GeckoLib's snapshot can be updated in place and also tracks when each of
 * its animations started.
 */
public class BoneSnapshot {
    private final CoreGeoBone bone;
    private final float scaleX, scaleY, scaleZ;
    private final float offsetX, offsetY, offsetZ;
    private final float rotX, rotY, rotZ;

    public BoneSnapshot(CoreGeoBone bone) {
        this.bone = bone;
        this.scaleX = bone.getScaleX(); this.scaleY = bone.getScaleY(); this.scaleZ = bone.getScaleZ();
        this.offsetX = bone.getPosX(); this.offsetY = bone.getPosY(); this.offsetZ = bone.getPosZ();
        this.rotX = bone.getRotX(); this.rotY = bone.getRotY(); this.rotZ = bone.getRotZ();
    }

    public CoreGeoBone getBone() { return bone; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
}
