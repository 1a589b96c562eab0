package com.obtevan.demoniclegends.standalone;

import java.util.Arrays;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * A pose de uma entidade num instante: buffers de deslocamento/rotacao/escala por osso (com
 * marcacao de ossos escritos, blend, retarget humanoide) mais a composicao das matrizes de osso.
 */
@OnlyIn(Dist.CLIENT)
final class ModelPose {
    /**
     * Per bone the layout is rotation [0..2], position [3..5] and scale [6..8]. The extra block at
     * index boneCount holds the root transform.
     */
    final float[] transforms; // 9 floats por osso + bloco raiz (scale inicializado em 1)
    /**
     * written[i] is true only if the last animation that wrote bone i went through the retarget.
     */
    final boolean[] written; // indices 0..boneCount
    private final float[] scratch = new float[3];
    final Matrix4f[] boneMatrices;
    private final Matrix4f rootMatrix = new Matrix4f();
    private final int boneCount;

    private static final float degToRad = (float) (Math.PI / 180.0);

    ModelPose(int boneCount) {
        this.boneCount = boneCount;
        this.transforms = new float[(boneCount + 1) * 9];
        this.written = new boolean[boneCount + 1];
        this.boneMatrices = new Matrix4f[boneCount];
        for (int i = 0; i < boneCount; i++) boneMatrices[i] = new Matrix4f();
        reset();
    }

    void reset() {
        Arrays.fill(transforms, 0f);
        Arrays.fill(written, false);
        for (int i = 0; i <= boneCount; i++) {
            transforms[i * 9 + 6] = 1f; // scale X/Y/Z = 1 por padrao
            transforms[i * 9 + 7] = 1f;
            transforms[i * 9 + 8] = 1f;
        }
    }

    void applyAnimation(ModelGeometry geometry, ModelAnimation animation, float animationTime, float weight, HumanoidRetarget retarget) {
        // Com retarget, os nomes dos ossos sao mapeados pelo retarget e as translacoes escaladas pela razao de altura.
        boolean retarget2 = animation.hasWeight() && retarget != null;
        float heightScale = retarget2 ? retarget.heightScale(animation) : 1f;
        for (Map.Entry<String, ModelAnimation.Track[]> bone : animation.tracks.entrySet()) {
            int boneIndex = retarget2 ? retarget.indexOf(bone.getKey()) : geometry.getBoneIndex(bone.getKey());
            if (boneIndex < 0) continue;
            ModelAnimation.Track[] tracks = bone.getValue();
            for (int channel = 0; channel < 3; channel++) {
                if (tracks[channel] == null) continue;
                tracks[channel].sample(animationTime, scratch, 0);
                // Canal de posicao: escala o deslocamento pela altura.
                if (channel == 1 && heightScale != 1f)
                    for (int i = 0; i < 3; i++) scratch[i] *= heightScale;
                int base = boneIndex * 9 + channel * 3;
                // Mistura o valor amostrado ao atual pelo peso.
                for (int i = 0; i < 3; i++) transforms[base + i] += (scratch[i] - transforms[base + i]) * weight;
            }
            // A later animation without retarget clears the flag for this bone, even when an
            // earlier one had set it.
            written[boneIndex] = retarget2; // marca se o osso foi animado via retarget
        }
    }

    /**
     * Both poses must have been built with the same bone count, because blending walks this pose's
     * array by index.
     */
    void blend(ModelPose pose, float weight) {
        for (int i = 0; i < this.transforms.length; i++)
            this.transforms[i] += (pose.transforms[i] - this.transforms[i]) * weight;
    }

    /** Compoe as matrizes finais de cada osso a partir da hierarquia e dos transforms animados. */
    void computeMatrices(ModelGeometry geometry, HumanoidRetarget retarget) {
        // The root block and the torso special cases apply only to retarget poses marked as
        // flipped.
        boolean flip = retarget != null && retarget.flipped;
        // Com retarget, aplica o transform do bloco raiz na matriz raiz, em torno do pivo das pernas.
        rootMatrix.identity();
        if (flip) {
            int root = boneCount * 9;
            float[] pivot = retarget.legPivot;
            // Position X and rotation X/Y are negated here, following the same sign convention
            // used for the bones below.
            rootMatrix.translate(-transforms[root + 3] + pivot[0], transforms[root + 4] + pivot[1],
                    transforms[root + 5] + pivot[2]);
            applyRotation(rootMatrix, -transforms[root], -transforms[root + 1], transforms[root + 2]);
            rootMatrix.translate(-pivot[0], -pivot[1], -pivot[2]);
        }
        for (int bone = 0; bone < boneCount; bone++) {
            // This assumes each parent comes before its child in the array, so that the parent's
            // matrix is already finished for this frame.
            int parent = geometry.boneParents[bone];
            Matrix4f boneMatrix = boneMatrices[bone];
            // Filho do torso retargetado marcado no retarget: parte da matriz do avo com apenas a
            // rotacao de repouso do torso, sem a animacao do torso.
            if (flip && parent >= 0 && parent == retarget.torsoIndex && written[parent] && retarget.partPresent[bone]) {
                int grandParent = geometry.boneParents[parent];
                boneMatrix.set(grandParent >= 0 ? boneMatrices[grandParent] : rootMatrix);
                float rpx = geometry.bonePivots[parent * 3], rpy = geometry.bonePivots[parent * 3 + 1],
                        rpz = geometry.bonePivots[parent * 3 + 2];
                boneMatrix.translate(rpx, rpy, rpz);
                applyRotation(boneMatrix, geometry.boneRotations[parent * 3], geometry.boneRotations[parent * 3 + 1],
                        geometry.boneRotations[parent * 3 + 2]);
                boneMatrix.translate(-rpx, -rpy, -rpz);
            } else if (parent >= 0) {
                boneMatrix.set(boneMatrices[parent]);
            } else if (flip && retarget.cloakAttached[bone]
                    && written[retarget.torsoIndex]) {
                // Ossos raiz presos ao torso retargetado seguem a matriz dele.
                boneMatrix.set(boneMatrices[retarget.torsoIndex]);
            } else {
                boneMatrix.set(rootMatrix);
            }
            // O torso retargetado usa o pivo fornecido pelo retarget; os demais, o proprio pivo.
            float px, py, pz;
            if (flip && bone == retarget.torsoIndex && written[bone]) {
                px = retarget.headPivot[0];
                py = retarget.headPivot[1];
                pz = retarget.headPivot[2];
            } else {
                px = geometry.bonePivots[bone * 3];
                py = geometry.bonePivots[bone * 3 + 1];
                pz = geometry.bonePivots[bone * 3 + 2];
            }
            int base = bone * 9;
            // The order is translate to the animated pivot, then rotate, then scale, then
            // translate back. Changing this order changes where the rotation is centred.
            boneMatrix.translate(-transforms[base + 3] + px, transforms[base + 4] + py, transforms[base + 5] + pz);
            applyRotation(boneMatrix, geometry.boneRotations[bone * 3] - transforms[base],
                    geometry.boneRotations[bone * 3 + 1] - transforms[base + 1],
                    geometry.boneRotations[bone * 3 + 2] + transforms[base + 2]);
            // The scale is skipped when it is exactly 1, so a neutral scale adds no extra matrix
            // multiply.
            if (transforms[base + 6] != 1f || transforms[base + 7] != 1f || transforms[base + 8] != 1f)
                boneMatrix.scale(transforms[base + 6], transforms[base + 7], transforms[base + 8]);
            boneMatrix.translate(-px, -py, -pz);
        }
    }

    private static void applyRotation(Matrix4f matrix, float rx, float ry, float rz) {
        // Rotations are applied Z, then Y, then X, with input in degrees. Axes equal to zero are
        // skipped.
        if (rz != 0f) matrix.rotateZ(rz * degToRad);
        if (ry != 0f) matrix.rotateY(ry * degToRad);
        if (rx != 0f) matrix.rotateX(rx * degToRad);
    }
}
