package com.obtevan.demoniclegends.ships.physics.client;

import com.obtevan.demoniclegends.ships.physics.FloatingShipEntity;
import com.obtevan.demoniclegends.ships.physics.RigidHull;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.Block;

import org.joml.Matrix4f;

/**
 * GPU mesh of one ship's hull. build collects the faces between hull cells and open space, one
 * cell per BUILD grant, with the block's sprite from the block atlas; the cells in
 * [restored, removed) are then uploaded to a static buffer under the UPLOAD budget and drawn with
 * the floating_ship shader. A change of that range or of the light uploads again.
 */
final class ShipMesh {
    /** Neighbour offset and the four corners of each face, corners as 0/1 per axis. */
    private static final int[][] SIDES = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    private static final int[][][] CORNERS = {
            {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}}, {{0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {0, 0, 0}},
            {{0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}}, {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}},
            {{1, 0, 1}, {1, 1, 1}, {0, 1, 1}, {0, 0, 1}}, {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}}};
    private static final float[][] UV = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};

    private final FloatingShipEntity ship;
    /** Eight floats per vertex: position, atlas UV, normal. */
    private final FloatArrayList vertices = new FloatArrayList();
    /** First vertex float of each cell; start[i + 1] ends cell i. */
    private int[] start;
    private int built;
    private VertexBuffer buffer;
    private int uploadedRemoved = -1, uploadedRestored = -1, uploadedLight = -1;

    ShipMesh(FloatingShipEntity ship) {
        this.ship = ship;
    }

    /** Collects the faces of as many further cells as this frame's BUILD budget grants. */
    void build() {
        RigidHull hull = ship.hull;
        if (hull == null) return;
        if (start == null) start = new int[hull.cells.length + 1];
        while (built < hull.cells.length && FloatingShipClient.BUILD.grant(FloatingShipClient.frame)) {
            int cell = hull.cells[built];
            int x = RigidHull.x(cell), y = RigidHull.y(cell), z = RigidHull.z(cell);
            TextureAtlasSprite sprite = Minecraft.m_91087_().m_91289_().m_110910_(Block.m_49803_(hull.state(built))).m_6160_();
            start[built] = vertices.size();
            for (int side = 0; side < 6; side++) {
                int[] d = SIDES[side];
                // A face against another cell of the hull is never seen.
                if (hull.index(x + d[0], y + d[1], z + d[2]) >= 0) continue;
                for (int corner = 0; corner < 4; corner++) {
                    int[] c = CORNERS[side][corner];
                    vertices.add((float) (hull.lx(built) + c[0] - 0.5)); vertices.add((float) (hull.ly(built) + c[1]));
                    vertices.add((float) (hull.lz(built) + c[2] - 0.5));
                    vertices.add(sprite.m_118367_(UV[corner][0] * 16)); vertices.add(sprite.m_118393_(UV[corner][1] * 16));
                    vertices.add(d[0]); vertices.add(d[1]); vertices.add(d[2]);
                }
            }
            start[++built] = vertices.size();
        }
    }

    void render(PoseStack pose, MultiBufferSource buffers, int light, int removed, int restored) {
        RigidHull hull = ship.hull;
        if (hull == null || start == null || built < hull.cells.length || FloatingShipClient.shader == null) return;
        if ((buffer == null || removed != uploadedRemoved || restored != uploadedRestored || light != uploadedLight)
                && FloatingShipClient.UPLOAD.grant(FloatingShipClient.frame)) upload(removed, restored, light);
        if (buffer == null) return;
        // Queued geometry goes first so the direct draw keeps its order.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.m_109911_();
        RenderType type = RenderType.m_110451_();
        type.m_110185_();
        try {
            buffer.m_85921_();
            Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose.m_85850_().m_252922_());
            buffer.m_253207_(modelView, RenderSystem.getProjectionMatrix(), FloatingShipClient.shader);
        } finally {
            VertexBuffer.m_85931_();
            type.m_110188_();
        }
    }

    private void upload(int removed, int restored, int light) {
        BufferBuilder builder = new BufferBuilder(Math.max(256, vertices.size() / 8 * 32));
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
        int from = Math.max(0, Math.min(restored, start.length - 1)), to = Math.max(from, Math.min(removed, start.length - 1));
        for (int v = start[from]; v < start[to]; v += 8)
            builder.m_5954_(vertices.getFloat(v), vertices.getFloat(v + 1), vertices.getFloat(v + 2), 1.0F, 1.0F, 1.0F, 1.0F,
                    vertices.getFloat(v + 3), vertices.getFloat(v + 4), 0, light, vertices.getFloat(v + 5), vertices.getFloat(v + 6), vertices.getFloat(v + 7));
        if (buffer == null) buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        try {
            buffer.m_85921_();
            buffer.m_231221_(builder.m_231175_());
        } finally {
            VertexBuffer.m_85931_();
        }
        uploadedRemoved = removed; uploadedRestored = restored; uploadedLight = light;
    }

    /** Releases the GPU buffer; a later render uploads again. */
    void close() {
        if (buffer != null) buffer.close();
        buffer = null;
        uploadedRemoved = uploadedRestored = uploadedLight = -1;
    }
}
