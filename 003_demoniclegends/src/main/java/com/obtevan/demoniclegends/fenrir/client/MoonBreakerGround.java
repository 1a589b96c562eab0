/*
 * Bends Fenrir's legs to the ground in the rendered pose by tracing down from each animated ankle
 * and solving a two-bone IK. apply is called once per bone during the pose cascade. A "_leg" bone
 * runs the trace and the solve, and then stores angles that the later "_shin" and "_ankle" calls
 * read from a per-entity cache. Each leg must therefore come before its shin and ankle, and its
 * parent pose must already be filled. reset drops an entity's cache.
 */
package com.obtevan.demoniclegends.fenrir.client;

import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Client-only leg IK that bends Fenrir's front and rear legs to the ground below each paw.
 *  It changes the rendered pose only. */
public final class MoonBreakerGround {
	private static final Map<LivingEntity, Feet> CACHE = new WeakHashMap<>();

	private static final class Feet {
		/**
		 * heights is keyed by side, meaning the bone name without "_leg". angles is keyed by the
		 * full shin or ankle bone name.
		 */
		final Map<String, Sample> heights = new HashMap<>();
		final Map<String, Float> angles = new HashMap<>();
	}

	/**
	 * The tick of the last ground trace and the clamped vertical offset it gave.
	 */
	private record Sample(long tick, float offset) { }

	public static void reset(LivingEntity entity) { CACHE.remove(entity); }

	private static int find(FenrirMesh mesh, String name) {
		for (int index = 0; index < mesh.geometry.bones.size(); index++) {
			if (mesh.geometry.bones.get(index).name().equals(name)) return index;
		}
		// Every leg needs matching "_shin" and "_ankle" bones, otherwise the pose fails with this
		// exception.
		throw new IllegalStateException(name);
	}

	/**
	 * Same pivot transform as the render pass, but without scale.
	 */
	private static void joint(Matrix4f pose, float x, float y, float z, float[] channel) {
		pose.translate(x + channel[3], y + channel[4], z + channel[5])
				.rotateZ((float) Math.toRadians(channel[2]))
				.rotateY((float) Math.toRadians(channel[1]))
				.rotateX((float) Math.toRadians(channel[0]))
				.translate(-x, -y, -z);
	}

	/** Adjusts one leg bone's sampled channel before it is cascaded. For a "_leg" bone, the
	 *  animated ankle position is traced down to the floor (re-sampled every 2 ticks), a two-bone
	 *  IK is solved in mesh space, and the resulting shin and ankle angles are stored; the
	 *  following "_shin" and "_ankle" bones then take their stored angles. */
	public static void apply(LivingEntity entity, FenrirMesh mesh, int index, String animation,
			float frame, Matrix4f root, float[] channel) {
		Geometry.Bone bone = mesh.geometry.bones.get(index);
		String name = bone.name();
		if (!name.startsWith("front_") && !name.startsWith("rear_")) return;
		Feet feet = CACHE.computeIfAbsent(entity, owner -> new Feet());
		if (name.endsWith("_shin") || name.endsWith("_ankle")) {
			Float saved = feet.angles.get(name);
			// Only the X rotation is replaced. Before any leg has stored a value, the animated
			// angle is kept.
			if (saved != null) channel[0] = saved;
			return;
		}
		if (!name.endsWith("_leg")) return;

		String side = name.substring(0, name.length() - 4);
		Geometry.Bone shin = mesh.geometry.bones.get(find(mesh, side + "_shin"));
		Geometry.Bone ankle = mesh.geometry.bones.get(find(mesh, side + "_ankle"));
		float[] shinChannel = new float[9], ankleChannel = new float[9];
		mesh.sample(animation, shin.name(), frame, shinChannel);
		mesh.sample(animation, ankle.name(), frame, ankleChannel);

		// The cascade has already filled mesh.pose[parent] with the parent's transform.
		Matrix4f local = new Matrix4f(root).invert().mul(mesh.pose[bone.parent()]);
		Matrix4f full = new Matrix4f(local);
		joint(full, bone.x(), bone.y(), bone.z(), channel);
		joint(full, shin.x(), shin.y(), shin.z(), shinChannel);
		Vector3f planted = full.transformPosition(new Vector3f(ankle.x(), ankle.y(), ankle.z()));
		long now = entity.m_9236_().m_46467_();
		Sample sample = feet.heights.get(side);
		// The trace runs at most every 2 ticks per side. Frames in between reuse the stored
		// offset.
		if (sample == null || now - sample.tick >= 2L) {
			// The ray starts 3 above the paw, with mesh x and z negated, and reaches 6 down.
			Vec3 world = FenrirSpace.world(entity, -planted.x, 3.0, -planted.z);
			BlockHitResult hit = entity.m_9236_().m_45547_(new ClipContext(world,
					world.m_82520_(0.0, -6.0, 0.0), ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, entity));
			// A miss gives 0. A hit gives floor height minus the entity's feet y, clamped to plus
			// or minus 0.85; a floor 0.5 below the feet gives -0.5.
			float offset = hit.m_6662_() == HitResult.Type.MISS ? 0.0F
					: (float) Math.max(-0.85, Math.min(0.85, hit.m_82450_().f_82480_
					- entity.m_20186_()));
			sample = new Sample(now, offset);
			feet.heights.put(side, sample);
		}
		boolean front = side.startsWith("front");
		// On almost flat ground the animated angles are stored unchanged and the leg channel is
		// left alone.
		if (Math.abs(sample.offset) < 0.002) {
			feet.angles.put(shin.name(), shinChannel[0]);
			feet.angles.put(ankle.name(), ankleChannel[0]);
			return;
		}

		planted.y += sample.offset;
		new Matrix4f(local).invert().transformPosition(planted);
		// The target is moved back into the leg's parent space, and the leg's own translation is
		// removed so the target is relative to the leg pivot.
		planted.sub(channel[3], channel[4], channel[5]);
		double upperY = shin.y() - bone.y(), upperZ = shin.z() - bone.z();
		double lowerY = ankle.y() - shin.y(), lowerZ = ankle.z() - shin.z();
		// Lengths are measured in the Y-Z plane, because the solve rotates only about X.
		double upper = Math.hypot(upperY, upperZ), lower = Math.hypot(lowerY, lowerZ);
		double targetY = bone.y() - planted.y, targetZ = planted.z - bone.z();
		// Distance is clamped between 0.01 and just under full reach, which keeps the
		// law-of-cosines ratio finite and acos defined.
		double distance = Math.max(0.01, Math.min(upper + lower - 0.001,
				Math.hypot(targetY, targetZ)));
		double cos = Math.max(-1.0, Math.min(1.0, (upper * upper + distance * distance
				- lower * lower) / (2.0 * upper * distance)));
		// The hip angle comes from the law of cosines. Front and rear knees bend in opposite
		// directions.
		double angle = Math.atan2(targetZ, targetY) + (front ? Math.acos(cos) : -Math.acos(cos));
		double shinAngle = Math.atan2(targetZ - upper * Math.sin(angle), targetY - upper * Math.cos(angle));
		float leg = (float) Math.toDegrees(Math.atan2(upperZ, -upperY) - angle);
		// The shin angle subtracts leg because the shin inherits the leg's rotation.
		float shinLocal = (float) Math.toDegrees(Math.atan2(lowerZ, -lowerY) - shinAngle) - leg;
		// Chosen so that leg, shin and ankle sum to the animated total, which keeps the paw at its
		// animated orientation.
		float ankleLocal = ankleChannel[0] + channel[0] + shinChannel[0] - leg - shinLocal;
		channel[0] = leg;
		feet.angles.put(shin.name(), shinLocal);
		feet.angles.put(ankle.name(), ankleLocal);
	}
	private MoonBreakerGround() { }
}
