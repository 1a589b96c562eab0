// Stand-in for GeckoLib 4: software.bernie.geckolib.util.RenderUtils (pose helpers for drawing bones and cubes; drawing does nothing here).
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Vector3f;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public final class RenderUtils {
    private RenderUtils() { }

    public static void translateMatrixToBone(PoseStack poseStack, CoreGeoBone bone) { }
    public static void rotateMatrixAroundBone(PoseStack poseStack, CoreGeoBone bone) { }
    public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) { }
    public static void scaleMatrixForBone(PoseStack poseStack, CoreGeoBone bone) { }
    public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) { }
    public static void translateToPivotPoint(PoseStack poseStack, CoreGeoBone bone) { }
    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) { }
    public static void translateAwayFromPivotPoint(PoseStack poseStack, CoreGeoBone bone) { }

    /** A flat cube's face normals point outward whatever the sign its size gave them. */
    public static void fixInvertedFlatCube(GeoCube cube, Vector3f normal) {
        if (normal.x() < 0 && (cube.size().y() == 0 || cube.size().z() == 0)) normal.mul(-1, 1, 1);
        if (normal.y() < 0 && (cube.size().x() == 0 || cube.size().z() == 0)) normal.mul(1, -1, 1);
        if (normal.z() < 0 && (cube.size().x() == 0 || cube.size().y() == 0)) normal.mul(1, 1, -1);
    }
}
