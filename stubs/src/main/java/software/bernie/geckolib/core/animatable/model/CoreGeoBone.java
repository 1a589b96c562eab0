// Stand-in for GeckoLib 4: software.bernie.geckolib.core.animatable.model.CoreGeoBone (a bone's name, pivot and pose).
package software.bernie.geckolib.core.animatable.model;

import java.util.List;
import software.bernie.geckolib.core.state.BoneSnapshot;

/**
 * Declares no change tracking, while GeckoLib's interface also has methods to mark and ask whether
 * the bone's position, rotation or scale changed.
 */
public interface CoreGeoBone {
    String getName();
    CoreGeoBone getParent();
    float getRotX();
    float getRotY();
    float getRotZ();
    float getPosX();
    float getPosY();
    float getPosZ();
    float getScaleX();
    float getScaleY();
    float getScaleZ();
    void setRotX(float value);
    void setRotY(float value);
    void setRotZ(float value);
    void setPosX(float value);
    void setPosY(float value);
    void setPosZ(float value);
    void setScaleX(float value);
    void setScaleY(float value);
    void setScaleZ(float value);
    boolean isHidden();
    void setHidden(boolean hidden);
    void setChildrenHidden(boolean hideChildren);
    boolean isHidingChildren();
    float getPivotX();
    float getPivotY();
    float getPivotZ();
    void saveInitialSnapshot();
    BoneSnapshot getInitialSnapshot();
    List<? extends CoreGeoBone> getChildBones();

    default void updateRotation(float xRot, float yRot, float zRot) { setRotX(xRot); setRotY(yRot); setRotZ(zRot); }
    default void updatePosition(float posX, float posY, float posZ) { setPosX(posX); setPosY(posY); setPosZ(posZ); }
    default void updateScale(float scaleX, float scaleY, float scaleZ) { setScaleX(scaleX); setScaleY(scaleY); setScaleZ(scaleZ); }
    default BoneSnapshot saveSnapshot() { return new BoneSnapshot(this); }
}
