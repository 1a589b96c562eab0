package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.upgrade.LokiSkinRule;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FruitFormClient {
    /**
     * States whose player entity has not yet been found, keyed by player UUID. A later state for
     * the same UUID overwrites an earlier one.
     */
    private static final Map<UUID, FruitForms.State> PENDING = new HashMap<>();
    /**
     * Holds the State object last written onto each avatar. `rig` compares against it by identity,
     * so avatar data is rewritten only when a different State object arrives.
     */
    private static final Map<UUID, FruitForms.State> APPLIED = new HashMap();
    /**
     * The avatar each player is currently shown as. `find` searches only these, not the extra
     * cached avatars.
     */
    private static final Map<UUID, LivingEntity> MODELS = new HashMap();
    /**
     * Keeps up to three avatars per player, keyed by form. The maps are created in access order,
     * so switching back to a recently used form reuses its entity.
     */
    private static final Map<UUID, LinkedHashMap<String, LivingEntity>> CACHE = new HashMap<>();
    /**
     * True only while `renderPlayer` draws an avatar. A player render event fired inside that draw
     * is then passed through untouched.
     */
    private static boolean rendering;
    /**
     * Records whether the local form counted as big on the previous tick, so the camera is
     * switched only when that changes.
     */
    private static boolean large;
    /**
     * The camera type in use when the local player's form was first seen, restored when the form
     * ends or stops being big.
     */
    private static CameraType previousCamera;
    private static UUID localForm;

    public static boolean renderingPlayerModel() {
        return rendering;
    }
    /**
     * Returns true when any player in this entity's world is in kind 10 and that player's render
     * data names this entity's id under PossessedVictimId.
     */
    public static boolean possessedOriginal(final Entity entity) {
        if (entity.m_9236_() == null) return false;
        for (final Player player : (List<Player>) (List) entity.m_9236_().m_6907_()) {
            final FruitForms.State state = FruitForms.state(player);
            if (state != null && state.kind() == 10
                    && state.render().m_128451_("PossessedVictimId") == entity.m_19879_()) return true;
        }
        return false;
    }

    /**
     * Queues the state and tries to apply it at once. If the world or the player is not loaded
     * yet, the state stays queued and the client tick retries it.
     */
    public static void accept(final FruitForms.State state) {
        PENDING.put(state.playerUUID(), state);
        flush();
    }

    /**
     * Drops every cached avatar, the applied marker and all animation state for one player.
     */
    private static void forget(final UUID id) {
        MODELS.remove(id);
        CACHE.remove(id);
        APPLIED.remove(id);
        ImuPlayerAnimations.clear(id);
        LokiPlayerAnimations.clear(id);
        PossessedAnimations.clear(id);
    }

    private static void flush() {
        final var minecraft = Minecraft.m_91087_();
        // Without a loaded world no entity id can be resolved, so the whole queue is kept for a
        // later try.
        if (minecraft.f_91073_ == null) return;
        // Loops over a copy because matched entries are removed during the loop.
        for (final var state : new ArrayList<>(PENDING.values())) {
            // The entity id must resolve to a Player whose UUID matches the state, otherwise the
            // state stays queued. This guards against an id that now belongs to someone else.
            if (!(minecraft.f_91073_.m_6815_(state.playerId()) instanceof Player player) || !player.m_20148_().equals(state.playerUUID())) {
                continue;
            }
            // The two-argument remove deletes the entry only if it still holds this exact state.
            PENDING.remove(state.playerUUID(), state);
            FruitForms.apply(player, state);
            // Kind 0 throws away all avatar data for the player; any other kind builds or
            // refreshes the avatar right away.
            if (state.kind() == 0) forget(state.playerUUID()); else rig(player);
        }
    }

    /**
     * Returns the avatar for the player's state, or the casting state if there is none, and null
     * for no state or kind 0. The cache key is the kind plus a colon, with the possessed type
     * added for kind 10. For example, kind 10 with type "a:b" gives "10:a:b", and kind 2 gives
     * "2:".
     */
    public static LivingEntity rig(final Player player) {
        FruitForms.State state = FruitForms.state(player);
        if (state == null) state = FruitForms.casting(player);
        if (state == null || state.kind() == 0) return null;
        final UUID id = player.m_20148_();
        final String key = state.kind() + ":"
                + (state.kind() == 10 ? state.render().m_128461_("PossessedType") : "");
        var cache = CACHE.computeIfAbsent(id, u -> new LinkedHashMap<>(4, 0.75f, true));
        LivingEntity avatar = cache.get(key);
        final LivingEntity previous = MODELS.get(id);
        // A cached avatar from a different level than the player's cannot be reused, so the whole
        // cache is cleared and a new one is created.
        if (avatar != null && avatar.m_9236_() != player.m_9236_()) {
            cache.clear();
            avatar = null;
        }
        if (avatar == null) {
            if (state.kind() == 10) {
                final EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(
                        new ResourceLocation(state.render().m_128461_("PossessedType")));
                // Falls back to a copy of the victim player when the possessed type cannot be created
                // as a living entity.
                avatar = (type == null ? null : type.m_20615_(player.m_9236_())) instanceof LivingEntity l ? l
                        : player.m_9236_().m_6815_(state.render().m_128451_("PossessedVictimId")) instanceof Player p
                        ? new RemotePlayer((ClientLevel) player.m_9236_(), p.m_36316_()) : null;
            } else {
            // Kinds 1 and 11 use the IMU entity type, kind 2 uses the NIDHOGG legend type, and all
            // other kinds come from ZoanForms.createClient.
            avatar = switch (state.kind()) {
                case 1, 11 -> (LivingEntity) ((EntityType<?>) ImuMod.IMU.get()).m_20615_(player.m_9236_());
                case 2 -> (LivingEntity) ((EntityType<?>) DemonicLegends.TYPES.get(Profile.NIDHOGG).get())
                        .m_20615_(player.m_9236_());
                default -> ZoanForms.createClient(player.m_9236_(), state.kind());
            };
            }
            // When no entity could be created, nothing is cached and MODELS keeps its old entry.
            if (avatar == null) return null;
            cache.put(key, avatar);
            // access-ordered map: drop the least recently used avatars beyond three
            while (cache.size() > 3) cache.remove(cache.keySet().iterator().next());
        }
        // `rebuilt` is also true when switching to another cached avatar, because only object
        // identity is compared.
        final boolean rebuilt = previous != avatar;
        MODELS.put(id, avatar);
        // Rewrites the render data, owner id and snapshot only for a new avatar or a new State
        // object, not on every call.
        if (rebuilt || APPLIED.get(id) != state) {
            avatar.getPersistentData().m_128405_("RenderFormKind", state.kind());
            avatar.getPersistentData().m_128359_("RenderPossessedType", state.render().m_128461_("PossessedType"));
            avatar.getPersistentData().m_128405_("ZoanOwner", player.m_19879_());
            if (state.kind() == 9) avatar.getPersistentData().m_128379_("RocksClothing", true);
            avatar.m_20234_(state.rigId());
            if (avatar instanceof ImuEntity imu) {
                imu.setAvatarOwner(player.m_19879_());
            }
            if (avatar instanceof LegendEntity legend) legend.setAvatarOwner(player.m_19879_());
            APPLIED.put(id, state);
            FormSnapshot.apply(avatar, state.render());
            // NidhoggMorphClient hears about the change, with both the new and the previous
            // avatar, only when the avatar object itself changed.
            if (rebuilt) NidhoggMorphClient.created(player, avatar, previous);
        }
        // Tick count and position are copied on every call, so the avatar follows the player even
        // when its data was not rewritten.
        avatar.f_19797_ = player.f_19797_;
        avatar.m_146884_(player.m_20182_());
        // Kind 11 also gets its body and head rotation copied here; for the other kinds
        // `renderPlayer` copies rotation at draw time.
        if (state.kind() == 11) {
            avatar.m_146922_(player.m_146908_());
            avatar.m_146926_(player.m_146909_());
            avatar.f_20883_ = player.f_20883_;
            avatar.f_20884_ = player.f_20884_;
            avatar.m_5616_(player.f_20885_);
            avatar.f_20886_ = player.f_20886_;
        }
        return avatar;
    }

    /**
     * Searches the current avatars one by one for a match on level and id, and returns null when
     * none matches.
     */
    public static Entity find(final Level level, final int requestedId) {
        for (final LivingEntity avatar : MODELS.values()) {
            if (avatar.m_9236_() == level && avatar.m_19879_() == requestedId) return avatar;
        }
        return null;
    }

    /**
     * Runs at highest priority so it can cancel the normal player render before other listeners
     * draw anything.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void renderPlayer(final RenderPlayerEvent.Pre event) {
        if (rendering) return;
        final Player player = event.getEntity();
        // When m_20145_ is true, the render is cancelled and nothing at all is drawn for this
        // player.
        if (player.m_20145_()) {
            event.setCanceled(true);
            return;
        }
        final FruitForms.State state = FruitForms.state(player);
        // Kind 9 and players covered by the Loki skin rule keep the normal player model.
        if (state == null || state.kind() == 9 || LokiSkinRule.player(player)) return;
        final LivingEntity backdrop = rig(player);
        if (backdrop == null) return;
        // The normal render is cancelled only once an avatar exists, so a failed `rig` still shows
        // the player.
        event.setCanceled(true);
        backdrop.m_146922_(player.m_146908_());
        backdrop.f_20883_ = player.f_20883_;
        backdrop.f_20884_ = player.f_20884_;
        backdrop.m_5616_(player.f_20885_);
        backdrop.f_20886_ = player.f_20886_;
        // For Nidhogg, body and head yaw are replaced with the player's own yaw and f_19859_, so
        // the dragon turns with the player's view.
        if (backdrop instanceof LegendEntity legend && legend.profile() == Profile.NIDHOGG) {
            backdrop.f_20883_ = player.m_146908_();
            backdrop.f_20884_ = player.f_19859_;
            backdrop.m_5616_(player.m_146908_());
            backdrop.f_20886_ = player.f_19859_;
        }
        backdrop.m_146926_(player.m_146909_());
        backdrop.f_19860_ = player.f_19860_;
        backdrop.m_6858_(player.m_20142_());
        backdrop.m_6853_(player.m_20096_());
        backdrop.f_20916_ = player.f_20916_;
        backdrop.f_20919_ = player.f_20919_;
        // Copies the player's walk animation position onto the avatar with a factor of 1.
        backdrop.f_267362_.m_267566_(player.f_267362_.m_267731_(), 1f);
        if (state.kind() == 10) {
            PossessedAnimations.prepare(player, backdrop);
        }
        if (backdrop instanceof ImuEntity imu) ImuPlayerAnimations.prepare(player, imu);
        // A Loki avatar with action 0 mirrors the player's held items and swing values.
        if (backdrop instanceof LegendEntity legend
                && legend.profile() == Profile.LOKI && legend.action() == 0) {
            LokiPlayerAnimations.prepare(player, legend);
            legend.m_8061_(EquipmentSlot.MAINHAND, player.m_21205_());
            legend.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_());
            legend.f_20911_ = player.f_20911_;
            legend.f_20913_ = player.f_20913_;
            legend.f_20920_ = player.f_20920_;
            legend.f_20921_ = player.f_20921_;
        }
        // The `finally` block resets the flag even if the avatar renderer throws, so later player
        // renders are not skipped.
        rendering = true;
        try {
            Minecraft.m_91087_().m_91290_().m_114382_(backdrop)
                    .m_7392_(backdrop, player.m_146908_(),
                    event.getPartialTick(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        } finally {
            rendering = false;
        }
    }

    /**
     * Uses NidhoggSizeScale when it is positive and finite, else eye height divided by 35, clamped
     * to between 0.45309818 and 1 in both cases. For example, with no usable stored value, an eye
     * height of 17.5 gives 0.5 and an eye height of 70 gives 1.
     */
    public static double dragonScale(final FruitForms.State state) {
        final float captured = state.render().m_128457_("NidhoggSizeScale");
        return Float.isFinite(captured) && captured > 0
                ? Math.max(0.45309818F, Math.min(1F, captured))
                : Math.max(0.4530981779098511, Math.min(1.0, state.eye() / 35.0));
    }

    @SubscribeEvent
    public static void camera(final ViewportEvent.ComputeCameraAngles event) {
        final Minecraft client = Minecraft.m_91087_();
        final Entity camera = event.getCamera().m_90592_();
        final FruitForms.State state = FruitForms.state(camera);
        if (!(camera instanceof Player) || state == null
                || client.f_91066_.m_92176_().m_90612_()) return;
        final double dragon = state.kind() == 2 ? dragonScale(state) : 1;
        // Kind 2 sets distance to 128 times the dragon scale, while other kinds take
        // state.camera(). At scale 0.5 that is 64; the call below then takes max(0, 64 - 4) = 60
        // and adds a vertical offset of 24 × 0.5 = 12.
        final double distance = state.kind() == 2 ? 128 * dragon : state.camera();
        if (!Double.isFinite(distance)) return;
        // The distance above 4, floored at 0, goes through m_90566_ and is applied negated; only
        // kind 2 adds a vertical offset.
        event.getCamera().m_90568_(-event.getCamera().m_90566_(Math.max(0, distance - 4)),
                state.kind() == 2 ? 24 * dragon : 0, 0);
    }

    @SubscribeEvent
    public static void fov(final ViewportEvent.ComputeFov event) {
        final Minecraft client = Minecraft.m_91087_();
        final FruitForms.State state = FruitForms.state(event.getCamera().m_90592_());
        // In kind 2, FOV is clamped to between 105 and 115, so a base of 70 becomes 105.
        if (state != null && state.kind() == 2 && !client.f_91066_.m_92176_().m_90612_()) {
            event.setFOV(Math.max(105, Math.min(115, event.getFOV())));
        }
    }

    /**
     * Hides first-person hands for the same states whose player model `renderPlayer` replaces.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hands(final RenderHandEvent event) {
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        final FruitForms.State state = FruitForms.state(player);
        if (state != null && state.kind() != 9 && !LokiSkinRule.player(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent event) {
        // Acts only in the END phase, so the body runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        flush();
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            for (Player player : (List<Player>) (List) minecraft.f_91073_.m_6907_()) {
                final FruitForms.State state = FruitForms.state(player);
                if (state == null) {
                    // A player who is still casting gets an avatar built early, before the form
                    // state arrives.
                    if (FruitForms.casting(player) != null) rig(player);
                    continue;
                }
                // Only kinds 1, 8 and 10 are updated every tick; other kinds are refreshed when
                // rendered.
                if (state.kind() != 1 && state.kind() != 8 && state.kind() != 10) continue;
                final LivingEntity avatar = rig(player);
                if (state.kind() == 10 && avatar != null) {
                    PossessedAnimations.prepare(player, avatar);
                }
                if (avatar instanceof ImuEntity imu) ImuPlayerAnimations.prepare(player, imu);
                else if (avatar instanceof LegendEntity legend) LokiPlayerAnimations.prepare(player, legend);
            }

            // Every 40 local ticks, players no longer in the world lose their cached data. Only
            // CACHE keys are checked, but `forget` clears every map.
            if (minecraft.f_91074_ != null && minecraft.f_91074_.f_19797_ % 40 == 0) {
                final Set<UUID> present = new HashSet<>();
                for (Player player : (List<Player>) (List) minecraft.f_91073_.m_6907_()) present.add(player.m_20148_());
                // Loops over a copy of the keys because `forget` removes entries from CACHE.
                for (UUID id : new ArrayList<>(CACHE.keySet())) if (!present.contains(id)) forget(id);
            }
        }
        final FruitForms.State state = minecraft.f_91074_ == null ? null
                : FruitForms.state(minecraft.f_91074_);
        // With no local form, the saved camera is restored and all local camera tracking is reset.
        if (state == null) {
            if (previousCamera != null) minecraft.f_91066_.m_92157_(previousCamera);
            previousCamera = null; localForm = null; large = false; return;
        }
        // A form counts as big for kind 2, kind 8, or any height above 6.
        final boolean bigForm = state.kind() == 2 || state.height() > 6F || state.kind() == 8;
        // The camera is saved only when a new form owner appears, so the value kept is the camera
        // from before the change.
        if (localForm == null || !localForm.equals(state.playerUUID())) {
            localForm = state.playerUUID();
            previousCamera = minecraft.f_91066_.m_92176_();
        }
        // The camera changes only on a transition into or out of big, leaving the player free to
        // change it while a form stays the same size.
        if (bigForm && !large) minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        else if (!bigForm && large && previousCamera != null) minecraft.f_91066_.m_92157_(previousCamera);
        large = bigForm;
    }

    @SubscribeEvent
    public static void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
        PENDING.clear();
        // Loki and possessed animations are cleared for each known avatar id before MODELS is
        // emptied; IMU animations are cleared all at once.
        for (final UUID id : MODELS.keySet()) { LokiPlayerAnimations.clear(id); PossessedAnimations.clear(id); }
        MODELS.clear(); CACHE.clear(); APPLIED.clear();
        ImuPlayerAnimations.clear();
        // The leaving player gets a fresh State built from fixed values, so its transformed state
        // does not carry over.
        if (event.getPlayer() != null) {
            final Player player = event.getPlayer();
            FruitForms.apply(player, new FruitForms.State(player.m_19879_(),
                    player.m_20148_(), 0, -1, 0.6f, 1.8f, 1.62f, 4.0));
        }
        final Minecraft client = Minecraft.m_91087_();
        if (previousCamera != null) client.f_91066_.m_92157_(previousCamera);
        previousCamera = null; localForm = null; large = false;
    }

    private FruitFormClient() {
    }
}
