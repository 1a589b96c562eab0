/*
 * Supplies fixed corner lists for quads drawn by race renderers: a third-eye quad and the faces of
 * an 8-unit cube.
 */
package com.obtevan.demoniclegends.races1960.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

/** Small quads used by race renderers. */
public final class RaceMeshes {
	public static void eye(PoseStack pose, VertexConsumer vertex, int light) {
		float x0 = 0.09F;
		float x1 = -0.09F;
		float y0 = -0.314375F;
		float y1 = -0.398125F;
		float z = -0.282F;
		// All four corners share z -0.282 and span 0.18 in x and 0.08375 in y, relative to the
		// caller's pose.
		Quad.face(pose, vertex, light, new float[][] {{x0, y0, z}, {x1, y0, z}, {x1, y1, z}, {x0, y1, z}},
				0, 0, -1);
	}

	/** Corners of the given face of an 8-unit cube. */
	public static float[][]
	road(Direction direction) {
		// Each Direction case lists the four corners lying on that face; for example, NORTH
		// corners all have z 0 and UP corners all have y 8.
		return switch (direction) {
			case NORTH -> new float[][] {{8, 0, 0}, {0, 0, 0}, {0, 8, 0}, {8, 8, 0}};
			case SOUTH -> new float[][] {{0, 0, 8}, {8, 0, 8}, {8, 8, 8}, {0, 8, 8}};
			case EAST -> new float[][] {{8, 0, 8}, {8, 0, 0}, {8, 8, 0}, {8, 8, 8}};
			case WEST -> new float[][] {{0, 0, 0}, {0, 0, 8}, {0, 8, 8}, {0, 8, 0}};
			case UP -> new float[][] {{0, 8, 8}, {8, 8, 8}, {8, 8, 0}, {0, 8, 0}};
			case DOWN -> new float[][] {{0, 0, 0}, {8, 0, 0}, {8, 0, 8}, {0, 0, 8}};
		};
	}
}
