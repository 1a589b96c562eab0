/*
 * Draws client-side substitute entities ("rigs") in place of players who are in a fruit form. Form
 * states arrive through accept and wait in PENDING until flush finds the matching player entity in
 * the client level. rig builds or rebuilds a cached entity in MODELS whenever the form kind or
 * possessed type changes. renderPlayer copies the player's pose onto that entity and hands it to
 * the entity renderer. The tick handler drives per-form animations and switches the local camera
 * to a third-person back view for big forms, restoring the earlier camera when the form ends or on
 * logout.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FruitFormClient {
    /**
     * States received before their player entity is loaded on this client, keyed by player UUID; a
     * newer state for the same player replaces the queued one.
     */
    private static final Map<java.util.UUID, FruitForms.State> PENDING = new HashMap<>();
    /**
     * One cached render entity per player UUID, reused by rig until it no longer matches the
     * player's current state.
     */
    private static final Map<java.util.UUID, net.minecraft.world.entity.LivingEntity> MODELS = new HashMap<>();
    /**
     * True only while renderPlayer is drawing a rig; renderPlayer returns at once while it is set,
     * which stops it from running inside its own nested render call.
     */
    private static boolean rendering;
    /**
     * Camera type in use when the local player's current form began, restored when the form ends
     * or on logout.
     */
    private static net.minecraft.client.CameraType previousCamera;
    /**
     * UUID of the player whose form last captured previousCamera; a different UUID captures the
     * camera again.
     */
    private static java.util.UUID localForm;
    /**
     * Whether the previous tick judged the local form big, so camera switches happen only on
     * transitions.
     */
    private static boolean large;

    public static boolean renderingPlayerModel() {
        return rendering;
    }

    /**
     * Returns true if any player in the entity's level is in possession form (kind 10) and that
     * form's render data names this entity's m_19879_ id as PossessedVictimId.
     */
    public static boolean possessedOriginal(net.minecraft.world.entity.Entity entity) {
        if (entity.m_9236_() == null) return false;
        for (net.minecraft.world.entity.player.Player player : entity.m_9236_().m_6907_()) {
            var state = FruitForms.state(player);
            if (state != null && state.kind() == 10
                    && state.render().m_128451_("PossessedVictimId") == entity.m_19879_()) return true;
        }
        return false;
    }

    /**
     * Queues the state and tries to apply it right away; if the level or player is not loaded yet,
     * it stays queued and a later tick's flush retries it.
     */
    public static void accept(FruitForms.State state) {
        PENDING.put(state.playerUUID(), state);
        flush();
    }

    /**
     * Applies each queued state whose player entity is present and carries the queued UUID, since
     * the numeric playerId alone could resolve to a different entity; entries that don't match
     * stay queued. Kind 0 drops the player's rig and animation caches, and any other kind
     * refreshes the rig's render snapshot.
     */
    private static void flush() {
        var minecraft = net.minecraft.client.Minecraft.m_91087_();
        // Without a client level nothing can be resolved, so the queue is left untouched.
        if (minecraft.f_91073_ == null) return;
        PENDING.entrySet().removeIf(entry -> {
            var entity = minecraft.f_91073_.m_6815_(entry.getValue().playerId());
            if (!(entity instanceof net.minecraft.world.entity.player.Player player)
                    || !player.m_20148_().equals(entry.getKey())) return false;
            var state = entry.getValue();
            FruitForms.apply(player, state);
            if (state.kind() == 0) {
                MODELS.remove(player.m_20148_());
                ImuPlayerAnimations.clear(player.m_20148_());
                LokiPlayerAnimations.clear(player.m_20148_());
                PossessedAnimations.clear(player.m_20148_());
            } else {
                var rig = rig(player);
                if (rig != null) FormSnapshot.apply(rig, state.render());
            }
            return true;
        });
    }

    /**
     * Returns the render entity for a player's form, or null when there is no form or the kind is
     * 0. A cached rig is reused only if it is in the same level, was built for the same kind and,
     * for kind 10, for the same PossessedType; otherwise a new one is made and tagged with those
     * values so the next call can check it.
     */
    public static net.minecraft.world.entity.LivingEntity rig(net.minecraft.world.entity.player.Player player) {
        var state = FruitForms.state(player);
        if (state == null || state.kind() == 0) return null;
        var rig = MODELS.get(player.m_20148_());
        if (rig == null || rig.m_9236_() != player.m_9236_()
                || rig.getPersistentData().m_128451_("RenderFormKind") != state.kind()
                || state.kind() == 10 && !rig.getPersistentData()
                .m_128461_("RenderPossessedType")
                .equals(state.render().m_128461_("PossessedType"))) {
            rig = null;
            // Possession first tries the registered entity type named by PossessedType; if that
            // yields no living entity and the victim is a player in this level, a RemotePlayer is
            // built from victim.m_36316_().
            if (state.kind() == 10) {
                var type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(
                        state.render().m_128461_("PossessedType")));
                var object = type == null ? null : type.m_20615_(player.m_9236_());
                if (object instanceof net.minecraft.world.entity.LivingEntity living) {
                    rig = living;
                } else {
                    var original = player.m_9236_()
                            .m_6815_(state.render().m_128451_("PossessedVictimId"));
                    if (original instanceof net.minecraft.world.entity.player.Player victim) {
                        rig = new net.minecraft.client.player.RemotePlayer(
                                (net.minecraft.client.multiplayer.ClientLevel) player.m_9236_(),
                                victim.m_36316_());
                    }
                }
            } else {
                // Kind 1 uses the ImuMod.IMU type, kind 2 the NIDHOGG legend type, and every other
                // kind is left to ZoanForms.createClient.
                rig = state.kind() == 1
                        ? ImuMod.IMU.get().m_20615_(player.m_9236_())
                        : state.kind() == 2
                        ? DemonicLegends.TYPES.get(Profile.NIDHOGG).get().m_20615_(player.m_9236_())
                        : ZoanForms.createClient(player.m_9236_(), state.kind());
            }
            // No entity could be created, so nothing is cached and the player is drawn normally.
            if (rig == null) return null;
            rig.getPersistentData().m_128405_("RenderFormKind", state.kind());
            rig.getPersistentData().m_128359_("RenderPossessedType",
                    state.render().m_128461_("PossessedType"));
            // Records the owner's numeric entity id on the rig; kind 9 also gets the RocksClothing
            // flag.
            rig.getPersistentData().m_128405_("ZoanOwner", player.m_19879_());
            if (state.kind() == 9) rig.getPersistentData()
                    .m_128379_("RocksClothing", true);
            // Gives the rig the id sent in the state, which find later matches against.
            rig.m_20234_(state.rigId());
            if (rig instanceof ImuEntity imu) imu.setAvatarOwner(player.m_19879_());
            if (rig instanceof LegendEntity legend) legend.setAvatarOwner(player.m_19879_());
            MODELS.put(player.m_20148_(), rig);
            FormSnapshot.apply(rig, state.render());
        }
        // Runs on every call, cached or new, so the rig's f_19797_ counter and position follow the
        // player.
        rig.f_19797_ = player.f_19797_;
        rig.m_146884_(player.m_20182_());
        return rig;
    }

    /**
     * Resolves an id assigned in rig back to its cached entity by scanning every rig for the same
     * level and id; returns null if none matches.
     */
    public static net.minecraft.world.entity.Entity find(net.minecraft.world.level.Level level, int id) {
        for (var rig : MODELS.values())
            if (rig.m_9236_() == level && rig.m_19879_() == id) return rig;
        return null;
    }

    /**
     * Runs at highest priority and cancels the normal player render whenever a rig is drawn
     * instead.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void renderPlayer(net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
        if (rendering) return;
        var player = event.getEntity();
        // Players for which m_20145_() is true are not drawn at all, before any form check.
        if (player.m_20145_()) {
            event.setCanceled(true);
            return;
        }
        // Kind 9 keeps the ordinary player model.
        if (FruitForms.state(player) != null
                && FruitForms.state(player).kind() == 9) return;
        var rig = rig(player);
        if (rig == null) return;
        event.setCanceled(true);
        // Copies the player's rotation and movement fields onto the rig so it faces and moves as
        // the player does.
        rig.m_146922_(player.m_146908_());
        rig.f_20883_ = player.f_20883_;
        rig.f_20884_ = player.f_20884_;
        rig.m_5616_(player.f_20885_);
        rig.f_20886_ = player.f_20886_;
        // The Nidhogg legend overrides those body and head angles with the player's m_146908_()
        // and f_19859_ values.
        if (rig instanceof LegendEntity legend
                && legend.profile() == com.obtevan.demoniclegends.Profile.NIDHOGG) {
            rig.f_20883_ = player.m_146908_();
            rig.f_20884_ = player.f_19859_;
            rig.m_5616_(player.m_146908_());
            rig.f_20886_ = player.f_19859_;
        }
        rig.m_146926_(player.m_146909_());
        rig.f_19860_ = player.f_19860_;
        rig.m_6858_(player.m_20142_());
        rig.m_6853_(player.m_20096_());
        rig.f_20916_ = player.f_20916_;
        rig.f_20919_ = player.f_20919_;
        rig.f_267362_.m_267566_(player.f_267362_.m_267731_(), 1);
        if (FruitForms.state(player).kind() == 10)
            PossessedAnimations.prepare(player, rig);
        if (rig instanceof ImuEntity imu) ImuPlayerAnimations.prepare(player, imu);
        // A Loki legend in action 0 also takes the player's main-hand and off-hand items and four
        // more player fields.
        if (rig instanceof LegendEntity legend && legend.profile()
                == com.obtevan.demoniclegends.Profile.LOKI && legend.action() == 0) {
            LokiPlayerAnimations.prepare(player, legend);
            legend.m_8061_(
                    net.minecraft.world.entity.EquipmentSlot.MAINHAND, player.m_21205_());
            legend.m_8061_(
                    net.minecraft.world.entity.EquipmentSlot.OFFHAND, player.m_21206_());
            legend.f_20911_ = player.f_20911_;
            legend.f_20913_ = player.f_20913_;
            legend.f_20920_ = player.f_20920_;
            legend.f_20921_ = player.f_20921_;
        }
        // While the flag is set, a RenderPlayerEvent fired for a rig that is itself a player, such
        // as a possessed RemotePlayer, returns at once; finally clears it even if the renderer
        // throws.
        rendering = true;
        try {
            net.minecraft.client.Minecraft.m_91087_().m_91290_().m_114382_(rig)
                    .m_7392_(rig, player.m_146908_(), event.getPartialTick(),
                            event.getPoseStack(), event.getMultiBufferSource(),
                            event.getPackedLight());
        } finally {
            rendering = false;
        }
    }

    /**
     * Moves the camera back for form players unless the camera type's m_90612_() is true. The
     * distance is state.camera(), or 128 times the Nidhogg scale for kind 2, minus 4 and floored
     * at 0, then passed through m_90566_ and negated; kind 2 also raises the camera by 24 times
     * the scale. For example, a camera value of 10 requests 6.
     */
    @SubscribeEvent
    public static void camera(
            net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles event) {
        var minecraft = net.minecraft.client.Minecraft.m_91087_();
        var state = FruitForms.state(event.getCamera().m_90592_());
        if (state == null || minecraft.f_91066_.m_92176_().m_90612_()) return;
        event.getCamera().m_90568_(
                -event.getCamera().m_90566_(Math.max(
                        0,
                        (state.kind() == 2 ? 128.0
                                * NidhoggScaling.scale((LegendEntity) rig((net.minecraft.world.entity.player
                                        .Player) event.getCamera()
                                        .m_90592_())) : state.camera()) - 4)),
                state.kind() == 2 ? 24.0
                        * NidhoggScaling.scale((LegendEntity) rig((net.minecraft.world.entity.player
                                .Player) event.getCamera().m_90592_())) : 0,
                0);
    }

    /**
     * In kind 2 form outside that camera mode, clamps the field of view to 105..115, so 70 becomes
     * 105 and 130 becomes 115.
     */
    @SubscribeEvent
    public static void fov(net.minecraftforge.client.event.ViewportEvent.ComputeFov event) {
        var minecraft = net.minecraft.client.Minecraft.m_91087_();
        var state = FruitForms.state(event.getCamera().m_90592_());
        if (state != null && state.kind() == 2
                && !minecraft.f_91066_.m_92176_().m_90612_())
            event.setFOV(Math.max(105, Math.min(115, event.getFOV())));
    }

    /**
     * Hides the first-person hands in every form except kind 9.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hands(net.minecraftforge.client.event.RenderHandEvent event) {
        var state = FruitForms.state(net.minecraft.client.Minecraft.m_91087_().f_91074_);
        if (state != null && state.kind() != 9) event.setCanceled(true);
    }

    /**
     * At the end of each client tick, retries queued states, drives animations for every player in
     * kinds 1, 8 and 10, then manages the local camera.
     */
    @SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        flush();
        var minecraft = net.minecraft.client.Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            for (var player : minecraft.f_91073_.m_6907_()) {
                var state = FruitForms.state(player);
                // && binds tighter than ||, so this skips null states and every kind other than 1,
                // 8 and 10.
                if (state == null || state.kind() != 1
                        && state.kind() != 8
                        && state.kind() != 10) continue;
                var rig = rig(player);
                if (state.kind() == 10 && rig != null)
                    PossessedAnimations.prepare(player, rig);
                // Any LegendEntity rig reaching this point goes to the Loki animations, whatever
                // its profile.
                if (rig instanceof ImuEntity imu) ImuPlayerAnimations.prepare(player, imu);
                else if (rig instanceof LegendEntity legend)
                    LokiPlayerAnimations.prepare(player, legend);
            }
        }
        var local = minecraft.f_91074_ == null ? null : FruitForms.state(minecraft.f_91074_);
        // No local form: restore any saved camera and reset the tracking fields.
        if (local == null) {
            if (previousCamera != null)
                minecraft.f_91066_.m_92157_(previousCamera);
            previousCamera = null;
            localForm = null;
            large = false;
            return;
        }
        // Kind 2 or a height above 6 counts as big; a form of height 7 switches to the
        // third-person back view on the tick it becomes big.
        boolean big = local.kind() == 2 || local.height() > 6;
        if (localForm == null || !localForm.equals(local.playerUUID())) {
            localForm = local.playerUUID();
            previousCamera = minecraft.f_91066_.m_92176_();
        }
        // Switching only on transitions leaves the player free to change the camera by hand while
        // staying in one form.
        if (big && !large)
            minecraft.f_91066_.m_92157_(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
        else if (!big && large && previousCamera != null)
            minecraft.f_91066_.m_92157_(previousCamera);
        large = big;
    }

    /**
     * Drops the queue, every cached rig and all animation caches, applies a kind 0 state built
     * from fixed values to the player who is logging out, and restores the saved camera.
     */
    @SubscribeEvent
    public static void logout(
            net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        PENDING.clear();
        for (var uuid : MODELS.keySet()) {
            LokiPlayerAnimations.clear(uuid);
            PossessedAnimations.clear(uuid);
        }
        MODELS.clear();
        ImuPlayerAnimations.clear();
        if (event.getPlayer() != null)
            FruitForms.apply(event.getPlayer(), new FruitForms.State(
                    event.getPlayer().m_19879_(), event.getPlayer().m_20148_(), 0,
                    -1, 0.6F, 1.8F, 1.62F, 4));
        var minecraft = net.minecraft.client.Minecraft.m_91087_();
        if (previousCamera != null)
            minecraft.f_91066_.m_92157_(previousCamera);
        previousCamera = null;
        localForm = null;
        large = false;
    }
}
