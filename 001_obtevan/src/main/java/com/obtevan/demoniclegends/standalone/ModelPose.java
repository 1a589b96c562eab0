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
    final float[] values; // 9 floats por osso + bloco raiz (scale inicializado em 1)
    /**
     * touched[i] is true only if the last animation that wrote bone i went through the retarget.
     */
    final boolean[] touched; // indices 0..boneCount
    private final float[] scratch = new float[3];
    final Matrix4f[] matrices;
    private final Matrix4f rootMatrix = new Matrix4f();
    private final int boneCount;

    private static final float degToRad = (float) (Math.PI / 180.0);

    ModelPose(int boneCount) {
        this.boneCount = boneCount;
        this.values = new float[(boneCount + 1) * 9];
        this.touched = new boolean[boneCount + 1];
        this.matrices = new Matrix4f[boneCount];
        for (int i = 0; i < boneCount; i++) matrices[i] = new Matrix4f();
        reset();
    }

    void reset() {
        Arrays.fill(values, 0f);
        Arrays.fill(touched, false);
        for (int i = 0; i <= boneCount; i++) {
            values[i * 9 + 6] = 1f; // scale X/Y/Z = 1 por padrao
            values[i * 9 + 7] = 1f;
            values[i * 9 + 8] = 1f;
        }
    }

    void apply(ModelGeometry geometry, ModelAnimation animation, float animationTime, float weight, HumanoidRetarget retarget) {
        // Com retarget, os nomes dos ossos sao mapeados pelo retarget e as translacoes escaladas pela razao de altura.
        boolean retarget2 = animation.hasDelay() && retarget != null;
        float heightScale = retarget2 ? retarget.animationScale(animation) : 1f;
        for (Map.Entry<String, ModelAnimation.Track[]> bone : animation.bones.entrySet()) {
            int boneIndex = retarget2 ? retarget.boneIndex(bone.getKey()) : geometry.boneIndex(bone.getKey());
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
                for (int i = 0; i < 3; i++) values[base + i] += (scratch[i] - values[base + i]) * weight;
            }
            // A later animation without retarget clears the flag for this bone, even when an
            // earlier one had set it.
            touched[boneIndex] = retarget2; // marca se o osso foi animado via retarget
        }
    }

    /**
     * Both poses must have been built with the same bone count, because blending walks this pose's
     * array by index.
     */
    void blend(ModelPose pose, float weight) {
        for (int i = 0; i < this.values.length; i++)
            this.values[i] += (pose.values[i] - this.values[i]) * weight;
    }

    /** Compoe as matrizes finais de cada osso a partir da hierarquia e dos values animados. */
    void finish(ModelGeometry geometry, HumanoidRetarget retarget) {
        // The root block and the torso special cases apply only to retarget poses marked as
        // flipped.
        boolean flip = retarget != null && retarget.mirrored;
        // Com retarget, aplica o transform do bloco raiz na matriz raiz, em torno do pivo das pernas.
        rootMatrix.identity();
        if (flip) {
            int root = boneCount * 9;
            float[] pivot = retarget.legCenter;
            // Position X and rotation X/Y are negated here, following the same sign convention
            // used for the bones below.
            rootMatrix.translate(-values[root + 3] + pivot[0], values[root + 4] + pivot[1],
                    values[root + 5] + pivot[2]);
            applyRotation(rootMatrix, -values[root], -values[root + 1], values[root + 2]);
            rootMatrix.translate(-pivot[0], -pivot[1], -pivot[2]);
        }
        for (int bone = 0; bone < boneCount; bone++) {
            // This assumes each parent comes before its child in the array, so that the parent's
            // matrix is already finished for this frame.
            int parent = geometry.parents[bone];
            Matrix4f boneMatrix = matrices[bone];
            // Filho do torso retargetado marcado no retarget: parte da matriz do avo com apenas a
            // rotacao de repouso do torso, sem a animacao do torso.
            if (flip && parent >= 0 && parent == retarget.torsoIndex && touched[parent] && retarget.limbMask[bone]) {
                int grandParent = geometry.parents[parent];
                boneMatrix.set(grandParent >= 0 ? matrices[grandParent] : rootMatrix);
                float rpx = geometry.pivots[parent * 3], rpy = geometry.pivots[parent * 3 + 1],
                        rpz = geometry.pivots[parent * 3 + 2];
                boneMatrix.translate(rpx, rpy, rpz);
                applyRotation(boneMatrix, geometry.boneRotations[parent * 3], geometry.boneRotations[parent * 3 + 1],
                        geometry.boneRotations[parent * 3 + 2]);
                boneMatrix.translate(-rpx, -rpy, -rpz);
            } else if (parent >= 0) {
                boneMatrix.set(matrices[parent]);
            } else if (flip && retarget.cloakMask[bone]
                    && touched[retarget.torsoIndex]) {
                // Ossos raiz presos ao torso retargetado seguem a matriz dele.
                boneMatrix.set(matrices[retarget.torsoIndex]);
            } else {
                boneMatrix.set(rootMatrix);
            }
            // O torso retargetado usa o pivo fornecido pelo retarget; os demais, o proprio pivo.
            float px, py, pz;
            if (flip && bone == retarget.torsoIndex && touched[bone]) {
                px = retarget.headCenter[0];
                py = retarget.headCenter[1];
                pz = retarget.headCenter[2];
            } else {
                px = geometry.pivots[bone * 3];
                py = geometry.pivots[bone * 3 + 1];
                pz = geometry.pivots[bone * 3 + 2];
            }
            int base = bone * 9;
            // The order is translate to the animated pivot, then rotate, then scale, then
            // translate back. Changing this order changes where the rotation is centred.
            boneMatrix.translate(-values[base + 3] + px, values[base + 4] + py, values[base + 5] + pz);
            applyRotation(boneMatrix, geometry.boneRotations[bone * 3] - values[base],
                    geometry.boneRotations[bone * 3 + 1] - values[base + 1],
                    geometry.boneRotations[bone * 3 + 2] + values[base + 2]);
            // The scale is skipped when it is exactly 1, so a neutral scale adds no extra matrix
            // multiply.
            if (values[base + 6] != 1f || values[base + 7] != 1f || values[base + 8] != 1f)
                boneMatrix.scale(values[base + 6], values[base + 7], values[base + 8]);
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
