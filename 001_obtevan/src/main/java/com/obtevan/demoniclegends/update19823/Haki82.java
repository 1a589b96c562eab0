/*
 * Tracks each server player's Haki levels and on/off modes in an NBT compound, turns client action
 * codes into effects being added or removed, and sends a State snapshot to the client. A learned
 * level is the highest of the stored level, the current effect amplifier, an attribute and
 * advancements, and remember() only ever raises the stored value. Requests from HakiNetwork82 go
 * to action(), which throttles, flips mode flags and effects, then sends state. A once-per-second
 * player tick reapplies enabled effects, drops modes the player no longer qualifies for, caps the
 * bounty under extended rules, and resends state only when it differs from the copy held in SENT.
 * Effect hooks deny armament, haoshoku or infusion effects while their mode is stored as off.
 */
package com.obtevan.demoniclegends.update19823;

import com.obtevan.demoniclegends.standalone.InfusionSources;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19830.Coating89;
import com.obtevan.demoniclegends.update19830.Observation89;
import com.obtevan.demoniclegends.update19832.Burst91;
import com.obtevan.demoniclegends.update19838.Coating98;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.UpdateBountyProcedure;
import net.mcreator.minepiece.world.inventory.SelectTechniqueMenu;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Haki82 {
    /**
     * Kind codes double as action codes 1 to 4, and kind k uses bit k-1 in State flags.
     */
    public static final int ARMAMENT = 1, HAOSHOKU = 2, OBSERVATION = 3, INFUSION = 4;
    private static final String ROOT = "Haki19823", PROXY = "HakiProxy19823", PROXY_UNTIL = "HakiProxyUntil19823";
    /**
     * Game time of each player's last toggle, last query and last sent state; entries are removed
     * at logout and cleared when the server stops.
     */
    private static final Map<ServerPlayer, Long> ACTIONS = new WeakHashMap<>();
    private static final Map<ServerPlayer, Long> QUERIES = new WeakHashMap<>();
    private static final Map<ServerPlayer, HakiNetwork82.State> SENT = new WeakHashMap<>();

    private Haki82() {}

    public static CompoundTag data(ServerPlayer player) {
        CompoundTag root = Belly76.data(player);
        // Creates the sub-compound on first use, so callers always get a tag that is stored inside
        // the root and saved with it.
        if (!root.m_128441_(ROOT)) root.m_128365_(ROOT, new CompoundTag());
        return root.m_128469_(ROOT);
    }

    public static MinepieceModVariables.PlayerVariables variables(ServerPlayer player) {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    public static double bounty(ServerPlayer player) {
        MinepieceModVariables.PlayerVariables data = variables(player);
        // The result is in berries: a stored bounty of 1,500,000 becomes 1.5B, exactly the
        // infusion threshold.
        return data == null ? 0.0 : HakiPolicy82.berries(data.PlayerBounty);
    }

    public static MobEffect effect(int kind) {
        return switch (kind) {
            case ARMAMENT -> MinepieceModMobEffects.ARMAMENT_HAKI.get();
            case HAOSHOKU -> MinepieceModMobEffects.SOVEREIGN_HAKI.get();
            case OBSERVATION -> MinepieceModMobEffects.OBSERVATION_HAKI.get();
            // Any kind outside 1 to 3 maps to the infusion effect.
            default -> StandaloneEffects.INFUSION.get();
        };
    }

    private static boolean advancement(ServerPlayer player, String path) {
        Advancement advancement = player.m_20194_().m_129889_().m_136041_(new ResourceLocation("minepiece", path));
        // An advancement missing from the server's registry counts as not earned.
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static int attribute(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.m_21051_(attribute);
        return instance == null ? 0 : HakiPolicy82.level(instance.m_22135_());
    }

    private static int present(LivingEntity entity, int kind) {
        MobEffectInstance instance = entity.m_21124_(effect(kind));
        // Amplifier 0 means level 1, and the result is capped at 10.
        return instance == null ? 0 : Math.min(10, instance.m_19564_() + 1);
    }

    /**
     * Example: stored level 3, an active effect with amplifier 4 gives 5, an attribute of 6.7
     * gives 6, so the result is 6. A "_max" advancement forces 10, and the result is always kept
     * between 0 and 10.
     */
    public static int learned(ServerPlayer player, int kind) {
        int level = Math.max(data(player).m_128451_("level" + kind), present(player, kind));
        if (kind == ARMAMENT) {
            level = Math.max(level, attribute(player, MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()));
            if (advancement(player, "skill_armament_haki")) level = Math.max(level, 1);
            if (advancement(player, "skill_armament_haki_max")) level = 10;
        } else if (kind == OBSERVATION) {
            level = Math.max(level, attribute(player, MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()));
            if (advancement(player, "skill_observation_haki")) level = Math.max(level, 1);
            if (advancement(player, "skill_observation_haki_max")) level = 10;
        } else if (kind == HAOSHOKU && advancement(player, "skill_haoshoku_haki")) {
            level = Math.max(level, 1);
        }
        return Math.max(0, Math.min(10, level));
    }

    private static void remember(ServerPlayer player) {
        CompoundTag data = data(player);
        for (int kind : new int[]{ARMAMENT, HAOSHOKU, OBSERVATION}) {
            int level = learned(player, kind);
            // Only raises the stored level, so losing an effect or attribute never lowers what was
            // learned.
            if (level > data.m_128451_("level" + kind)) data.m_128405_("level" + kind, level);
        }
    }

    public static boolean eligibleInfusion(LivingEntity entity) {
        // Besides the player state checks, the player must not be blocked by SeaWeakness and must
        // meet the infusion bounty and haoshoku level thresholds.
        return entity instanceof ServerPlayer player && player.m_6084_() && !player.m_5833_()
                && !SeaWeakness.blocked(player)
                && HakiPolicy82.infusion(bounty(player), learned(player, HAOSHOKU));
    }

    public static boolean eligibleObservation(ServerPlayer player) {
        return HakiPolicy82.observation(bounty(player), learned(player, OBSERVATION));
    }

    public static boolean active(LivingEntity entity, int kind) {
        // Infusion is read from InfusionSources, not from a single effect, because more than one
        // source can supply it.
        return kind == INFUSION ? InfusionSources.infused(entity) : entity.m_21023_(effect(kind));
    }

    public static boolean coated(LivingEntity entity) {
        return Coating89.coated(entity);
    }

    public static LivingEntity proxy(Player player, LivingEntity original) {
        if (original != null && player != null) {
            // Tags the target with whether the player is coated, valid until two game ticks from
            // now, before Coating98 chooses the proxy.
            original.getPersistentData().m_128379_(PROXY, coated(player));
            original.getPersistentData().m_128356_(PROXY_UNTIL, player.m_9236_().m_46467_() + 2L);
        }
        return Coating98.proxy(original, player);
    }

    private static void add(ServerPlayer player, int kind, int wanted) {
        MobEffect id = effect(kind);
        MobEffectInstance old = player.m_21124_(id);
        // Replaces the effect only when it is missing or weaker. Wanting level 5 needs amplifier
        // 4, so an existing amplifier 4 is kept. The new effect lasts indefinitely, shows no
        // particles and keeps its icon.
        if (old == null || old.m_19564_() < wanted - 1) {
            player.m_7292_(new MobEffectInstance(id, Integer.MAX_VALUE, Math.max(0, wanted - 1), false, false, true));
        }
    }

    private static void removeInfusion(ServerPlayer player) {
        player.m_21195_(effect(INFUSION));
        // Also removes the voidcentury infusion effect if that effect is registered, so neither
        // source of infusion stays active.
        MobEffect voidEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("voidcentury", "haoshoku_infusion"));
        if (voidEffect != null) player.m_21195_(voidEffect);
    }

    private static boolean enabled(ServerPlayer player, int kind) {
        // Mode 1 means on; a missing key reads as 0, which means off.
        return data(player).m_128451_("mode" + kind) == 1;
    }

    public static HakiNetwork82.State state(ServerPlayer player, boolean menu, String reason) {
        int flags = 0;
        // The observation bit follows the mode flag and current eligibility, and the other bits
        // follow active effects. For example, armament plus infusion gives flags 0b1001, which is
        // 9.
        for (int kind = ARMAMENT; kind <= INFUSION; kind++) {
            boolean wanted = kind == OBSERVATION
                    ? enabled(player, kind) && eligibleObservation(player)
                    : active(player, kind);
            if (wanted) flags |= 1 << (kind - 1);
        }
        return new HakiNetwork82.State(flags, learned(player, ARMAMENT), learned(player, HAOSHOKU),
                learned(player, OBSERVATION), bounty(player), Rules82.extended(player.m_9236_()), menu, reason);
    }

    public static void send(ServerPlayer player, boolean menu, String reason) {
        HakiNetwork82.State value = state(player, menu, reason);
        // The snapshot is stored with menu false and an empty reason, so the tick comparison
        // ignores those one-time fields and resends only on real changes.
        SENT.put(player, new HakiNetwork82.State(value.flags(), value.armament(), value.king(),
                value.observation(), value.bounty(), value.extended(), false, ""));
        HakiNetwork82.send(player, value);
    }

    public static void infusionKey(ServerPlayer player) { action(player, 4); }

    public static void action(ServerPlayer player, int rawAction) {
        // Action 0 is a query that also opens the menu, 5 is a plain query, and 1 to 4 toggle a
        // kind. Anything else, or a player who fails the state checks, is ignored.
        if (rawAction < 0 || rawAction > 5 || !player.m_6084_() || player.m_5833_()) return;
        long now = player.m_9236_().m_46467_();
        // Queries (0, 5) and toggles are throttled separately by game time.
        Map<ServerPlayer, Long> guard = rawAction == 0 || rawAction == 5 ? QUERIES : ACTIONS;
        // The very low default lets the first request through. A query at tick 100 blocks queries
        // until tick 108, while a toggle waits 4 ticks. If game time moves backwards (now below
        // last), the request is allowed.
        long last = guard.getOrDefault(player, -4611686018427387904L);
        if (now >= last && now - last < (rawAction == 0 || rawAction == 5 ? 8L : 4L)) return;
        guard.put(player, now);
        remember(player);
        if (rawAction == 0 || rawAction == 5) {
            // A menu query closes an open technique menu first, so the Haki menu can open in its
            // place.
            if (rawAction == 0 && player.f_36096_ instanceof SelectTechniqueMenu) player.m_6915_();
            send(player, rawAction == 0, "");
            return;
        }

        CompoundTag data = data(player);
        // Requests for a kind that is already on turn it off. Observation is judged by its mode
        // flag, and the other kinds by whether their effect or infusion is present.
        if (rawAction == OBSERVATION ? enabled(player, rawAction) : active(player, rawAction)) {
            data.m_128405_("mode" + rawAction, 0);
            if (rawAction == OBSERVATION) Observation89.activate(player, false);
            if (rawAction == INFUSION) removeInfusion(player);
            else if (rawAction != OBSERVATION) player.m_21195_(effect(rawAction));
            // Turning haoshoku off also stops the burst and clears infusion, because infusion
            // depends on haoshoku.
            if (rawAction == HAOSHOKU) {
                Burst91.stop(player);
                data.m_128405_("mode" + INFUSION, 0);
                removeInfusion(player);
            }
            send(player, false, "");
            return;
        }

        String reason = "";
        // The first failing check sets the reason shown to the player. Infusion skips the learned
        // check because it relies on its own eligibility test.
        if (rawAction == INFUSION && !eligibleInfusion(player)) {
            reason = "Requires 1.5B bounty and Supreme King Haki level 8.";
        } else if (rawAction == OBSERVATION && !eligibleObservation(player)) {
            reason = "Requires 2B bounty and Observation Haki level 10.";
        } else if (rawAction != INFUSION && learned(player, rawAction) < 1) {
            reason = "Learn this Haki in MinePiece first.";
        }
        if (!reason.isEmpty()) {
            send(player, false, reason);
            return;
        }

        data.m_128405_("mode" + rawAction, 1);
        if (rawAction == OBSERVATION) Observation89.activate(player, true);
        // Enabling infusion also switches haoshoku on at its learned level, then adds the infusion
        // effect at level 1.
        if (rawAction == INFUSION) {
            data.m_128405_("mode" + HAOSHOKU, 1);
            add(player, HAOSHOKU, learned(player, HAOSHOKU));
            add(player, INFUSION, 1);
        } else {
            add(player, rawAction, learned(player, rawAction));
        }
        // The burst starts only for haoshoku.
        if (rawAction == HAOSHOKU) Burst91.start(player);
        send(player, false, "");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void applicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MobEffect id = event.getEffectInstance().m_19544_();
        CompoundTag data = data(player);
        int kind = id == effect(ARMAMENT) ? ARMAMENT : id == effect(HAOSHOKU) ? HAOSHOKU : 0;
        ResourceLocation registry = ForgeRegistries.MOB_EFFECTS.getKey(id);
        boolean infusion = id == effect(INFUSION)
                || (registry != null && registry.toString().equals("voidcentury:haoshoku_infusion"));
        if (infusion) kind = INFUSION;
        // An effect is denied only when its mode key exists and equals 0, so players who never
        // toggled a kind still receive it. Infusion is also denied whenever the player is not
        // eligible.
        if (kind != 0 && ((data.m_128441_("mode" + kind) && data.m_128451_("mode" + kind) == 0)
                || (infusion && !eligibleInfusion(player)))) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void added(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MobEffectInstance added = event.getEffectInstance();
        for (int kind : new int[]{ARMAMENT, HAOSHOKU, OBSERVATION}) {
            if (added.m_19544_() == effect(kind)) {
                CompoundTag data = data(player);
                data.m_128405_("level" + kind, Math.max(data.m_128451_("level" + kind),
                        Math.min(10, added.m_19564_() + 1)));
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Runs every 20 ticks, and only for living players.
        if (player.f_19797_ % 20 != 0 || !player.m_6084_()) return;
        remember(player);
        CompoundTag data = data(player);
        for (int kind : new int[]{ARMAMENT, HAOSHOKU, OBSERVATION}) {
            if (!enabled(player, kind)) continue;
            // Observation mode is switched off once the player no longer qualifies. Other enabled
            // kinds get their effect reapplied at the learned level.
            if (kind == OBSERVATION && !eligibleObservation(player)) data.m_128405_("mode" + kind, 0);
            else {
                int level = learned(player, kind);
                if (level > 0) add(player, kind, level);
            }
        }
        if (active(player, INFUSION) && !eligibleInfusion(player)) removeInfusion(player);

        MinepieceModVariables.PlayerVariables values = variables(player);
        if (values != null) {
            // Under extended rules a non-finite bounty is reset to 0 and one above the cap is cut
            // to 50,000,000, then synced to the client.
            if (Rules82.extended(player.m_9236_())
                    && (!Double.isFinite(values.PlayerBounty)
                    || values.PlayerBounty > HakiPolicy82.EXTENDED_STORED)) {
                values.PlayerBounty = Double.isFinite(values.PlayerBounty)
                        ? HakiPolicy82.EXTENDED_STORED : 0.0;
                values.syncPlayerVariables(player);
            }
            // Runs MinePiece's bounty update whenever the bounty differs from its recorded old
            // value.
            if (values.PlayerBounty != values.PlayerBountyOld) {
                UpdateBountyProcedure.execute(player.m_9236_(), player);
            }
        }
        HakiNetwork82.State current = state(player, false, "");
        // Sends state only when the snapshot differs from the last one sent, which avoids a packet
        // every second.
        if (!current.equals(SENT.get(player))) send(player, false, "");
    }

    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            remember(player);
            send(player, false, "");
        }
    }

    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer from) || !(event.getEntity() instanceof ServerPlayer to)) return;
        // Copies the Haki compound onto the new player entity, so levels and modes carry over when
        // the player entity is replaced.
        CompoundTag kept = data(from).m_6426_();
        Belly76.data(to).m_128365_(ROOT, kept);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Drops throttle times and the sent snapshot, so a player who logs back in starts
            // fresh.
            ACTIONS.remove(player);
            QUERIES.remove(player);
            SENT.remove(player);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Clears all per-player maps, so nothing carries over when a server starts again in the
        // same process.
        ACTIONS.clear();
        QUERIES.clear();
        SENT.clear();
    }
}
