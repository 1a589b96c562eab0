/*
 * Draws flame and glass effects attached to bones of the omen armour model. A State per geometry
 * finds each role's bone by name, copies the bone pivots as flame anchors and builds the glass
 * mesh once. On every draw the flame mesh is regenerated from time and movement, each role matrix
 * is refreshed from the current stack and the bone pose, and both meshes are emitted.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.update19811.OmenShapes70;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public final class OmenEffects70 {
	private static final class State {
		final int[] bones = new int[OmenShapes70.ROLES.length];
		final float[] anchors = new float[bones.length * 3];
		final Matrix4f[] matrices = new Matrix4f[bones.length];
		final OmenShapes70.Mesh flames = new OmenShapes70.Mesh();
		final OmenShapes70.Mesh glass = new OmenShapes70.Mesh();

		/**
		 * Throws if any role name has no matching bone, so the geometry must define every
		 * attachment.
		 */
		State(ModelGeometry geometry) {
			for (int index = 0; index < bones.length; ++index) {
				int bone = -1;
				for (int candidate = 0; candidate < geometry.names.length; ++candidate)
					if (OmenShapes70.ROLES[index].equals(geometry.names[candidate])) {
						bone = candidate;
						break;
					}
				if (bone < 0)
					throw new IllegalStateException("Missing Omen attachment " + OmenShapes70.ROLES[index]);
				bones[index] = bone;
				System.arraycopy(geometry.pivots, bone * 3, anchors, index * 3, 3);
				matrices[index] = new Matrix4f();
			}
			OmenShapes70.glass(glass);
		}

		/**
		 * Each vertex is nine floats: the position, four integer components for m_6122_, then the
		 * role slot whose matrix transforms it. Uv, overlay, light and normal are the same for
		 * every vertex.
		 */
		void emit(OmenShapes70.Mesh mesh, VertexConsumer builder) {
			float[] data = mesh.data;
			for (int offset = 0; offset < mesh.size; offset += 9) {
				Matrix4f matrix = matrices[(int) data[offset + 7]];
				builder.m_252986_(matrix, data[offset], data[offset + 1], data[offset + 2])
						.m_6122_((int) data[offset + 3], (int) data[offset + 4], (int) data[offset + 5],
								(int) data[offset + 6])
						.m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F)
						.m_5752_();
			}
		}
	}
	private static final Map<ModelGeometry, State> CACHE = new WeakHashMap<>();

	public static void draw(Mob mob, ModelGeometry geometry, ModelPose pose, PoseStack stack, MultiBufferSource source,
			float partialTick) {
		// Only the omen armour model gets effects, and none are drawn while m_20145_ is true.
		if (!"killingham_omen_armor1989".equals(geometry.name) || mob.m_20145_())
			return;
		State state = CACHE.computeIfAbsent(geometry, State::new);
		// Intensity ramps from 0 at an m_267711_ value of 0.01 up to 1 at 0.21; e.g. 0.11 gives
		// 0.5.
		float intensity = Math.max(0.0F, Math.min(1.0F, (mob.f_267362_.m_267711_(partialTick) - 0.01F) * 5.0F));
		OmenShapes70.flames(state.flames, mob.f_19797_ + partialTick, intensity, state.anchors);
		// Matrices are refreshed before either emit because both meshes read them by slot.
		for (int index = 0; index < state.bones.length; ++index)
			state.matrices[index].set(stack.m_85850_().m_252922_()).mul(pose.matrices[state.bones[index]]);
		state.emit(state.flames, EffectGeometry.solid(source));
		state.emit(state.glass, source.m_6299_(RenderType.m_110473_(EffectGeometry.WHITE)));
	}

	private OmenEffects70() {
	}
}
