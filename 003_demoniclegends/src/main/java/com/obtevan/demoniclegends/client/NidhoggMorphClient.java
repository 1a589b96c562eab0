/*
 * Drives the client-side morph between the "loki" and "nidhogg" rigs for LegendEntity instances.
 * Each rig file is parsed once and cached by model id as a bone list, wing/tail component indices
 * and bounding-box extents. A per-entity State records when the morph began and the ratio of old
 * to new extents. created() seeds that State when a morph entity appears, and state() rebuilds it
 * whenever the entity's dragon flag flips. apply(), pose() and cameraOffset1932() all derive the
 * same progress from that State and stop altering anything once progress reaches 1.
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

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class NidhoggMorphClient {
    private NidhoggMorphClient() {
    }

    /**
     * Rest position of a bone and the index of its parent in the same array; a parent below 0
     * means the bone has no parent.
     */
    private record Bone(String name, int parent, float x, float y, float z) {
    }

    /**
     * component[i] is the index of the wing or tail root that bone i belongs to, or -1; x, y and z
     * are the rig's bounding-box extents, each at least 0.01.
     */
    private record Info(Bone[] bones, int[] component, float x, float y, float z) {
    }

    /**
     * x, y and z are the size ratios the morph starts from, and start is the m_46467_ value the
     * morph is timed from.
     */
    private record State(boolean dragon, long start, float x, float y, float z) {
    }

    /**
     * Weak keys let an entry go once its entity is no longer referenced elsewhere; logout() also
     * empties the map.
     */
    private static final Map<LegendEntity, State> STATES = new WeakHashMap<>();
    private static final Map<String, Info> MODELS = new HashMap<>();
    /**
     * Scratch objects reused by every pose() call, so pose() calls must not overlap.
     */
    private static final Matrix4f BEND = new Matrix4f();
    private static final Vector3f PIVOT = new Vector3f();

    /**
     * A parse failure propagates out of computeIfAbsent without being cached, so a missing or
     * broken rig throws again on every lookup.
     */
    private static Info info(String id) {
        return MODELS.computeIfAbsent(id, name -> {
            try (InputStream in = NidhoggMorphClient.class.getResourceAsStream("/assets/demoniclegends/models/entity/" + name + ".wgb")) {
                if (in == null) throw new IllegalStateException("Missing morph rig " + name);
                Geometry geometry = Geometry.read(in);
                Bone[] bones = new Bone[geometry.bones.size()];
                int[] components = new int[bones.length];
                // -1 marks bones outside any wing or tail component.
                Arrays.fill(components, -1);
                float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
                float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
                for (int i = 0; i < bones.length; i++) {
                    Geometry.Bone bone = geometry.bones.get(i);
                    bones[i] = new Bone(bone.name(), bone.parent(), bone.x(), bone.y(), bone.z());
                    // Wing and tail roots start their own component; descendants inherit the root's index.
                    if (bone.parent() >= 0) components[i] = components[bone.parent()];
                    // Inheritance only works if each parent comes before its children in the list.
                    // A root name found under an existing component stays in that component.
                    if (components[i] < 0 && (bone.name().equals("left_wing") || bone.name().equals("right_wing") || bone.name().equals("tail_0"))) components[i] = i;
                    // Bones named hammer* still get a component but are left out of the extents.
                    if (bone.name().startsWith("hammer")) continue;
                    float[] vertices = bone.vertices();
                    // Vertices are read as 8 floats each, and only the first three feed the box.
                    for (int v = 0; v < vertices.length; v += 8) {
                        minX = Math.min(minX, vertices[v]);
                        maxX = Math.max(maxX, vertices[v]);
                        minY = Math.min(minY, vertices[v + 1]);
                        maxY = Math.max(maxY, vertices[v + 1]);
                        minZ = Math.min(minZ, vertices[v + 2]);
                        maxZ = Math.max(maxZ, vertices[v + 2]);
                    }
                }
                // A rig with no counted vertices leaves min at +infinity and max at -infinity, so
                // each extent falls back to 0.01, which also keeps the later divisions finite.
                return new Info(bones, components, Math.max(0.01F, maxX - minX), Math.max(0.01F, maxY - minY), Math.max(0.01F, maxZ - minZ));
            } catch (IOException exception) {
                throw new IllegalStateException("Cannot read morph rig " + name, exception);
            }
        });
    }

    private static State state(LegendEntity entity) {
        State state = STATES.get(entity);
        long now = entity.m_9236_().m_46467_();
        boolean dragon = entity.dragon();
        if (state == null) {
            // A first-seen entity gets unit ratios, so nothing is resized, and a start set 8
            // before now.
            state = new State(dragon, now - 8L, 1, 1, 1);
            STATES.put(entity, state);
        } else if (state.dragon != dragon) {
            Info source = info(state.dragon ? "nidhogg" : "loki");
            Info target = info(dragon ? "nidhogg" : "loki");
            // Ratios are old extent over new extent: switching from a loki rig 2 wide to a nidhogg
            // rig 8 wide gives x = 0.25.
            state = new State(dragon, now, source.x / target.x, source.y / target.y, source.z / target.z);
            STATES.put(entity, state);
        }
        return state;
    }

    public static void created(Player player, LivingEntity morph, LivingEntity original) {
        // Only NIDHOGG or LOKI morphs qualify, and a LOKI morph only when it replaces a
        // LegendEntity that is a dragon.
        if (!(morph instanceof LegendEntity legend) || legend.profile() != Profile.NIDHOGG && legend.profile() != Profile.LOKI) return;
        if (legend.profile() == Profile.LOKI && (!(original instanceof LegendEntity entity) || !entity.dragon())) return;
        Info target = info(legend.modelId());
        float targetScale = legend.profile() == Profile.NIDHOGG ? NidhoggScaling.scale(legend) : 1;
        // Fallback source size, used when the original is not a LegendEntity and the fruit-form
        // check fails.
        float sx = 0.6F;
        float sy = 1.8F;
        float sz = 0.6F;
        if (original instanceof LegendEntity entity) {
            Info source = info(entity.modelId());
            float sourceScale = entity.profile() == Profile.NIDHOGG ? NidhoggScaling.scale(entity) : 1;
            sx = source.x * sourceScale;
            sy = source.y * sourceScale;
            sz = source.z * sourceScale;
        } else {
            // A player whose PlayerSkill1 is 1701 is measured with the loki rig instead.
            boolean fruitForm = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(vars -> ((MinepieceModVariables.PlayerVariables) vars).PlayerSkill1 == 1701).orElse(false);
            if (fruitForm) {
                Info source = info("loki");
                float sourceScale = 1;
                sx = source.x * sourceScale;
                sy = source.y * sourceScale;
                sz = source.z * sourceScale;
            }
        }
        // NidhoggScaling applies to the target side: a source x of 3 and a target x of 2 at scale
        // 1.5 give 3 / 3 = 1.
        STATES.put(legend, new State(legend.dragon(), legend.m_9236_().m_46467_(), sx / (target.x * targetScale), sy / (target.y * targetScale), sz / (target.z * targetScale)));
    }

    /**
     * Runs for LOKI entities, or for NIDHOGG ones with avatar() set, and scales the whole pose by
     * the State ratios passed through NidhoggMorphPolicy.scale.
     */
    public static void apply(LegendEntity entity, float partialTick, PoseStack pose) {
        if (entity.profile() != Profile.LOKI && (entity.profile() != Profile.NIDHOGG || !entity.avatar())) return;
        State state = state(entity);
        float progress = NidhoggMorphPolicy.progress((float) (entity.m_9236_().m_46467_() - state.start + partialTick));
        if (progress >= 1) return;
        pose.m_85841_(NidhoggMorphPolicy.scale(state.x, progress), NidhoggMorphPolicy.scale(state.y, progress), NidhoggMorphPolicy.scale(state.z, progress));
    }

    /**
     * Bends each wing and tail component about its root's current position, working in place on
     * the given array, which must be indexed like the nidhogg rig's bones. Returns the array
     * untouched when the entity is not a dragon or the progress is done.
     */
    public static Matrix4f[] pose(Matrix4f[] transforms, LegendEntity entity, float partialTick) {
        if (!entity.dragon() || entity.profile() != Profile.LOKI && (entity.profile() != Profile.NIDHOGG || !entity.avatar())) return transforms;
        State state = state(entity);
        float progress = NidhoggMorphPolicy.progress((float) (entity.m_9236_().m_46467_() - state.start + partialTick));
        if (progress >= 1) return transforms;
        Info info = info("nidhogg");
        for (int child = 0; child < info.bones.length; child++) {
            // Only root bones start a component; the inner loop handles their descendants.
            if (info.component[child] != child) continue;
            Bone bone = info.bones[child];
            // The pivot is read before the root's own transform is bent by the loop below.
            transforms[child].transformPosition(PIVOT.set(bone.x, bone.y, bone.z));
            BEND.identity().translate(PIVOT);
            // BEND is T(pivot)·R·S·T(-pivot). At progress 0 the tail is turned -0.7 rad with z
            // squashed to 0.06, and at 0.5 it is turned -0.35 rad with z at 0.53. Wings turn about
            // Y, positive for names starting with left, by up to 1.1 rad, with x growing from 0.06
            // and z from 0.12 toward 1.
            if (bone.name.equals("tail_0")) BEND.rotateX(-(1 - progress) * 0.7F).scale(1, 1, 0.06F + 0.94F * progress);
            else BEND.rotateY((bone.name.startsWith("left") ? 1 : -1) * (1 - progress) * 1.1F).scale(0.06F + 0.94F * progress, 1, 0.12F + 0.88F * progress);
            BEND.translate(-PIVOT.x, -PIVOT.y, -PIVOT.z);
            // mulLocal premultiplies, so the bend acts after each bone's own transform.
            for (int index = 0; index < transforms.length; index++) if (info.component[index] == child) transforms[index].mulLocal(BEND);
        }
        return transforms;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        STATES.clear();
    }

    /**
     * Scales the camera offset by the same factors that apply() gives the pose.
     */
    public static void cameraOffset1932(LegendEntity entity, float partialTick, double[] offset) {
        if (entity.profile() != Profile.LOKI && (entity.profile() != Profile.NIDHOGG || !entity.avatar())) return;
        State state = state(entity);
        float progress = NidhoggMorphPolicy.progress((float) (entity.m_9236_().m_46467_() - state.start + partialTick));
        if (progress >= 1) return;
        NidhoggCamera1932.scaleOffset(offset, NidhoggMorphPolicy.scale(state.x, progress), NidhoggMorphPolicy.scale(state.y, progress), NidhoggMorphPolicy.scale(state.z, progress));
    }
}
