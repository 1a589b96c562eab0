/*
 * Draws a road poneglyph block entity as six textured faces, one per Direction, taking each face's
 * mesh from RaceMeshes.road. The face pointing along the block's FACING property gets the glyph
 * texture, and the others get plain stone. Each face is lit separately, using light sampled at a
 * position just beyond that face.
 */
package com.obtevan.demoniclegends.races1960.client;

import com.obtevan.demoniclegends.races1960.RoadPoneglyphBlock;
import com.obtevan.demoniclegends.races1960.RoadPoneglyphEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public final class RoadPoneglyphRenderer implements BlockEntityRenderer<RoadPoneglyphEntity> {
	private static final ResourceLocation FRONT = new ResourceLocation("demoniclegends", "textures/block/road_poneglyph_glyphs.png");
	private static final ResourceLocation SIDE = new ResourceLocation("demoniclegends", "textures/block/road_poneglyph_stone.png");

	public RoadPoneglyphRenderer(BlockEntityRendererProvider.Context context) { }

	@Override public void m_6922_(RoadPoneglyphEntity entity, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		Direction facing = entity.m_58900_().m_61143_(RoadPoneglyphBlock.FACING);
		for (Direction direction : Direction.values()) {
			float[][] face = RaceMeshes.road(direction);
			ResourceLocation texture = direction == facing ? FRONT : SIDE;
			int faceLight = light;
			// The sample point is the block position plus 4 on each axis, pushed 5 further along
			// the face normal; for NORTH (0, 0, -1) the offset is (4, 4, -1). When there is no
			// level, the packed light passed in is used unchanged.
			if (entity.m_58904_() != null) faceLight = LevelRenderer.m_109541_(entity.m_58904_(), entity.m_58899_().m_7918_(4 + direction.m_122429_() * 5, 4 + direction.m_122430_() * 5, 4 + direction.m_122431_() * 5));
			VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(texture));
			Quad.face(pose, consumer, faceLight, face, direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
		}
	}

	@Override public boolean m_5932_(RoadPoneglyphEntity entity) { return true; }
	@Override public int m_142163_() { return 128; }
}
