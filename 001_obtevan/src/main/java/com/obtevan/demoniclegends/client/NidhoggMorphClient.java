/*
 * Animates the size change when a legend entity switches between the loki and nidhogg rigs. When
 * one entity replaces another, created records a per-entity State, and state() makes one when an
 * entity's dragon flag flips; each State holds a start time and per-axis size ratios. apply scales
 * the whole pose stack, pose folds the wing and tail bone groups, and cameraOffset1932 scales the
 * camera offset, all from one progress value of elapsed ticks plus partial tick. Rig extents and
 * bone groups are read once per model id from a .wgb resource and cached. States are keyed weakly
 * by entity and cleared on logout.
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

/** Client-side smooth size transition between the Loki and Nidhogg models. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class NidhoggMorphClient {
    /**
     * Keyed weakly, so a state can disappear once its entity is no longer otherwise referenced;
     * values are replaced whole, never changed in place.
     */
    private static final Map<LegendEntity, State> STATES = new WeakHashMap<>();
    /**
     * Rig data per model id, filled lazily by info and never evicted.
     */
    private static final Map<String, Info> MODELS = new HashMap<>();
    /**
     * Scratch matrix and vector reused by every pose call, so their contents only hold within one
     * loop iteration of that method.
     */
    private static final Matrix4f BEND = new Matrix4f();
    private static final org.joml.Vector3f PIVOT = new org.joml.Vector3f();

    private static Info info(String id) {
        // If reading throws, computeIfAbsent stores nothing, so a missing or unreadable rig fails
        // again on every later lookup.
        return MODELS.computeIfAbsent(id, key -> {
            try (InputStream input = NidhoggMorphClient.class
                .getResourceAsStream("/assets/demoniclegends/models/entity/" + key + ".wgb")) {
                if (input == null) throw new IllegalStateException("Missing morph rig " + key);
                Geometry g = Geometry.read(input);
                Bone[] bones = new Bone[g.bones.size()];
                // component[i] is the index of the wing or tail root bone whose subtree contains
                // bone i, or -1 for a bone in no such subtree.
                int[] component = new int[bones.length]; Arrays.fill(component, -1);
                float minX = Float.POSITIVE_INFINITY, minY = minX, minZ = minX;
                float maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
                for (int i = 0; i < bones.length; i++) {
                    Geometry.Bone b = g.bones.get(i);
                    bones[i] = new Bone(b.name(), b.parent(), b.x(), b.y(), b.z());
                    // A child inherits its parent's group, which relies on parents being listed
                    // first; a parent stored after its child still reads -1 here.
                    if (b.parent() >= 0) component[i] = component[b.parent()];
                    // Only a left_wing, right_wing or tail_0 bone not already inside a group
                    // starts its own, so a nested bone with one of those names stays in the outer
                    // group.
                    if (component[i] < 0 && (b.name().equals("left_wing") || b.name().equals("right_wing")
                        || b.name().equals("tail_0"))) component[i] = i;
                    // Hammer bones still get a group above, but they add nothing to the size box.
                    if (b.name().startsWith("hammer")) continue;
                    float[] q = b.vertices();
                    // Each vertex takes eight floats, and only the first three, the position, feed
                    // the box.
                    for (int v = 0; v < q.length; v += 8) {
                        minX = Math.min(minX, q[v]); maxX = Math.max(maxX, q[v]);
                        minY = Math.min(minY, q[v + 1]); maxY = Math.max(maxY, q[v + 1]);
                        minZ = Math.min(minZ, q[v + 2]); maxZ = Math.max(maxZ, q[v + 2]);
                    }
                }
                // Each extent is at least 0.01 because state() and created divide by these values;
                // a rig with no counted vertices gets 0.01 on every axis.
                return new Info(bones, component, Math.max(.01F, maxX - minX),
                    Math.max(.01F, maxY - minY), Math.max(.01F, maxZ - minZ));
            } catch (IOException e) { throw new IllegalStateException("Cannot read morph rig " + key, e); }
        });
    }

    private static State state(LegendEntity e) {
        State s = STATES.get(e); long now = e.m_9236_().m_46467_(); boolean dragon = e.dragon();
        // A first-seen entity gets ratios of 1, which ask for no size change, and a start eight
        // ticks in the past.
        if (s == null) s = new State(dragon, now - 8, 1, 1, 1); else if (s.dragon != dragon) {
            Info old = info(s.dragon ? "nidhogg" : "loki"), target = info(dragon ? "nidhogg" : "loki");
            // On a dragon-flag flip the morph restarts now from the old rig's size relative to the
            // new one; an old extent of 2 against a target of 8 gives a ratio of 0.25 on that
            // axis.
            s = new State(dragon, now, old.x / target.x, old.y / target.y, old.z / target.z);
        }
        STATES.put(e, s); return s;
    }

    public static void created(Player player, LivingEntity oldEntity, LivingEntity newEntity) {
        // Only a Loki or Nidhogg old entity is handled, and a Loki one only when it turns into a
        // dragon legend entity.
        if (!(oldEntity instanceof LegendEntity entity) || entity.profile() != Profile.NIDHOGG
            && entity.profile() != Profile.LOKI) return;
        if (entity.profile() == Profile.LOKI && !(newEntity instanceof LegendEntity next && next.dragon())) return;
        Info oldInfo = info(entity.modelId());
        // Only Nidhogg sizes include NidhoggScaling; Loki sizes are the raw rig extents.
        float oldScale = entity.profile() == Profile.NIDHOGG ? NidhoggScaling.scale(entity) : 1;
        // Fallback target size, used when the new entity is neither a legend entity nor matched by
        // the skill check below.
        float x = .6F, y = 1.8F, z = .6F;
        if (newEntity instanceof LegendEntity next) {
            Info nextInfo = info(next.modelId());
            float nextScale = next.profile() == Profile.NIDHOGG ? NidhoggScaling.scale(next) : 1;
            x = nextInfo.x * nextScale; y = nextInfo.y * nextScale; z = nextInfo.z * nextScale;
        } else if (player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> v.PlayerSkill1 == 1701.0).orElse(false)) {
            // When the player's PlayerSkill1 capability value equals 1701.0, the target is the
            // Loki rig at scale 1.
            Info loki = info("loki"); x = loki.x; y = loki.y; z = loki.z;
        }
        // The state is stored on the old entity with the ratio target over old size; an old height
        // of 10 at scale 1.5 against the fallback 1.8 gives a y ratio of 0.12. It carries the old
        // entity's dragon flag, so state() keeps it until that flag changes.
        STATES.put(entity, new State(entity.dragon(), entity.m_9236_().m_46467_(),
            x / (oldInfo.x * oldScale), y / (oldInfo.y * oldScale), z / (oldInfo.z * oldScale)));
    }

    public static void apply(LegendEntity e, float partial, PoseStack pose) {
        // Runs for Loki, and for Nidhogg only in avatar form; every other profile gets no size
        // transition.
        if (e.profile() != Profile.LOKI && (e.profile() != Profile.NIDHOGG || !e.avatar())) return;
        State state = state(e); float p = NidhoggMorphPolicy.progress(e.m_9236_().m_46467_()
            - state.start + partial);
        // Once progress reaches 1, the pose stack is left untouched.
        if (p >= 1) return;
        pose.m_85841_(NidhoggMorphPolicy.scale(state.x, p), NidhoggMorphPolicy.scale(state.y, p),
            NidhoggMorphPolicy.scale(state.z, p));
    }

    /**
     * While the morph runs, folds each wing and tail component about its root bone and
     * applies the same bend to every bone of that component.
     */
    public static Matrix4f[] pose(Matrix4f[] original, LegendEntity e, float partial) {
        // Bends only while the entity is a dragon, behind the same profile gate as apply.
        if (!e.dragon() || e.profile() != Profile.LOKI && (e.profile() != Profile.NIDHOGG || !e.avatar()))
            return original;
        State state = state(e); float p = NidhoggMorphPolicy.progress(e.m_9236_().m_46467_()
            - state.start + partial); if (p >= 1) return original;
        // Groups always come from the nidhogg rig, so original must be indexed in that rig's bone
        // order.
        Info human = info("nidhogg");
        for (int root = 0; root < human.bones.length; root++) {
            // Only group roots build a bend; the other bones are reached through the inner loop.
            if (human.component[root] != root) continue;
            Bone b = human.bones[root];
            // The root's rest position is carried into posed space by the root's own matrix, which
            // gives the pivot for its whole group.
            original[root].transformPosition(PIVOT.set(b.x, b.y, b.z));
            BEND.identity().translate(PIVOT);
            // BEND becomes translate(pivot), rotate, scale, translate(-pivot), so the fold happens
            // about the pivot. The tail tilts about X by up to 0.7 rad and is squashed on Z; the
            // wings turn about Y by up to 1.1 rad (left positive, right negative) and are squashed
            // on X and Z. At p = 0.5 the tail's Z scale is 0.06 + 0.47 = 0.53.
            if (b.name.equals("tail_0"))
                BEND.rotateX(-(1 - p) * .7F).scale(1, 1, .06F + .94F * p);
            else BEND.rotateY((b.name.startsWith("left") ? 1 : -1) * (1 - p) * 1.1F)
                .scale(.06F + .94F * p, 1, .12F + .88F * p);
            BEND.translate(-PIVOT.x, -PIVOT.y, -PIVOT.z);
            // mulLocal applies BEND after each matrix's existing transform, and the array is
            // changed in place and returned.
            for (int i = 0; i < original.length; i++) if (human.component[i] == root)
                original[i].mulLocal(BEND);
        }
        return original;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { STATES.clear(); }

    private NidhoggMorphClient() {}
    private record Bone(String name, int parent, float x, float y, float z) {}
    private record Info(Bone[] bones, int[] component, float x, float y, float z) {}
    /**
     * start is the level time the morph began, x, y and z are the starting ratios handed to
     * NidhoggMorphPolicy.scale, and dragon is the flag the state was built for.
     */
    private record State(boolean dragon, long start, float x, float y, float z) {}

    // Scales the third-person camera offset along with the morph; a finished
    // transition leaves the offset unchanged.
    public static void cameraOffset1932(LegendEntity entity, float partial, double[] offset) {
        // Uses the same profile gate and progress value as apply.
        if (entity.profile() != Profile.LOKI && (entity.profile() != Profile.NIDHOGG
            || !entity.avatar())) return;
        State state = state(entity); float p = NidhoggMorphPolicy.progress(
            entity.m_9236_().m_46467_() - state.start + partial);
        if (p >= 1) return;
        NidhoggCamera1932.scaleOffset(
            offset, NidhoggMorphPolicy.scale(state.x, p),
            NidhoggMorphPolicy.scale(state.y, p), NidhoggMorphPolicy.scale(state.z, p));
    }
}
