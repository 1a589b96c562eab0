package com.obtevan.demoniclegends.update19816.client;

import com.obtevan.demoniclegends.update19816.FxMesh75;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

/**
 * Static helpers that stream a prebuilt mesh into a vertex consumer.
 */
public final class FxDraw75 {

    /**
     * Disegna i vertici della mesh con colore ARGB, moltiplicando l'alpha per il valore dato.
     * @param mesh
     * @param pose
     * @param consumer
     * @param alpha
     */
    public static void draw(FxMesh75.Mesh mesh, PoseStack pose, VertexConsumer consumer, float alpha) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        float[] xyz = mesh.xyz();
        int[] color = mesh.color();

        // There is one vertex per color entry. xyz must hold three floats per entry, or the
        // indexing throws.
        for(int i = 0; i < color.length; ++i) {
            int c = color[i];
            int vertex = i * 3;
            // The unsigned shift keeps alpha in the range 0 to 255. Alpha 200 with a multiplier of
            // 0.5 gives 100.
            consumer.m_252986_(matrix, xyz[vertex], xyz[vertex + 1], xyz[vertex + 2]).m_6122_(c >> 16 & 255, c >> 8 & 255, c & 255, (int)((float)(c >>> 24) * alpha)).m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        }

    }

    private FxDraw75() {
    }
}
