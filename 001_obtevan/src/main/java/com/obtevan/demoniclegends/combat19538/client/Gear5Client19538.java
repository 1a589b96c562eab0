/*
 * Turns Gear 5 move states received from the network into client effects: animation clip names,
 * arm poses and hiding, blocked attacks, a hidden first-person hand, and world-space drawing after
 * entities. accept() fills STATES, keyed by entity id. state() returns an entry only while its
 * move's age lies inside Gear5Scene19538.length, and render() purges entries ten time units past
 * that length. accept(), render() and logout() share STATES and the world field, and a change of
 * level empties STATES. pose() saves arm visibility in HIDDEN, and restore() puts it back for the
 * same model afterwards.
 */
package com.obtevan.demoniclegends.combat19538.client;

import com.obtevan.demoniclegends.combat19538.Gear5Network19538;
import com.obtevan.demoniclegends.combat19538.Gear5Scene19538;
import com.obtevan.demoniclegends.combat19540.LightningSpear19540;
import com.obtevan.demoniclegends.combat19542.client.BajrangClient19542;
import com.obtevan.demoniclegends.expansion.client.CymbalRenderer;
import com.obtevan.demoniclegends.expansion.client.ExpansionClient;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.gear419529.client.Gear4Client19529;
import com.obtevan.demoniclegends.update19526.EffectShape19526;
import com.obtevan.demoniclegends.update19546.client.GigantGatling19546;
import com.obtevan.demoniclegends.update19867.FormScene127;
import com.obtevan.demoniclegends.update19871.NikaScene135;
import com.obtevan.demoniclegends.update19878.NikaArms150;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client side of the native Gear 5 moves: clip choice, arm hiding, melee/hand suppression
 * and the world-space effect rendering.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class Gear5Client19538 {

    /**
     * accept() admits at most 128 entries, but an actor that is already tracked can still have its
     * state replaced.
     */
    private static final Map<Integer, Gear5Network19538.State> STATES = new HashMap<>();
    /**
     * Only compared by identity with the client level; any mismatch clears STATES before new data
     * is used.
     */
    private static Object world; // purge on world change
    // arm visibility saved before hiding; restore() puts it back
    private static final Map<HumanoidModel<?>, boolean[]> HIDDEN = new WeakHashMap<>();
    /**
     * Used for the stretched arm boxes when box() is called with gear5, and its layer is flushed
     * every frame in render().
     */
    private static final ResourceLocation SKIN = new ResourceLocation("demoniclegends",
            "textures/entity/elbaph_luffy_gear5.png");
    private static final ResourceLocation FIST = new ResourceLocation("demoniclegends",
            "textures/entity/kraken_fist.png");
    // plain white texture; the vertex colour carries the look
    private static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/block/white_concrete.png");

    // the animation clip name for the entity's current move, or null
    public static String clip(LivingEntity player) {
        Gear5Network19538.State s = state(player);
        if (s == null) return null;
        // tt is the move's age measured against start(). For move 30, age 63 gives right_arm_up
        // and age 64 switches to punch_gomu_pistol2.
        double tt = player.m_9236_().m_46467_() - s.start();
        return switch (s.move()) {
            case 22 -> "punch_gomu_pistol2";
            case 24 -> "punch_gomu_gatling2";
            case 26 -> "gomugomu_lightning";
            case 29 -> "newera_dawn_cymbal";
            case 30 ->
                    tt < 64 ? "right_arm_up" : "punch_gomu_pistol2";
            default -> null;
        };
    }

    public static boolean hidden(LivingEntity player) {
        return false;
    }

    public static boolean armsHidden(LivingEntity player) {
        Gear5Network19538.State s = state(player);
        // True only for moves 22 and 29, and only while state() still reports the move as running.
        return s != null && (s.move() == 22
                || s.move() == 29);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hideBody(RenderPlayerEvent.Pre event) {
        if (hidden(event.getEntity())) event.setCanceled(true);
    }

    public static void accept(Gear5Network19538.State s) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Any new level wipes every stored state before this one is considered.
        if (world != mc.f_91073_) { STATES.clear(); world = mc.f_91073_; }
        // Move 0 acts as a stop message and removes the actor even when the map is full.
        if (s.move() == 0) { STATES.remove(s.actor()); return; }
        // reject zero-length or non-finite performances and cap the tracked actors
        if (Gear5Scene19538.length(s.move()) == 0
                || !Double.isFinite(s.aim().f_82479_ + s.aim().f_82480_ + s.aim().f_82481_)
                || (STATES.size() >= 128 && !STATES.containsKey(s.actor()))) return;
        // Only reached when the move has a nonzero length, the summed aim coordinates are finite
        // (so no component is NaN or infinite), and the map has room or already holds this actor.
        // In the last case the new state replaces the old one.
        STATES.put(s.actor(), s);
    }

    // the state only while its move is still running
    private static Gear5Network19538.State state(LivingEntity player) {
        Gear5Network19538.State s = STATES.get(player.m_19879_());
        if (s == null) return null;
        long age = player.m_9236_().m_46467_() - s.start();
        // Both a negative age and an age equal to the length give null. A move of length 40 is
        // therefore visible for ages 0 through 39 only.
        return age >= 0 && age < Gear5Scene19538.length(s.move()) ? s : null;
    }

    // re-show arms hidden by pose()
    public static void restore(HumanoidModel<?> model) {
        // Removing instead of reading makes a second restore() without a fresh pose() a no-op.
        boolean[] was = HIDDEN.remove(model);
        if (was == null) return;
        model.f_102811_.f_104207_ = was[0];
        model.f_102812_.f_104207_ = was[1];
        if (model instanceof PlayerModel<?> pm) {
            pm.f_103375_.f_104207_ = was[2];
            pm.f_103374_.f_104207_ = was[3];
        }
    }

    // poses the arms for the running move and hides the arms it replaces
    public static void pose(HumanoidModel<?> model, LivingEntity player, float partial) {
        Gear5Network19538.State s = state(player);
        boolean hide = armsHidden(player) || ExpansionClient.action(player) == 2;
        if (s == null && !hide) return;
        // t adds the partial tick, so the timed switches below fall between ticks. With no state,
        // t stays 0 and only the hiding path runs, for example when ExpansionClient.action reports
        // 2.
        float t = s == null ? 0 : player.m_9236_().m_46467_() + partial - s.start();
        boolean hideRight = hide;
        boolean hideLeft = hide;

        if (s != null) switch (s.move()) {
            case 21 -> {
                // Move 21 holds the right arm at -1.4 before t reaches 7 and -1.57 after. The arm
                // is hidden only from 7 up to 28: at t=10 it is hidden, at t=30 it shows again.
                model.f_102811_.f_104203_ = t < 7 ? -1.4F : -1.57F;
                hideRight = t >= 7 && t < 28;
            }
            case 22, 24 -> {
                // both arms thrust forward
                model.f_102811_.f_104203_ = -1.57F;
                model.f_102812_.f_104203_ = -1.57F;
                hideRight = true;
                hideLeft = true;
                // Move 22 also tilts the body 0.3 forward, while move 24 keeps it upright.
                model.f_102810_.f_104203_ = s.move() == 22 ? 0.3F : 0.0F;
            }
            case 26 -> {
                // Move 26 lowers the raised right arm in steps: -3.05 before 30, -2.4 from 30 to
                // 38, then -1.6. A fixed -0.2 roll is applied throughout.
                model.f_102811_.f_104203_ = t < 30 ? -3.05F : (t < 38 ? -2.4F : -1.6F);
                model.f_102811_.f_104205_ = -0.2F;
            }
            case 30 -> {
                // right arm raised, then lowered forward
                model.f_102811_.f_104203_ = t < 64 ? -3.05F : -1.8F;
                hideRight = true;
            }
            default -> {}
        }
        // Visibility is saved before anything is hidden. On a PlayerModel, each sleeve then copies
        // the pose of the arm it follows (f_103375_ follows f_102811_, f_103374_ follows
        // f_102812_) and is hidden whenever that arm is.
        if (hideRight || hideLeft) {
            boolean leftVisible = true;
            boolean leftOverlay = true;
            if (model instanceof PlayerModel<?> pm) {
                leftVisible = pm.f_103375_.f_104207_;
                leftOverlay = pm.f_103374_.f_104207_;
            }
            // Indices 0 and 1 hold the two arms, and 2 and 3 the sleeves that follow them,
            // matching the order restore() reads. Non-player models store true for the sleeves,
            // and restore() skips those slots.
            HIDDEN.put(model, new boolean[]{ model.f_102811_.f_104207_, model.f_102812_.f_104207_,
                    leftVisible, leftOverlay });
            if (hideRight) model.f_102811_.f_104207_ = false;
            if (hideLeft) { model.f_102812_.f_104207_ = false; }
        }
        // sleeve overlays follow their arms
        if (model instanceof PlayerModel<?> pm) { pm.f_103375_.m_104315_(model.f_102811_); pm.f_103374_.m_104315_(model.f_102812_); if (hideRight) pm.f_103375_.f_104207_ = false; if (hideLeft) pm.f_103374_.f_104207_ = false; }
    }

    // the living entity nearest to the point whose inflated box contains it
    private static LivingEntity cymbalTarget(LivingEntity self, Vec3 cone) {
        // Searches a box reaching 4 blocks from the point, keeps only other entities whose own
        // box, grown by 0.6, contains the point, and picks the one whose box centre is closest.
        // Returns null when none qualify.
        return self.m_9236_().m_6443_(LivingEntity.class, new AABB(cone, cone).m_82400_(4.0),
                e -> e != self && e.m_6084_() && e.m_20191_().m_82400_(0.6).m_82390_(cone)).stream()
                .min(Comparator.comparingDouble(e -> e.m_20191_().m_82399_().m_82557_(cone))).orElse(null);
    }

    private static Gear4Rig19529 fist;

    // the Kraken fist rig, built once from its geometry file
    private static Gear4Rig19529 fist() {
        // Built once and cached in fist. A missing resource throws NullPointerException from
        // requireNonNull and a read failure throws IllegalStateException. Neither result is
        // cached, so the next call tries again.
        if (fist != null) return fist;
        try (InputStream in = Gear5Client19538.class.getResourceAsStream("/assets/demoniclegends/geo/kraken_fist.geo.json")) {
            JsonObject geometry = JsonParser.parseReader(new InputStreamReader(
                    Objects.requireNonNull(in), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("minecraft:geometry")
                    .get(0).getAsJsonObject();
            var bones = geometry.getAsJsonArray("bones");
            JsonObject registered = new JsonObject(), visibility = new JsonObject(), animations = new JsonObject();
            for (var element : bones) {
                JsonObject bone = element.getAsJsonObject();
                JsonObject presentation = new JsonObject();
                presentation.addProperty("visible", true);
                presentation.addProperty("material", "form");
                // Each bone is listed by name as visible with material "form", so the whole fist
                // is drawn.
                visibility.add(bone.get("name").getAsString(), presentation);
                // rescale face UVs: u by 4, v by 16
                for (var cube : bone.getAsJsonArray("cubes"))
                    for (var face : cube.getAsJsonObject().getAsJsonObject("uv").entrySet()) {
                        var uv = face.getValue().getAsJsonObject();
                        for (var key : new String[]{"uv", "uv_size"}) {
                            var vector = uv.getAsJsonArray(key);
                            // Edits the parsed geometry in place before it goes into the rig. For
                            // example, a face uv of [3, 2] becomes [12, 32], and uv_size is scaled
                            // the same way.
                            vector.set(0, new JsonPrimitive(vector.get(0).getAsDouble() * 4));
                            vector.set(1, new JsonPrimitive(vector.get(1).getAsDouble() * 16));
                        }
                    }
            }
            // an empty attack animation, so the rig stays still
            JsonObject attackAnimation = new JsonObject(); attackAnimation.add("bones", new JsonObject());
            animations.add("animation.fuwa.attack", attackAnimation);
            // The package holds namespace, geometry, visibility and animations; it is stored in
            // the static field, so later calls reuse it.
            registered.addProperty("namespace", "fuwa");
            registered.add("geometry", geometry);
            registered.add("visibility", visibility);
            registered.add("animations", animations);
            return (fist = new Gear4Rig19529(registered));
        } catch (IOException e) { throw new IllegalStateException("G5 fist geometry missing", e); }
    }

    // a box from `from` to `to` in world coords, emitted straight into the batch.
    // `gear5` selects the skin texture; otherwise the plain colour carries the look.
    private static void box(PoseStack pose, MultiBufferSource buf, Vec3 from, Vec3 to, double s, int color, boolean gear5) {
        // FormScene127 supplies the width for scale s. EffectShape19526.segment then fills the
        // list with boxes spanning from and to, in whatever coordinates the current pose expects.
        double width = FormScene127.width(s, gear5);
        List<EffectShape19526.Box> boxes = new ArrayList<>();
        EffectShape19526.segment(boxes, from, to, width, width, color);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(gear5 ? SKIN : WHITE));
        PoseStack.Pose at = pose.m_85850_();

        for (EffectShape19526.Box b : boxes) {
            for (int[] face : EffectShape19526.FACES)
                for (int corner = 0; corner < 4; corner++) {
                    double[] v = b.vertices()[face[corner]];
                    // Four vertices per face. With gear5, the UVs map a fixed patch of the skin: u
                    // is 44/64 for corners 0 and 1 and 48/64 for corners 2 and 3, v is 28/64 for
                    // corners 0 and 3 and 32/64 for corners 1 and 2. Without gear5, every UV is 0.
                    // Alpha is always 255, so the colour's top byte is ignored here.
                    vc.m_252986_(at.m_252922_(), (float) v[0], (float) v[1], (float) v[2])
                            .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, 255)
                            .m_7421_(gear5 ? (float) (corner < 2 ? 44 : 48) / 64F : 0F,
                                    gear5 ? (float) (corner == 0 || corner == 3
                                            ? 28 : 32) / 64F : 0F)
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
                }
        }
    }

    // the fist at `from`, turned to face along `to` and scaled
    private static void hand(PoseStack pose, MultiBufferSource buf, Vec3 from, Vec3 to, float scale) {
        pose.m_85836_();
        pose.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        // rotationTo turns the model's -Z axis onto the given direction, so the fist points along
        // it.
        pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 0, -1), new Vector3f((float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_)));
        pose.m_85841_(scale, scale, scale);
        // Frame time 0 of a rig whose only animation has no bones, so the fist is drawn in its
        // rest pose.
        Gear4Client19529.renderFrame(fist().rain(0), FIST, FIST, pose, buf, 15728880, false);
        pose.m_85849_();
    }

    private static void bolt(PoseStack pose, MultiBufferSource buf, Vec3 a, Vec3 b, double t) {
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(WHITE));
        PoseStack.Pose at = pose.m_85850_();
        // Unlike box(), the alpha comes from the colour's top byte, so the segments
        // LightningSpear19540 builds for time t can be partly transparent.
        for (var box : LightningSpear19540.build(a, b, t)) {
            int color = box.color();
            for (int[] f : EffectShape19526.FACES) for (int c = 0; c < 4; c++) {
                double[] v = box.vertices()[f[c]];
                vc.m_252986_(at.m_252922_(), (float) v[0], (float) v[1], (float) v[2])
                        .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, (color >>> 24) & 255)
                        .m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Every other stage clears FormScene127 and returns, so drawing happens at most once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            FormScene127.clear();
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) { FormScene127.clear(); return; }
        var level = mc.f_91073_;
        // On a new level, all states are dropped and this frame draws nothing.
        if (world != level) { world = level; STATES.clear(); FormScene127.clear(); return; }
        long time = level.m_46467_();
        // Entries outlive state() by ten units. For example, a length-40 move started at 100 is
        // purged once time exceeds 150.
        STATES.values().removeIf(performance -> time - performance.start() > Gear5Scene19538.length(performance.move()) + 10);
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();
        // Because the checks before limit-- short-circuit, only moves that are running and in
        // range spend the budget. With 16 such moves already drawn, the 17th sees limit 0 and is
        // skipped.
        int limit = 16;
        // Collects each render type written this frame so its batch is flushed once at the end. A
        // HashSet gives no fixed flush order.
        Set<RenderType> order = new HashSet<>();
        for (Gear5Network19538.State performance : STATES.values()) {
            // FormScene127.enter runs for every performer that resolves to a living entity,
            // including those the next check skips.
            if (!(level.m_6815_(performance.actor()) instanceof LivingEntity performer)) continue;
            FormScene127.enter(performer);
            // only running moves within 192 blocks, at most 16 per frame
            if (state(performer) == null || performer.m_20182_().m_82557_(camera) > 192 * 192 || limit-- <= 0) continue;
            // The age includes the partial tick, so effects move smoothly between ticks.
            double age = time + event.getPartialTick() - performance.start();
            NikaArms150.context(performance.move(), age);
            Vec3 source = performer.m_20318_(event.getPartialTick());
            Vec3 target = performance.aim();
            Vec3 anchor = performance.base();
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            // Shifting by minus the camera position makes the world coordinates passed to the
            // helpers below camera-relative.
            pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            if (performance.move() == 29) {
                // Undoes the shift, so CymbalRenderer gets the unshifted pose and handles the
                // camera position it is passed.
                pose.m_85837_(camera.f_82479_, camera.f_82480_, camera.f_82481_);
                // Before release (a negative release value), the charge passed is min(40, age) and
                // the time since release is -1. After release, with release 25 and age 31, it
                // passes 25 and 6.
                order.add(CymbalRenderer.render(performer, cymbalTarget(performer, target), target, camera,
                        event.getPartialTick(), (float) age,
                        (float) (performance.release() < 0 ? Math.min(40.0, age) : performance.release()),
                        performance.release() < 0 ? -1F : (float) (age - performance.release()),
                        pose, buffer));
                pose.m_85849_();
                continue;
            }
            // storm cloud over the base, a bolt from it, then a ring of strikes at the target
            if (performance.move() == 26) {
                // The cloud sits above the base point by NikaScene135.jump(16.0) and is drawn only
                // until age 42.
                Vec3 cloudAt = anchor.m_82520_(0.0, NikaScene135.jump(16.0), 0.0);
                if (age < 42.0) StormCloud19539.render(pose, buffer, cloudAt, age);
                // Before age 36, the direction is (look z, 0.35, -look x) normalised: sideways to
                // the performer's look, tilted up. After that, it points from a spot jump(13.2)
                // above the base toward the target.
                bolt(pose, buffer, Gear5Scene19538.point(26, age, source, anchor, target, 0),
                        age < 36.0
                                ? new Vec3(performer.m_20154_().f_82481_, 0.35, -performer.m_20154_().f_82479_).m_82541_()
                                : target.m_82546_(anchor.m_82520_(0.0, NikaScene135.jump(13.2), 0.0)).m_82541_(), age);
                // From age 50 up to 63, five strikes drop from 12 above the target at radius 7,
                // spaced 2.4 radians apart. For example, strike 1 starts about 4.7 off in x and
                // -5.2 off in z.
                if (age >= 50.0 && age < 63.0) for (int angel = 0; angel < 5; angel++)
                    box(pose, buffer, target.m_82520_(Math.sin(angel * 2.4) * 7.0, 12.0,
                            Math.cos(angel * 2.4) * 7.0), target, 0.35, 0xffb7eaff, false);
                pose.m_85849_();
                continue;
            }
            if (performance.move() == 30) {
                BajrangClient19542.render(pose, buffer, age,
                        source, anchor, target);
                // The Bajrang layers join the flush list, so their batches are ended with the
                // rest.
                order.add(RenderType.m_110458_(BajrangClient19542.ARM));
                order.add(RenderType.m_110473_(BajrangClient19542.FIST));
                pose.m_85849_();
                continue;
            }
            // stretched arms with a fist (or gatling) at each strike point
            int hands = performance.move() == 24 ? 8
                    : performance.move() == 22 ? 2 : 1;
            // Move 24 draws eight arms, move 22 two and every other move one. Even and odd arm
            // indices start from opposite sides (-1 and +1) in Gear5Scene19538.hand.
            for (int arm = 0; arm < hands; arm++) {
                Vec3 b = Gear5Scene19538.point(performance.move(), age, source, anchor, target, arm);
                Vec3 a = Gear5Scene19538.hand(source, target, arm % 2 == 0 ? -1 : 1);
                float fistScale = Gear5Scene19538.fistScale(performance.move(), age);
                Vec3 direction = target.m_82546_(b).m_82541_();
                // If the strike point sits on the target, the normalised difference has no length,
                // so the fist faces along the line from the arm's start instead.
                if (direction.m_82556_() < 0.01) direction = target.m_82546_(a).m_82541_();
                // Gatling arms use scale 1.4 and the others 0.42. The white colour leaves the skin
                // texture untinted.
                box(pose, buffer, a, b, performance.move() == 24 ? 1.4 : 0.42, 0xffffffff, true);
                if (performance.move() == 24)
                    GigantGatling19546.draw(pose, buffer, b, direction);
                else hand(pose, buffer, b, direction, fistScale);
            }
            pose.m_85849_();
        }
        // These layers are always flushed, whether or not anything was drawn into them this frame.
        order.add(RenderType.m_110458_(SKIN));
        order.add(RenderType.m_110458_(WHITE));
        order.add(RenderType.m_110473_(WHITE));
        order.add(RenderType.m_110473_(FIST));
        order.add(RenderType.m_110473_(new ResourceLocation("demoniclegends", "textures/entity/storm_cloud19539.png")));
        order.add(RenderType.m_110473_(new ResourceLocation("demoniclegends", "gear419529/steam.png")));
        for (RenderType layer : order) buffer.m_109912_(layer);
        FormScene127.clear();
    }

    @SubscribeEvent
    public static void melee(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // no vanilla attack or swing while a move runs
        if (event.isAttack() && player != null && (state(player) != null || ExpansionClient.action(player) == 2)) {
            // Cancelling alone leaves the swing animation, so the swing is turned off as well.
            event.setCanceled(true); event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Hides the first-person hand while the local player's own move runs.
        if (mc.f_91074_ != null && state(mc.f_91074_) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing HIDDEN turns any pending restore() into a no-op. With world set to null, the
        // next level always counts as new.
        STATES.clear(); HIDDEN.clear(); world = null;
    }

    private Gear5Client19538() {}

    // the running state, for other client code
    public static Gear5Network19538.State nativeState127(LivingEntity player) { return state(player); }
}
