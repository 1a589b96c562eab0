/*
 * Keeps a client-side cache of expansion states received from the network, keyed by entity UUID.
 * It uses that cache to mirror synced combat keys into entity persistent data, to draw Wi-Fi
 * lightning and cymbal effects, and to show cooldown and charge text on the HUD. accept filters
 * and stores incoming states, tick prunes expired ones and reapplies the rest, and render draws
 * the nearest active casters. Every entry point calls current() first, which wipes the cache, the
 * sockets and the cymbal renderer whenever the client level object changes.
 */
package com.obtevan.demoniclegends.expansion.client;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.expansion.ExpansionGeometry;
import com.obtevan.demoniclegends.expansion.ExpansionNetwork;
import com.obtevan.demoniclegends.expansion.ExpansionPolicy;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.ships.ShipSlicerClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class ExpansionClient {

    /**
     * Insertion-ordered, so the first key is the oldest entry, which accept relies on for
     * eviction. Replacing a value for an existing UUID keeps that entry's original position.
     */
    private static final Map<UUID, ExpansionNetwork.State> STATES = new LinkedHashMap<>();
    private static final RenderType SOLID =
            RenderType.m_110473_(new ResourceLocation("demoniclegends", "textures/expansion/solid.png"));
    /**
     * Each face lists four corner indices; within an index, bit 0 picks +x, bit 1 picks +y and bit
     * 2 picks +z, as decoded in cube.
     */
    private static final int[][] FACES = new int[][]{{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2},
            {1, 3, 7, 5}, {2, 6, 7, 3}, {0, 1, 5, 4}};
    /**
     * Brightness multiplier per face, indexed like FACES, giving fixed shading without any
     * lighting.
     */
    private static final float[] SHADE = new float[]{0.76f, 0.88f, 0.80f, 0.92f, 1f, 0.68f};
    /**
     * Last level seen by current(); it is compared by identity, so a new level object resets
     * everything even for the same dimension.
     */
    private static Object world;

    // Drops all cached client state whenever the client level changes.
    private static boolean current() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (world != level) {
            STATES.clear();
            ExpansionSockets.clear();
            CymbalRenderer.clear();
            world = level;
        }
        // Returns false when no level is loaded; callers return early on false and so never touch
        // a null level.
        return level != null;
    }

    public static void accept(ExpansionNetwork.State state) {
        // Rejects the state when no level is loaded, when it carries no data, or when its
        // dimension string differs from the client's current dimension id.
        if (!current() || state.data() == null || !Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().toString()
                .equals(state.data().m_128461_("dimension"))) return;
        // A single NaN or infinite position or aim value drops the whole state before it is cached
        // or applied.
        for (String key : new String[] { "x", "y", "z",
                "NewEraAimX178", "NewEraAimY178", "NewEraAimZ178" }) {
            if (!Double.isFinite(state.data().m_128459_(key))) return;
        }
        // Evict the oldest entry once the cache is full.
        if (!STATES.containsKey(state.uuid()) && STATES.size() >= 128)
            STATES.remove(STATES.keySet().iterator().next());
        // Example: with 128 UUIDs cached, a new one first removes the oldest, so the size stays at
        // 128; an update to an already cached UUID skips eviction.
        STATES.put(state.uuid(), state);
        // The state is applied to its entity right away, then handed on to the ship slicer.
        apply(state);
        ShipSlicerClient.accept(state);
    }

    /**
     * Resolves the entity by network id and returns it only if its UUID also matches, so a reused
     * id that now belongs to another entity gives null.
     */
    private static Entity entity(ExpansionNetwork.State state) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Entity entity = level == null ? null : level.m_6815_(state.id());
        return entity != null && entity.m_20148_().equals(state.uuid()) ? entity : null;
    }

    /**
     * For each key in ExpansionCombat.SYNC, removes the entity's own value and then writes the
     * state's value if the state has one. Keys the state lacks therefore end up absent on the
     * entity as well.
     */
    private static void apply(ExpansionNetwork.State state) {
        Entity e = entity(state); if (e == null) return;
        CompoundTag data = e.getPersistentData();
        for (String key : ExpansionCombat.SYNC) {
            data.m_128473_(key);
            Tag value = state.data().m_128423_(key); if (value != null) data.m_128365_(key, value.m_6426_());
        }
    }

    /**
     * Returns the active action code, or 0 when there is no matching state or the action's
     * lifetime has passed. Example: start 1000 and game time 1030 give an age of 30, so the action
     * is returned only if ExpansionPolicy.lifetime allows at least 30 ticks. A start tick in the
     * future gives a negative age and 0.
     */
    public static int action(Entity entity) {
        if (entity == null) return 0;
        ExpansionNetwork.State state = STATES.get(entity.m_20148_());
        if (state == null || state.id() != entity.m_19879_()) return 0;
        int action = state.data().m_128451_("NewEraCombatAction178");
        long age = entity.m_9236_().m_46467_() - state.data().m_128454_("NewEraCombatStart178");
        return age >= 0 && age <= ExpansionPolicy.lifetime(action) ? action : 0;
    }

    /**
     * Returns 1 (no squash) when there is no level, no matching state, or the squash end tick is
     * not after the current game time. Otherwise it passes ticks since squash start plus the
     * partial tick to ExpansionPolicy.squash; e.g. start 500, time 503 and partial .5 give 3.5.
     */
    public static float squash(Entity entity, float partial) {
        if (!current()) return 1f;
        ExpansionNetwork.State state = STATES.get(entity.m_20148_());
        if (state == null || state.id() != entity.m_19879_()
                || state.data().m_128454_("NewEraCymbalSquashEnd178") <= entity.m_9236_().m_46467_()) return 1f;
        return ExpansionPolicy.squash(entity.m_9236_().m_46467_()
                - state.data().m_128454_("NewEraCymbalSquash178") + partial);
    }

    /**
     * Falls back to 0 when the entity has no cached state or the stored yaw is not finite; unlike
     * squash, it does not check the entity id.
     */
    public static float squashYaw(Entity entity) {
        ExpansionNetwork.State state = STATES.get(entity.m_20148_());
        double yaw = state == null ? 0 : state.data().m_128459_("NewEraCymbalSquashYaw1781");
        return Double.isFinite(yaw) ? (float) yaw : 0f;
    }

    /**
     * Interpolates between the previous-tick position and the current one by the partial tick a;
     * e.g. old x 10, current x 12 and a .25 give 10.5.
     */
    static Vec3 pos(Entity e, float a) {
        return new Vec3(e.f_19854_ + (e.m_20185_() - e.f_19854_) * a, e.f_19855_ + (e.m_20186_() - e.f_19855_) * a,
                e.f_19856_ + (e.m_20189_() - e.f_19856_) * a);
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        // Works only once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END || !current()) return;
        long now = Minecraft.m_91087_().f_91073_.m_46467_();
        // A state is dropped only when its action is over (code 0, or started more than 100 ticks
        // ago) and every one of the squash end, seal, Wi-Fi ready and cymbal ready ticks is
        // already past. Example: an action started 150 ticks ago with Wi-Fi ready 40 ticks ahead
        // stays cached.
        STATES.values().removeIf(state -> (state.data().m_128451_("NewEraCombatAction178") == 0
                || now - state.data().m_128454_("NewEraCombatStart178") > 100)
                && Math.max(Math.max(state.data().m_128454_("NewEraCymbalSquashEnd178"),
                state.data().m_128454_("NewEraWifiSeal178")),
                Math.max(state.data().m_128454_("NewEraWifiReady178"),
                        state.data().m_128454_("NewEraCymbalReady178"))) < now);
        // Reapplies each remaining state every tick, so entities that were not loaded when accept
        // ran still receive the synced keys later.
        for (ExpansionNetwork.State s : STATES.values()) apply(s);
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Same reset as current(), with world set to null so that the next level seen counts as a
        // change.
        STATES.clear(); ExpansionSockets.clear(); CymbalRenderer.clear(); world = null;
    }

    @SubscribeEvent public static void hands(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Hides the first-person hands while the local player's action is 2 and no screen
        // (f_91080_) is open.
        if (mc.f_91080_ == null && action(mc.f_91074_) == 2) event.setCanceled(true);
    }

    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        // Socket collection begins at AFTER_CUTOUT_BLOCKS and is finished at AFTER_ENTITIES, so
        // each frame's finish pairs with an earlier begin.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            if (current()) ExpansionSockets.begin();
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || !current()) return;
        ExpansionSockets.finish();
        Minecraft mc = Minecraft.m_91087_(); Vec3 camera = event.getCamera().m_90583_();
        float partial = event.getPartialTick(); long now = mc.f_91073_.m_46467_();
        List<ExpansionNetwork.State> states = new ArrayList<>();
        for (ExpansionNetwork.State state : STATES.values()) {
            Entity caster = entity(state);
            // Keeps only casters with an active action within 128 blocks of the camera (16384 is
            // 128 squared).
            if (caster != null && action(caster) > 0
                    && caster.m_20182_().m_82557_(camera) < 16384) states.add(state);
        }
        // Nearest casters first; only the closest eight are drawn.
        states.sort(Comparator.comparingDouble(s -> entity(s).m_20182_().m_82557_(camera)));
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        PoseStack stack = event.getPoseStack(); boolean solid = false; Set<RenderType> cymbalTypes = new HashSet<>();
        // Loops over at most eight states. The entity lookups in the sort cannot return null,
        // because only states with a resolved caster were added above.
        for (int i = 0; i < Math.min(8, states.size()); i++) {
            ExpansionNetwork.State state = states.get(i); CompoundTag data = state.data();
            Entity caster = entity(state); float age = now - data.m_128454_("NewEraCombatStart178") + partial;
            // The target id is used only if that entity's UUID string matches the stored target
            // UUID; otherwise the stored aim point is used.
            Entity target = mc.f_91073_.m_6815_(data.m_128451_("NewEraCombatTarget178"));
            if (target != null && !target.m_20148_().toString().equals(data.m_128461_("NewEraCombatTargetUUID178")))
                target = null;
            // With a target, the aim point is its interpolated position raised by half its height.
            Vec3 aim = target == null ? new Vec3(data.m_128459_("NewEraAimX178"), data.m_128459_("NewEraAimY178"),
                    data.m_128459_("NewEraAimZ178")) : pos(target, partial).m_82520_(0, target.m_20206_() * .5, 0);
            // Aim points farther than 128 blocks from the camera are skipped.
            if (aim.m_82557_(camera) > 16384) continue;
            // Fetching the buffer sets solid, so SOLID is flushed at the end even if this caster
            // is skipped further down.
            VertexConsumer cut = buffers.m_6299_(SOLID); solid = true;
            // Action 1 draws Wi-Fi lightning from the hip to the aim point; any other active
            // action takes the cymbal path.
            if (action(caster) == 1) {
                Vec3 hip = ExpansionSockets.hip(caster, partial), to = aim.m_82546_(hip); float length = (float) to.m_82553_();
                // A hip-to-aim distance under .01 has no usable direction. The skip comes before
                // the pose push, so the stack stays balanced.
                if (length < .01) continue;
                // Builds an orthonormal frame: f points toward the aim, side is f crossed with
                // world up, and u is side crossed with f.
                Vec3 f = to.m_82541_(); Vec3 side = f.m_82537_(new Vec3(0,1,0)).m_82541_();
                // When f is nearly vertical the cross product collapses, its squared length falls
                // under .1, and the x axis is used instead.
                if (side.m_82556_() < .1) side = new Vec3(1,0,0); Vec3 r = side; Vec3 u = r.m_82537_(f).m_82541_();
                // Translates to the hip relative to the camera, so vertices are hip-local; local
                // is the camera in that same space, for the ribbons to face it.
                stack.m_85836_(); Vec3 off = hip.m_82546_(camera); stack.m_85837_(off.f_82479_, off.f_82480_, off.f_82481_);
                Matrix4f matrix = stack.m_85850_().m_252922_(); Vec3 local = camera.m_82546_(hip);
                // The seed differs per caster UUID and per start tick. The flag tells whether a
                // non-negative arrival tick is stored.
                ExpansionGeometry.wifi(state.uuid().getLeastSignificantBits()
                        ^ data.m_128454_("NewEraCombatStart178"), age, length,
                        data.m_128454_("NewEraWifiArrive178") >= 0, new Empty() {
                            // Converts segment endpoints given along (r, u, f) into hip-local
                            // vectors and draws them as a ribbon.
                            @Override public void lightning(float ar, float au, float af, float br, float bu, float bf, float w, float a) {
                                Vec3 A = r.m_82490_(ar).m_82549_(u.m_82490_(au)).m_82549_(f.m_82490_(af));
                                Vec3 B = r.m_82490_(br).m_82549_(u.m_82490_(bu)).m_82549_(f.m_82490_(bf));
                                ribbon(cut, matrix, A, B, local, w, a);
                            }
                        });
                stack.m_85849_();
            } else {
                long release = data.m_128454_("NewEraCymbalRelease1782");
                // Before release (a negative release tick), the charge is the running age and the
                // release time is -1; after release, the stored charge and the ticks since release
                // are passed.
                RenderType ty = CymbalRenderer.render(caster, target, aim, camera, partial, age,
                        release < 0 ? age : data.m_128451_("NewEraCymbalCharge1782"),
                        release < 0 ? -1 : now - release + partial, stack, buffers);
                // Collects the returned render types so each one is flushed exactly once after the
                // loop.
                cymbalTypes.add(ty);
            }
        }
        // Ends the batches so that everything is drawn during this stage.
        if (solid) buffers.m_109912_(SOLID);
        for (RenderType ty : cymbalTypes) buffers.m_109912_(ty);
    }

    /**
     * No-op Sink, so subclasses override only the callbacks they need.
     */
    public abstract static class Empty implements ExpansionGeometry.Sink {
        @Override public void box(float x, float y, float z, float sx, float sy, float sz, int r, int g, int b) {}
        @Override public void arm(float s, float w, float l, float side, float lift, float forward, float curl) {}
        @Override public void lightning(float ar, float au, float af, float br, float bu, float bf, float w, float a) {}
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float alpha, int r, int g, int b) {
        // Alpha is clamped to 0..1 and scaled to 0..255; UV, overlay, light and the upward normal
        // are the same fixed values for every vertex.
        out.m_252986_(matrix, x, y, z).m_6122_(r, g, b, (int) (255 * Math.max(0, Math.min(1, alpha))))
                .m_7421_(.5f, .5f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0, 1, 0).m_5752_();
    }

    public static void cube(VertexConsumer out, Matrix4f matrix, float x, float y, float z,
                            float ex, float ey, float ez, int r, int g, int b) {
        // Emits 24 vertices, four per face in FACES order. Each corner sits half an extent from
        // the centre, so ex, ey and ez are full sizes; e.g. key 5 (bits 1 and 4) gives (+ex/2,
        // -ey/2, +ez/2).
        for (int face = 0; face < 6; face++) for (int key : FACES[face]) {
            float ox = ((key & 1) == 0 ? -ex : ex) * .5f, oy = ((key & 2) == 0 ? -ey : ey) * .5f,
                    oz = ((key & 4) == 0 ? -ez : ez) * .5f;
            // Colour channels are scaled by the face's SHADE value; e.g. red 200 on face 5 becomes
            // 136.
            vertex(out, matrix, x + ox, y + oy, z + oz, 1, (int) (r * SHADE[face]), (int) (g * SHADE[face]), (int) (b * SHADE[face]));
        }
    }

    // Camera-facing strip drawn as three layered quads (dark outer glow to bright core).
    private static void ribbon(VertexConsumer out, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 camera, float width, float alpha) {
        // face points from the segment midpoint toward the camera. side is perpendicular to both
        // the segment and face and carries the width, so the strip faces the viewer.
        Vec3 face = camera.m_82546_(a.m_82549_(b).m_82490_(.5)).m_82541_();
        Vec3 side = b.m_82546_(a).m_82537_(face).m_82541_();
        // Falls back to the x axis when the segment points at the camera and the cross product
        // collapses.
        if (side.m_82556_() < .1) side = new Vec3(1,0,0);
        for (int layer = 0; layer < 3; layer++) {
            // Half widths per layer are width times 1.3, .75 and .175; e.g. a width of .2 gives
            // .26, .15 and .035.
            Vec3 off = side.m_82490_(width * (layer == 0 ? 2.6 : layer == 1 ? 1.5 : .35) * .5);
            // Each layer sits .004 further toward the camera, so the narrower layers draw over the
            // wider ones.
            Vec3 depth = face.m_82490_(layer * .004);
            for (Vec3 p : new Vec3[] {a.m_82546_(off).m_82549_(depth), b.m_82546_(off).m_82549_(depth),
                    b.m_82549_(off).m_82549_(depth), a.m_82549_(off).m_82549_(depth)})
                vertex(out, matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, alpha,
                        layer == 0 ? 7 : 255, layer == 0 ? 0 : layer == 1 ? 8 : 111,
                        layer == 0 ? 10 : layer == 1 ? 35 : 130);
        }
    }

    @SubscribeEvent public static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_(); LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91080_ != null || !current()) return;
        long now = mc.f_91073_.m_46467_();
        MinepieceModVariables.PlayerVariables vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (vars == null) return;
        // Picks which ready-tick key to show. Wi-Fi applies when devil abilities are off with
        // skill 2 and selection 11, the cymbal when they are on with selection 29 and
        // StandaloneGears.five passes, and an empty string means no cooldown line.
        String ready = !vars.UseDevilAbilities && vars.PlayerSkill1 == 2 && (int) vars.PlayerSelectNumber == 11
                ? "NewEraWifiReady178" : vars.UseDevilAbilities && (int) vars.PlayerSelectNumber == 29
                && StandaloneGears.five(player)
                ? "NewEraCymbalReady178" : "";
        String ready_name = ready.equals("NewEraWifiReady178") ? "Wi-Fi Haki" : ready.isEmpty() ? "" : "Dawn Cymbal";
        long seal = player.getPersistentData().m_128454_("NewEraWifiSeal178") - now;
        // Adding 19 before dividing by 20 rounds ticks up to whole seconds: 21 ticks shows 2s, and
        // 20 ticks shows 1s.
        if (seal > 0) event.getGuiGraphics().m_280056_(mc.f_91062_,
                "Transformations sealed: " + ((seal + 19) / 20) + "s", 10, 28, 0xFF535F, true);
        // While the local player's action is 2, a charge panel is shown instead of the cooldown
        // line.
        if (action(player) == 2) {
            CompoundTag data = player.getPersistentData();
            long release = data.m_128454_("NewEraCymbalRelease1782");
            // The charge age is ticks since start before release, and the stored charge after
            // release.
            float age = release < 0 ? now - data.m_128454_("NewEraCombatStart178") : data.m_128451_("NewEraCymbalCharge1782");
            float chargeRatio = ExpansionPolicy.charge(age); float damage = ExpansionPolicy.cymbalDamage(age);
            String text = "Dawn Cymbal: " + Math.round(damage) + " / 40 damage";
            // Right-aligns a panel at least 180 pixels wide, 10 pixels from the screen edge, but
            // never left of x 10.
            int width = 180, x = Math.max(10, mc.m_91268_().m_85445_() - Math.max(width, mc.f_91062_.m_92895_(text)) - 10);
            event.getGuiGraphics().m_280056_(mc.f_91062_, text, x, 12, 0xF1B83E, true);
            event.getGuiGraphics().m_280509_(x, 25, x + width, 33, 0xD918222F);
            // The fill width is the inner 178 pixels scaled by the charge ratio; e.g. a ratio of
            // .5 gives 89.
            event.getGuiGraphics().m_280509_(x + 1, 26, x + 1 + Math.round((width - 2) * chargeRatio), 32, 0xFFEDC078);
            event.getGuiGraphics().m_280056_(mc.f_91062_, release < 0 ? "Charge: 2s - release early to clap" : "Clap!", x, 37, 0xDDDADE, true);
        } else if (!ready.isEmpty()) {
            // Cooldown is clamped at 0, and 0 shows Ready in the highlight colour.
            long cooldown = Math.max(0, player.getPersistentData().m_128454_(ready) - now);
            String text = ready_name + ": " + (cooldown == 0 ? "Ready" : ((cooldown + 19) / 20) + "s");
            event.getGuiGraphics().m_280056_(mc.f_91062_, text,
                    Math.max(10, mc.m_91268_().m_85445_() - mc.f_91062_.m_92895_(text) - 10), 12,
                    cooldown == 0 ? 0xF1B83E : 0xDDDADE, true);
        }
    }

    /**
     * Only static members are used, so no instances are made.
     */
    private ExpansionClient() {}
}
