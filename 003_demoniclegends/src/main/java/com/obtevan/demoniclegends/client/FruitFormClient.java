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
     * States waiting for their player entity to appear in the client level, keyed by player UUID;
     * a newer state for the same player replaces an older one.
     */
    private static final Map<UUID, FruitForms.State> PENDING = new HashMap<>();
    /**
     * The state whose data was last pushed onto the player's model, compared by reference in rig
     * to skip rewriting unchanged data.
     */
    private static final Map<UUID, FruitForms.State> APPLIED = new HashMap<>();
    private static final Map<UUID, LivingEntity> MODELS = new HashMap<>();
    /**
     * Per-player models keyed by "kind:possessedType", at most three per player, so switching back
     * to a recent form reuses its model.
     */
    private static final Map<UUID, LinkedHashMap<String, LivingEntity>> CACHE = new HashMap<>();
    /**
     * Re-entrancy guard around renderPlayer's model draw.
     */
    private static boolean rendering;
    private static boolean large;
    /**
     * Camera type that logout restores when it is non-null.
     */
    private static CameraType previousCamera;
    private static UUID localForm;
    private FruitFormClient() {
    }

    /**
     * True while renderPlayer draws a form model in place of the player.
     */
    public static boolean renderingPlayerModel() {
        return rendering;
    }

    /**
     * True when some player in {@code entity}'s level is in the possessed form
     * (kind 10) with {@code entity} as its victim.
     */
    public static boolean possessedOriginal(Entity entity) {
        if (entity.m_9236_() == null)
            return false;
        for (Player p : entity.m_9236_().m_6907_()) {
            FruitForms.State s = FruitForms.state(p);
            if (s != null && s.kind() == 10
                    && s.render().m_128451_("PossessedVictimId") == entity.m_19879_())
                return true;
        }
        return false;
    }

    /**
     * Queues the state and tries to apply it at once; states for players not yet present stay
     * queued until a later tick's flush finds them.
     */
    public static void accept(FruitForms.State state) {
        PENDING.put(state.playerUUID(), state);
        flush();
    }

    /**
     * Drops every model, cached form and animation entry for one player; used when a kind-0 state
     * arrives and when tick prunes a player who has left the level.
     */
    private static void forget(UUID player) {
        MODELS.remove(player);
        CACHE.remove(player);
        APPLIED.remove(player);
        ImuPlayerAnimations.clear(player);
        LokiPlayerAnimations.clear(player);
        PossessedAnimations.clear(player);
    }

    private static void flush() {
        Minecraft min = Minecraft.m_91087_();
        // Without a client level nothing can be matched, so every queued state stays pending.
        if (min.f_91073_ == null)
            return;
        // Iterates a copy because matched entries are removed inside the loop.
        for (FruitForms.State state : new ArrayList<>(PENDING.values())) {
            // Both entity id and UUID must match, so a state is never applied to a different
            // player who has taken the same entity id.
            if (min.f_91073_.m_6815_(state.playerId()) instanceof Player player
                    && player.m_20148_().equals(state.playerUUID())) {
                // The two-argument remove drops the entry only if it still holds this exact state,
                // leaving a newer state queued under the same UUID untouched.
                PENDING.remove(state.playerUUID(), state);
                FruitForms.apply(player, state);
                if (state.kind() == 0)
                    forget(state.playerUUID());
                else
                    rig(player);
            }
        }
    }

    /**
     * Returns the model for the player's active form, or for the form being cast when there is no
     * active state; null means no form or no model could be built.
     */
    public static LivingEntity rig(Player player) {
        FruitForms.State state = FruitForms.state(player);
        if (state == null)
            state = FruitForms.casting(player);
        if (state == null || state.kind() == 0)
            return null;
        UUID id = player.m_20148_();
        // cache key: form kind plus, for the possessed form, the possessed entity type
        String key = state.kind() + ":"
                + (state.kind() == 10 ? state.render().m_128461_("PossessedType") : "");
        // Access-ordered map, so each get moves an entry to the end and the eviction below always
        // removes the least recently used form; for example, with keys "1:", "2:" and "8:" cached,
        // adding "10:minecraft:zombie" evicts whichever of the three was read longest ago.
        LinkedHashMap<String, LivingEntity> cached = CACHE.computeIfAbsent(id,
                ignored -> new LinkedHashMap<>(4, 0.75F, true));
        LivingEntity model = cached.get(key);
        LivingEntity old = MODELS.get(id);
        // A cached model from another level is stale, so the player's whole cache is discarded and
        // a new model is built.
        if (model != null && model.m_9236_() != player.m_9236_()) {
            cached.clear();
            model = null;
        }
        if (model == null) {
            // The possessed form builds an entity of the registered type; if the type is unknown
            // or not living, it falls back to a RemotePlayer made from the victim player's
            // m_36316_, and if neither works the result is null.
            if (state.kind() == 10) {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES
                        .getValue(new ResourceLocation(state.render().m_128461_("PossessedType")));
                Entity definition = type == null ? null : type.m_20615_(player.m_9236_());
                if (definition instanceof LivingEntity mirror)
                    model = mirror;
                else if (player.m_9236_().m_6815_(state.render().m_128451_("PossessedVictimId")) instanceof Player mirror)
                    model = new RemotePlayer((ClientLevel) player.m_9236_(), mirror.m_36316_());
            } else
                model = state.kind() == 1 || state.kind() == 11
                        ? (LivingEntity) ((EntityType<?>) ImuMod.IMU.get()).m_20615_(player.m_9236_())
                        : state.kind() == 2
                                ? (LivingEntity) ((EntityType<?>) DemonicLegends.TYPES.get(Profile.NIDHOGG).get()).m_20615_(player.m_9236_())
                                : ZoanForms.createClient(player.m_9236_(), state.kind());
            // Nothing is cached when no model could be made.
            if (model == null)
                return null;
            cached.put(key, model);
            while (cached.size() > 3)
                cached.remove(cached.keySet().iterator().next());
        }
        // True for a new model and also when switching to a different cached one, so the form data
        // is pushed again in both cases.
        boolean created = old != model;
        MODELS.put(id, model);
        // The tags and owner ids are rewritten only when the model or the state object changed,
        // not on every frame for the same state.
        if (created || APPLIED.get(id) != state) {
            model.getPersistentData().m_128405_("RenderFormKind", state.kind());
            model.getPersistentData().m_128359_("RenderPossessedType", state.render().m_128461_("PossessedType"));
            model.getPersistentData().m_128405_("ZoanOwner", player.m_19879_());
            if (state.kind() == 9)
                model.getPersistentData().m_128379_("RocksClothing", true);
            model.m_20234_(state.rigId());
            if (model instanceof ImuEntity imu)
                imu.setAvatarOwner(player.m_19879_());
            if (model instanceof LegendEntity legend)
                legend.setAvatarOwner(player.m_19879_());
            APPLIED.put(id, state);
            FormSnapshot.apply(model, state.render());
            if (created)
                NidhoggMorphClient.created(player, model, old);
        }
        // Tick count and position are copied on every call, because the model is drawn at the
        // player's place.
        model.f_19797_ = player.f_19797_;
        model.m_146884_(player.m_20182_());
        // Only kind 11 takes the player's rotations here as well; other kinds get them in
        // renderPlayer.
        if (state.kind() == 11) {
            model.m_146922_(player.m_146908_());
            model.m_146926_(player.m_146909_());
            model.f_20883_ = player.f_20883_;
            model.f_20884_ = player.f_20884_;
            model.m_5616_(player.f_20885_);
            model.f_20886_ = player.f_20886_;
        }
        return model;
    }

    /**
     * Linear search over the current model of each player; returns null when no model in that
     * level has the id.
     */
    public static Entity find(Level level, int id) {
        for (LivingEntity model : MODELS.values())
            if (model.m_9236_() == level && model.m_19879_() == id)
                return model;
        return null;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void renderPlayer(RenderPlayerEvent.Pre event) {
        // Drawing the model can fire this event again (for instance when the model is a
        // RemotePlayer), so nested calls return and let that draw proceed normally.
        if (rendering)
            return;
        Player player = event.getEntity();
        // Players for whom m_20145_ is true are not drawn at all, in any form.
        if (player.m_20145_()) {
            event.setCanceled(true);
            return;
        }
        FruitForms.State state = FruitForms.state(player);
        // Kind 9 and players matched by LokiSkinRule keep the normal player rendering.
        if (state == null || state.kind() == 9
                || LokiSkinRule.player(player))
            return;
        LivingEntity model = rig(player);
        if (model == null)
            return;
        // Vanilla rendering is cancelled only once a model exists, so a failed rig still shows the
        // player.
        event.setCanceled(true);
        model.m_146922_(player.m_146908_());
        model.f_20883_ = player.f_20883_;
        model.f_20884_ = player.f_20884_;
        model.m_5616_(player.f_20885_);
        model.f_20886_ = player.f_20886_;
        // For the Nidhogg the body and head values just copied are replaced with the player's
        // m_146908_ and f_19859_, so both face the player's view direction.
        if (model instanceof LegendEntity legend && legend.profile() == Profile.NIDHOGG) {
            model.f_20883_ = player.m_146908_();
            model.f_20884_ = player.f_19859_;
            model.m_5616_(player.m_146908_());
            model.f_20886_ = player.f_19859_;
        }
        model.m_146926_(player.m_146909_());
        model.f_19860_ = player.f_19860_;
        model.m_6858_(player.m_20142_());
        model.m_6853_(player.m_20096_());
        model.f_20916_ = player.f_20916_;
        model.f_20919_ = player.f_20919_;
        model.f_267362_.m_267566_(player.f_267362_.m_267731_(), 1.0F);
        if (state.kind() == 10)
            PossessedAnimations.prepare(player, model);
        if (model instanceof ImuEntity imu)
            ImuPlayerAnimations.prepare(player, imu);
        // Held items and swing state are copied to the Loki model only while its action() is 0.
        if (model instanceof LegendEntity loki && loki.profile() == Profile.LOKI && loki.action() == 0) {
            LokiPlayerAnimations.prepare(player, loki);
            // copy the player's held items and swing state onto the model
            loki.m_8061_(EquipmentSlot.MAINHAND, player.m_21205_());
            loki.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_());
            loki.f_20911_ = player.f_20911_;
            loki.f_20913_ = player.f_20913_;
            loki.f_20920_ = player.f_20920_;
            loki.f_20921_ = player.f_20921_;
        }
        // The flag is reset in finally, so an exception in the model renderer cannot leave later
        // player renders skipped.
        rendering = true;
        try {
            Minecraft.m_91087_().m_91290_().m_114382_(model).m_7392_(model, player.m_146908_(),
                    event.getPartialTick(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        } finally {
            rendering = false;
        }
    }

    // Nidhogg model scale: the synced size scale when valid, otherwise derived from
    // eye height; clamped to [0.453, 1].
    public static double dragonScale(FruitForms.State state) {
        // Worked values: tag 0.7 gives 0.7, tag 2.0 clamps to 1.0, and a tag of 0 or NaN with eye
        // 17.5 gives 17.5 / 35 = 0.5; eye 10 gives 0.286, raised to the lower bound.
        float scale = state.render().m_128457_("NidhoggSizeScale");
        return Float.isFinite(scale) && scale > 0.0F
                ? Math.max(0.4530981779098511, Math.min(1.0, (double) scale))
                : Math.max(0.4530981779098511, Math.min(1.0, state.eye() / 35.0));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        NidhoggCamera1932.position(event);
    }

    // Leaves the field of view unchanged.
    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
    }

    /**
     * Cancels the first-person hand under the same condition renderPlayer uses to keep a player's
     * normal rendering: a state that is not kind 9 and no LokiSkinRule match.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hands(RenderHandEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        FruitForms.State state = FruitForms.state(player);
        if (state != null && state.kind() != 9
                && !LokiSkinRule.player(player))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        // Runs every tick, so states queued before their player entity arrived are applied on the
        // first tick it exists.
        flush();
        Minecraft min = Minecraft.m_91087_();
        if (min.f_91073_ == null)
            return;
        for (Player player : min.f_91073_.m_6907_()) {
            FruitForms.State state = FruitForms.state(player);
            if (state == null) {
                // A player still casting gets a model early, so it is ready when the form becomes
                // active.
                if (FruitForms.casting(player) != null)
                    rig(player);
                continue;
            }
            // Only kinds 1, 8 and 10 are re-rigged and animated every tick; other forms are rigged
            // only when drawn.
            if (state.kind() != 1 && state.kind() != 8
                    && state.kind() != 10)
                continue;
            LivingEntity model = rig(player);
            if (state.kind() == 10 && model != null)
                PossessedAnimations.prepare(player, model);
            if (model instanceof ImuEntity imu)
                ImuPlayerAnimations.prepare(player, imu);
            else if (model instanceof LegendEntity legend)
                LokiPlayerAnimations.prepare(player, legend);
        }
        // every 40 ticks, drop cached models of players no longer in the level
        if (min.f_91074_ != null && min.f_91074_.f_19797_ % 40 == 0) {
            Set<UUID> active = new HashSet<>();
            for (Player player : min.f_91073_.m_6907_())
                active.add(player.m_20148_());
            // Iterates a copy because forget removes entries from CACHE.
            for (UUID player : new ArrayList<>(CACHE.keySet()))
                if (!active.contains(player))
                    forget(player);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        PENDING.clear();
        // Animation entries are cleared per player before MODELS is emptied, because its keys are
        // the only list of players here.
        for (UUID player : MODELS.keySet()) {
            LokiPlayerAnimations.clear(player);
            PossessedAnimations.clear(player);
        }
        MODELS.clear();
        CACHE.clear();
        APPLIED.clear();
        ImuPlayerAnimations.clear();
        if (event.getPlayer() != null) {
            Player p = event.getPlayer();
            // Puts the local player back to a kind-0 state built from fixed size values.
            FruitForms.apply(p, new FruitForms.State(p.m_19879_(), p.m_20148_(),
                    0, -1, 0.6F, 1.8F, 1.62F, 4.0D));
        }
        Minecraft min = Minecraft.m_91087_();
        if (previousCamera != null)
            min.f_91066_.m_92157_(previousCamera);
        previousCamera = null;
        localForm = null;
        large = false;
    }
}
