/*
 * Tracks and draws players' gear forms on the client. Incoming network states are checked in
 * state() and stored per entity id together with the game time they arrived. They are dropped when
 * the level changes, on logout, or in tick() once 100 ticks pass without a refresh. The player and
 * hand render handlers read the current state through get(), build a rig context, sample a frame
 * of posed bones and draw its cubes as quads, cancelling the normal render. Each player's form
 * number is mirrored into persistent data under "AsaGear4Form19529", and attack presses made while
 * in a form in battle mode become Punch packets.
 */
package com.obtevan.demoniclegends.gear419529.client;

import com.obtevan.demoniclegends.gear419529.Gear4Moves19529;
import com.obtevan.demoniclegends.gear419529.Gear4Network19529;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.update19852.client.GearEye112;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.procedures.OverlayBattleModeProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class Gear4Client19529 {
    /**
     * Keyed by entity id, each Entry pairs the last accepted state with the level game time at
     * which it was received; state() keeps it at no more than 128 keys.
     */
    private static final Map<Integer, Entry> STATES = new HashMap<>();
    /**
     * Held only for identity comparison against the client's current level; when they differ,
     * state() and tick() clear STATES first so ids from another level are never reused.
     */
    private static Object world;

    public static void state(Gear4Network19529.State state) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Drops the packet when no level is loaded, the form is outside 0..2, yaw or pitch is NaN
        // or infinite, or a nonzero move id has no registered move; move 0 always passes as "no
        // move".
        if (minecraft.f_91073_ == null || state.form() < 0 || state.form() > 2 || !Float.isFinite(state.yaw())
                || !Float.isFinite(state.pitch())
                || state.move() != 0 && Gear4Moves19529.byId(state.move()) == null) {
            return;
        }
        if (world != minecraft.f_91073_) {
            STATES.clear();
            world = minecraft.f_91073_;
        }
        // Cap the number of tracked entities; known ones may still be updated.
        if (STATES.size() >= 128 && !STATES.containsKey(state.entity())) {
            return;
        }
        // Form 0 removes the entry instead of storing it, but at the cap an unknown entity's
        // form-0 packet has already returned above, which is harmless since it has no entry.
        if (state.form() == 0) {
            STATES.remove(state.entity());
        } else {
            // Every accepted update replaces the entry and stamps a fresh received time,
            // restarting the 100-tick expiry.
            STATES.put(state.entity(), new Entry(state, minecraft.f_91073_.m_46467_()));
        }
        // The persistent copy is written only when the id resolves to a loaded Player, and m_6210_
        // runs only if the stored form actually changed.
        if (minecraft.f_91073_.m_6815_(state.entity()) instanceof Player player) {
            int old = player.getPersistentData().m_128451_("AsaGear4Form19529");
            player.getPersistentData().m_128405_("AsaGear4Form19529", state.form());
            if (old != state.form()) {
                player.m_6210_();
            }
        }
    }

    // States older than 100 ticks count as expired.
    public static Gear4Network19529.State get(Player player) {
        Entry state = STATES.get(player.m_19879_());
        // Compares against the player's own level time: received at 500, the state is returned up
        // to time 600 and null from 601 on.
        return state != null && player.m_9236_().m_46467_() - state.received() <= 100L ? state.state() : null;
    }

    public static int form(Entity entity) {
        // Returns 0 for non-players and for missing or expired states.
        return entity instanceof Player player && get(player) != null ? get(player).form() : 0;
    }

    private static Gear4Rig19529.Context context(Player player, Gear4Network19529.State state,
            float partial, boolean arm) {
        // Ticks since the move started, including the partial tick: start 1000, game time 1010 and
        // partial 0.5 give 10.5.
        double time = state.move() == 0 ? 0.0 : player.m_9236_().m_46467_() + partial - state.start();
        Gear4Moves19529.Move move = Gear4Moves19529.byId(state.move());
        // The rig only sees the move while time lies in [0, length); before its start or after it
        // ends it gets 0, so a finished move falls back to idle even though the stored state still
        // names it.
        int move2 = move != null && time >= 0.0 && time < move.length() ? state.move() : 0;
        // Velocity measure times 4, capped at 1.2: 0.1 gives 0.4, 0.5 gives 1.2.
        double speed = Math.min(1.2, player.m_20184_().m_165924_() * 4.0);
        // Time is also passed in seconds as (tick count + partial) / 20; pitch comes from the
        // player when no move is playing, or for the local player during moves 102, 107 and 203,
        // and from the packet otherwise.
        return new Gear4Rig19529.Context(state.form(), move2, time, (player.f_19797_ + partial) / 20.0, speed,
                move2 == 0 ? player.m_146909_()
                        : player == Minecraft.m_91087_().f_91074_
                                && (move2 == 102 || move2 == 107 || move2 == 203)
                        ? player.m_146909_() : state.pitch(),
                0.0, player.m_20096_(), player.m_6144_(), player.m_20142_(), state.flying(), arm);
    }

    private static void draw(Player player, Gear4Network19529.State state, float partial,
            PoseStack pose, MultiBufferSource source, int light, boolean arm) {
        Gear4Rig19529.Context context = context(player, state, partial, arm);
        Gear4Rig19529.Frame frame = Gear4Rig19529.get(state.form()).sample(context);
        // Form 1 uses the "boundman" textures and any other form, which after state()'s check can
        // only be 2, uses "snakeman"; the _base texture feeds the skin pass and the other feeds
        // the form pass.
        renderFrame(frame,
                new ResourceLocation("demoniclegends", "gear419529/"
                        + (state.form() == 1 ? "boundman" : "snakeman") + "_base.png"),
                new ResourceLocation("demoniclegends", "gear419529/"
                        + (state.form() == 1 ? "boundman" : "snakeman") + ".png"),
                pose, source, light, arm, context.life());
        // The eye render reuses the same sampled frame and pose, so it follows the body's bones.
        GearEye112.render(player, frame, pose, source, light, arm);
    }

    public static void renderFrame(Gear4Rig19529.Frame frame, ResourceLocation base,
            ResourceLocation cover, PoseStack pose, MultiBufferSource source, int light, boolean arm) {
        // With age 0 the cosine is 1, so detail textures sit at a fixed offset of 0.5.
        renderFrame(frame, base, cover, pose, source, light, arm, 0.0);
    }

    public static void renderFrame(Gear4Rig19529.Frame frame, ResourceLocation base,
            ResourceLocation cover, PoseStack pose, MultiBufferSource source, int light,
            boolean arm, double age) {
        // Offset = 0.5 * |cos(age * 10 degrees)|, which stays in 0..0.5 and repeats every 18 age
        // units; age 9 gives 0.
        float effect = (float) (0.5 * Math.abs(Math.cos(Math.toRadians(age * 10.0))));
        // One pass per material, each with its own buffer; a bone whose material is none of these
        // four is never drawn.
        for (String material : new String[] { "skin", "form", "effect", "scarf" }) {
            boolean detail = material.equals("effect") || material.equals("scarf");
            // Scarf draws with the hagoromo texture, effect with steam, skin with base and form
            // with cover.
            VertexConsumer consumer = source.m_6299_(RenderType.m_110473_(
                    material.equals("scarf") ? new ResourceLocation("demoniclegends",
                            "gear419529/hagoromo19540.png")
                            : detail ? new ResourceLocation("demoniclegends", "gear419529/steam.png")
                            : material.equals("skin") ? base : cover));
            for (int index = 0; index < frame.bones().size(); index++) {
                Gear4Rig19529.Bone bone = frame.bones().get(index);
                // Skips bones hidden in the frame and, in arm mode, every bone whose name lacks
                // "Arm".
                if (!frame.visible()[index] || !bone.material().equals(material)
                        || arm && !bone.name().contains("Arm")) {
                    continue;
                }
                Matrix4f matrix = new Matrix4f(frame.matrices()[index]);
                for (Gear4Rig19529.Cube cube : bone.cubes()) {
                    Vector3f[] corners = new Vector3f[8];
                    for (int corner = 0; corner < 8; corner++) {
                        float[] point = cube.corners()[corner];
                        // Corners are moved into pose space by the bone matrix here; the pose
                        // matrix itself is applied per vertex below.
                        corners[corner] = matrix.transformPosition(
                                new Vector3f(point[0], point[1], point[2]));
                    }
                    for (int face = 0; face < 6; face++) {
                        int[] vertices = Gear4Rig19529.FACES[face];
                        // The normal is the cross product of two edges from vertex 0, so its
                        // direction follows the winding order in FACES.
                        Vector3f normal = new Vector3f(corners[vertices[1]]).sub(corners[vertices[0]])
                                .cross(new Vector3f(corners[vertices[2]]).sub(corners[vertices[0]]));
                        // Skip degenerate faces.
                        if (normal.lengthSquared() < 1.0e-12) {
                            continue;
                        }
                        normal.normalize();
                        float[] uv = cube.uv()[face];
                        PoseStack.Pose last = pose.m_85850_();
                        for (int corner = 0; corner < 4; corner++) {
                            Vector3f point = corners[vertices[corner]];
                            // With uv = {u0, v0, u1, v1}, corners 0..3 get (u0,v0), (u1,v0),
                            // (u1,v1), (u0,v1).
                            float u = corner == 1 || corner == 2 ? uv[2] : uv[0];
                            float v = corner >= 2 ? uv[3] : uv[1];
                            if (detail) {
                                // Detail textures are shrunk to a quarter and shifted: u 0.8 with
                                // offset 0.3 becomes 0.5.
                                u = u * 0.25F + effect;
                                v = v * 0.25F + effect;
                            }
                            // Each vertex is opaque white with the event's packed light, and its
                            // normal is transformed by the pose's normal matrix.
                            consumer.m_252986_(last.m_252922_(), point.x, point.y, point.z)
                                    .m_6122_(255, 255, 255, 255).m_7421_(u, v)
                                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                                    .m_252939_(last.m_252943_(), normal.x, normal.y, normal.z)
                                    .m_5752_();
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_()
                || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Gear4Network19529.State state = get(player);
        if (state == null || state.form() == 0) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        // Push and pop sit in try/finally so the stack stays balanced even if drawing throws.
        pose.m_85836_();
        try {
            pose.m_85837_(0.0, -1.6, -1.0);
            // The negative X scale mirrors the model.
            pose.m_85841_(-0.6F, 0.6F, 0.6F);
            draw(player, state, event.getPartialTick(), pose, event.getMultiBufferSource(),
                    event.getPackedLight(), true);
        } finally {
            pose.m_85849_();
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void punch(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Fires only when f_91080_ is null, a local player exists, it holds a live form and battle
        // mode is on.
        if (event.isAttack() && minecraft.f_91080_ == null && minecraft.f_91074_ != null
                && form(minecraft.f_91074_) != 0
                && OverlayBattleModeProcedure.execute(minecraft.f_91074_)) {
            Gear4Network19529.CHANNEL.sendToServer(new Gear4Network19529.Punch());
            // Cancelling the event and the swing sends the Punch packet in place of the normal
            // attack and arm swing.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Acts only in the END phase; the level check runs even when no level is loaded, so
        // leaving one empties STATES.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != world) {
            STATES.clear();
            world = minecraft.f_91073_;
        }
        if (minecraft.f_91073_ == null) return;
        STATES.entrySet().removeIf(entry -> {
            // Uses the same 100-tick bound as get(), so an entry get() would still return is never
            // pruned here.
            if (minecraft.f_91073_.m_46467_() - entry.getValue().received() <= 100L) return false;
            // Expired players still loaded get their persistent form reset to 0, so the form does
            // not linger once updates stop; unloaded ids are simply removed.
            if (minecraft.f_91073_.m_6815_(entry.getKey()) instanceof Player player) {
                player.getPersistentData().m_128405_("AsaGear4Form19529", 0);
                player.m_6210_();
            }
            return true;
        });
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        STATES.clear();
        // Resetting world makes the next level count as new on its first check.
        world = null;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(RenderPlayerEvent.Pre event) {
        if (FormState127.nika(event.getEntity())) return;
        Player player = event.getEntity();
        Gear4Network19529.State state = get(player);
        if (state == null || state.form() == 0 || player.m_5833_() || player.m_20145_()) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        try {
            // Uses the stored move id, not the move's time window, so the packet yaw holds until a
            // new state arrives; the local player keeps its own yaw during moves 102, 107 and 203.
            float yaw = state.move() != 0
                    && (player != Minecraft.m_91087_().f_91074_
                    || state.move() != 102 && state.move() != 107 && state.move() != 203)
                    ? state.yaw() : player.m_146908_();
            pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(-yaw)));
            // Negating Z flips the model to face along the rotated yaw.
            pose.m_85841_(1.0F, 1.0F, -1.0F);
            draw(player, state, event.getPartialTick(), pose, event.getMultiBufferSource(),
                    event.getPackedLight(), false);
        } finally {
            pose.m_85849_();
        }
        event.setCanceled(true);
    }

    private record Entry(Gear4Network19529.State state, long received) {
    }
}
