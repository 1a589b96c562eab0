// Stand-in for GeckoLib 4: software.bernie.geckolib.util.RenderUtils (moves a pose to a bone's or cube's pivot,
// rotation and scale; model units are sixteenths of a block).
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public final class RenderUtils {
    private RenderUtils() { }

    public static void translateMatrixToBone(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85837_(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
    }

    public static void rotateMatrixAroundBone(PoseStack poseStack, CoreGeoBone bone) {
        if (bone.getRotZ() != 0) poseStack.m_252781_(new Quaternionf().rotationZ(bone.getRotZ()));
        if (bone.getRotY() != 0) poseStack.m_252781_(new Quaternionf().rotationY(bone.getRotY()));
        if (bone.getRotX() != 0) poseStack.m_252781_(new Quaternionf().rotationX(bone.getRotX()));
    }

    public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) {
        Vector3d rotation = cube.rotation();
        poseStack.m_252781_(new Quaternionf().rotationXYZ(0, 0, (float) rotation.z()));
        poseStack.m_252781_(new Quaternionf().rotationXYZ(0, (float) rotation.y(), 0));
        poseStack.m_252781_(new Quaternionf().rotationXYZ((float) rotation.x(), 0, 0));
    }

    public static void scaleMatrixForBone(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
    }

    public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) {
        Vector3d pivot = cube.pivot();
        poseStack.m_85837_(pivot.x() / 16f, pivot.y() / 16f, pivot.z() / 16f);
    }

    public static void translateToPivotPoint(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85837_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) {
        Vector3d pivot = cube.pivot();
        poseStack.m_85837_(-pivot.x() / 16f, -pivot.y() / 16f, -pivot.z() / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85837_(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    /** A flat cube's face normals point outward whatever the sign its size gave them. */
    public static void fixInvertedFlatCube(GeoCube cube, Vector3f normal) {
        if (normal.x() < 0 && (cube.size().y() == 0 || cube.size().z() == 0)) normal.mul(-1, 1, 1);
        if (normal.y() < 0 && (cube.size().x() == 0 || cube.size().z() == 0)) normal.mul(1, -1, 1);
        if (normal.z() < 0 && (cube.size().x() == 0 || cube.size().y() == 0)) normal.mul(1, 1, -1);
    }
    /** The base matrix seen from the input one: the input's inverse times the base. */
    public static org.joml.Matrix4f invertAndMultiplyMatrices(org.joml.Matrix4f base, org.joml.Matrix4f input) { return new org.joml.Matrix4f(input).invert().mul(base); }
}
