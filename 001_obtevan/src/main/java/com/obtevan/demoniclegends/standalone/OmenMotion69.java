/*
 * Overwrites bone matrices of the omen armour model with procedural motion for bones named by
 * three prefixes. Bindings, cached per geometry, map each such bone to its parent, to a kind taken
 * from its prefix and to the number after that prefix. applyAtSeconds samples CloudMotion for each
 * part and rebuilds that bone's matrix on top of its parent.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.update19810.CloudMotion;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public final class OmenMotion69 {
	private static final String MODEL = "killingham_omen_armor1989";

	private record Part(int bone, int parent, int kind, int index) {
	}

	private static final class Bindings {
		final Part[] parts;
		/**
		 * Seven sampled values reused for every part: offset x, y, z, rotation about x, y, z in
		 * degrees, and a uniform scale.
		 */
		final float[] value = new float[7];

		/**
		 * A prefixed name whose suffix is not an integer makes parseInt throw.
		 */
		Bindings(ModelGeometry geometry) {
			ArrayList<Part> result = new ArrayList<>();
			for (int bone = 0; bone < geometry.names.length; ++bone) {
				String name = geometry.names[bone];
				int kind = -1;
				int index = -1;
				if (name.startsWith("omen_pony69_")) {
					kind = 0;
					index = Integer.parseInt(name.substring("omen_pony69_".length()));
				} else if (name.startsWith("omen_tail69_")) {
					kind = 1;
					index = Integer.parseInt(name.substring("omen_tail69_".length()));
				} else if (name.startsWith("omen_flake69_")) {
					kind = 2;
					index = Integer.parseInt(name.substring("omen_flake69_".length()));
				}
				if (kind >= 0)
					result.add(new Part(bone, geometry.parents[bone], kind, index));
			}
			parts = result.toArray(Part[]::new);
		}
	}
	private static final Map<ModelGeometry, Bindings> CACHE = new WeakHashMap<>();

	public static void apply(Mob mob, ModelGeometry geometry, ModelPose pose, float partialTick) {
		if (MODEL.equals(geometry.name))
			applyAtSeconds(geometry, pose, (mob.f_19797_ + partialTick) / 20.0D);
	}

	public static void applyAtSeconds(ModelGeometry geometry, ModelPose pose, double t) {
		if (!MODEL.equals(geometry.name))
			return;
		Bindings bindings = CACHE.computeIfAbsent(geometry, Bindings::new);
		float[] value = bindings.value;
		for (Part part : bindings.parts) {
			CloudMotion.sample(part.kind, part.index, t, value);
			int offset = part.bone * 3;
			float x = geometry.pivots[offset];
			float y = geometry.pivots[offset + 1];
			float z = geometry.pivots[offset + 2];
			Matrix4f matrix = pose.matrices[part.bone];
			// The parent matrix is read as it stands in the pose, and root bones start from
			// identity.
			if (part.parent >= 0)
				matrix.set(pose.matrices[part.parent]);
			else
				matrix.identity();
			// Rotation and scale happen about the pivot, which is then moved by the offset; e.g.
			// pivot (0, 24, 0), offset (1, 0, 0) and scale 2 map a point p to 2(p - pivot) + pivot
			// + (1, 0, 0).
			matrix.translate(x + value[0], y + value[1], z + value[2]);
			matrix.rotateZ((float) Math.toRadians(value[5])).rotateY((float) Math.toRadians(value[4]))
					.rotateX((float) Math.toRadians(value[3]));
			matrix.scale(value[6]).translate(-x, -y, -z);
		}
	}

	private OmenMotion69() {
	}
}
