/*
 * Keeps a morph state per Nidhogg or Loki legend so a change of form can be shown as a gradual
 * size change. created records a state when one entity turns into another. state starts a state by
 * itself when a legend's dragon flag flips. Both kinds of state store per-axis ratios between the
 * old size and the new rig's extents. apply feeds those ratios and the morph progress into
 * NidhoggMorphPolicy.scale to scale the whole pose, while pose folds the wings and tail of the
 * nidhogg rig; both stop once progress reaches 1. Rig extents are read once per model name and
 * cached, and the states are cleared on logout.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.upgrade.NidhoggMorphPolicy;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Client side optical continuity rig for Nidhogg and the Nidhogg-form Loki. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class NidhoggMorphClient {
	/**
	 * One rig bone: its name, the index of its parent in the same array (negative for a root), and
	 * the position that pose uses as the fold pivot.
	 */
	private record Bone(String name, int parent, float x, float y, float z) {
	}

	/**
	 * For each bone, component holds the index of the wing or tail root it hangs under, or -1; x,
	 * y and z are the model's extents, never below .01.
	 */
	private record Info(Bone[] bones, int[] component, float x, float y, float z) {
	}

	/**
	 * dragon is the form the state was made for, start is the game time the morph began, and x, y
	 * and z are the per-axis ratios at that start.
	 */
	private record State(boolean dragon, long start, float x, float y, float z) {
	}

	/**
	 * Weak keys let the states of unreferenced entities be dropped without explicit removal.
	 */
	private static final Map<LegendEntity, State> STATES = new WeakHashMap<>();
	private static final Map<String, Info> MODELS = new HashMap<>();
	/**
	 * Scratch objects reused by every pose call instead of allocated per bone.
	 */
	private static final Matrix4f BEND = new Matrix4f();
	private static final Vector3f PIVOT = new Vector3f();

	/**
	 * A missing or unreadable resource throws IllegalStateException inside computeIfAbsent, so
	 * nothing is cached and the next call reads the resource again.
	 */
	private static Info info(String name) {
		return MODELS.computeIfAbsent(name, key -> {
			try (InputStream stream = NidhoggMorphClient.class
					.getResourceAsStream("/assets/demoniclegends/models/entity/" + key + ".wgb")) {
				if (stream == null)
					throw new IllegalStateException("Missing morph rig " + key);
				Geometry g = Geometry.read(stream);
				Bone[] bones = new Bone[g.bones.size()];
				int[] component = new int[bones.length];
				Arrays.fill(component, -1);
				float minX = Float.POSITIVE_INFINITY, minY = minX, minZ = minX;
				float maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
				for (int i = 0; i < bones.length; i++) {
					Geometry.Bone b = g.bones.get(i);
					bones[i] = new Bone(b.name(), b.parent(), b.x(), b.y(), b.z());
					// A child copies its parent's component, which needs parents listed before
					// children; a whole wing or tail then follows its root.
					if (b.parent() >= 0)
						component[i] = component[b.parent()];
					// A left_wing, right_wing or tail_0 bone that is not already inside a
					// component starts its own, with its own index as id; pose treats component[p]
					// == p as a root.
					if (component[i] < 0 && (b.name().equals("left_wing") || b.name().equals("right_wing")
							|| b.name().equals("tail_0")))
						component[i] = i;
					// Hammer bones still get a component but are kept out of the extents.
					if (b.name().startsWith("hammer"))
						continue;
					float[] v = b.vertices();
					// Vertices take eight floats each, with the position first.
					for (int j = 0; j < v.length; j += 8) {
						minX = Math.min(minX, v[j]);
						maxX = Math.max(maxX, v[j]);
						minY = Math.min(minY, v[j + 1]);
						maxY = Math.max(maxY, v[j + 1]);
						minZ = Math.min(minZ, v[j + 2]);
						maxZ = Math.max(maxZ, v[j + 2]);
					}
				}
				// If no vertex was counted, max minus min is negative infinity and the clamp gives
				// .01, which keeps the ratios in state and created finite.
				return new Info(bones, component, Math.max(.01F, maxX - minX), Math.max(.01F, maxY - minY),
						Math.max(.01F, maxZ - minZ));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read morph rig " + key, e);
			}
		});
	}

	private static State state(LegendEntity legend) {
		State state = STATES.get(legend);
		long now = legend.m_9236_().m_46467_();
		boolean dragon = legend.dragon();
		if (state == null) {
			// A first-seen legend gets ratios of 1 and a start eight ticks back, so it has no size
			// change to ease from.
			state = new State(dragon, now - 8, 1, 1, 1);
			STATES.put(legend, state);
		} else if (state.dragon != dragon) {
			Info from = info(state.dragon ? "nidhogg" : "loki");
			Info to = info(dragon ? "nidhogg" : "loki");
			// Example: a nidhogg rig 4 wide and a loki rig 0.8 wide give x = 4 / 0.8 = 5.
			state = new State(dragon, now, from.x / to.x, from.y / to.y, from.z / to.z);
			STATES.put(legend, state);
		}
		return state;
	}

	/**
	 * Only a Nidhogg legend, or a Loki legend turning into a dragon legend, is recorded; the ratio
	 * is the target size over the source's extents times its NidhoggScaling scale.
	 */
	public static void created(Player player, LivingEntity from, LivingEntity to) {
		if (!(from instanceof LegendEntity legend)
				|| legend.profile() != Profile.NIDHOGG && legend.profile() != Profile.LOKI)
			return;
		if (legend.profile() == Profile.LOKI
				&& (!(to instanceof LegendEntity target) || !target.dragon()))
			return;
		var source = info(legend.modelId());
		float fromScale = legend.profile() == Profile.NIDHOGG ? NidhoggScaling.scale(legend) : 1F;
		float x = .6F, y = 1.8F, z = .6F;
		if (to instanceof LegendEntity target) {
			var destination = info(target.modelId());
			float scale = target.profile() == Profile.NIDHOGG ? NidhoggScaling.scale(target) : 1F;
			x = destination.x * scale;
			y = destination.y * scale;
			z = destination.z * scale;
		} else if (player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(data -> data.PlayerSkill1).orElse(0D) == 1701D) {
			// When the player's first skill value is 1701, the loki rig's extents are used at
			// scale 1.
			var destination = info("loki");
			x = destination.x;
			y = destination.y;
			z = destination.z;
		}
		// Example: a source 4 tall at scale 2 turning into a plain entity gives y = 1.8 / 8 =
		// .225.
		STATES.put(legend, new State(legend.dragon(), legend.m_9236_().m_46467_(), x / (source.x * fromScale),
				y / (source.y * fromScale), z / (source.z * fromScale)));
	}

	public static void apply(LegendEntity legend, float partial, PoseStack stack) {
		if (legend.profile() != Profile.LOKI && (legend.profile() != Profile.NIDHOGG || !legend.avatar()))
			return;
		State state = state(legend);
		// Adding the partial tick lets the blend move between ticks.
		float a = NidhoggMorphPolicy
				.progress(legend.m_9236_().m_46467_() - state.start + partial);
		if (a >= 1F)
			return;
		stack.m_85841_(NidhoggMorphPolicy.scale(state.x, a),
				NidhoggMorphPolicy.scale(state.y, a),
				NidhoggMorphPolicy.scale(state.z, a));
	}

	/**
	 * The bone matrices are changed in place and the same array is returned; bones must be indexed
	 * like the nidhogg rig.
	 */
	public static Matrix4f[] pose(Matrix4f[] bones, LegendEntity legend, float partial) {
		if (!legend.dragon()
				|| legend.profile() != Profile.LOKI && (legend.profile() != Profile.NIDHOGG || !legend.avatar()))
			return bones;
		State state = state(legend);
		float a = NidhoggMorphPolicy
				.progress(legend.m_9236_().m_46467_() - state.start + partial);
		if (a >= 1F)
			return bones;
		Info info = info("nidhogg");
		for (int p = 0; p < info.bones.length; p++) {
			if (info.component[p] != p)
				continue;
			Bone bone = info.bones[p];
			// Moves the root's rest position by its current matrix to get the pivot in posed
			// space.
			bones[p].transformPosition(PIVOT.set(bone.x, bone.y, bone.z));
			BEND.identity().translate(PIVOT);
			// At a = 0 the tail turns .7 radians about X and is squashed to .06 along Z, and the
			// wings turn 1.1 radians about Y, mirrored left and right; at a = 1 every bend is
			// identity, and at a = .5 the tail turns .35 with a scale of .53.
			if (bone.name.equals("tail_0"))
				BEND.rotateX(-(1F - a) * .7F).scale(1F, 1F, .06F + .94F * a);
			else
				BEND.rotateY((bone.name.startsWith("left") ? 1 : -1) * (1F - a) * 1.1F)
						.scale(.06F + .94F * a, 1F, .12F + .88F * a);
			BEND.translate(-PIVOT.x, -PIVOT.y, -PIVOT.z);
			// mulLocal applies the bend after each bone's own transform, in the space the pivot
			// was found in.
			for (int j = 0; j < bones.length; j++)
				if (info.component[j] == p)
					bones[j].mulLocal(BEND);
		}
		return bones;
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		STATES.clear();
	}

	private NidhoggMorphClient() {
	}
}
