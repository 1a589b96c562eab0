/*
 * Server-side event handlers that keep each player's race bonuses, skill advancements and client
 * view in step. passive writes every attribute modifier for the current race, updates
 * RacialStrength and grants advancements. Login, respawn, dimension change and a periodic tick
 * re-run passive and push race data through RaceNetwork. migrate turns a native technique code
 * left in PlayerSkill1 into a race by calling choose, which also resets that technique. Logout
 * drops per-player poneglyph and session state, and clone carries race state to the new player
 * entity.
 */
package com.obtevan.demoniclegends.races1960;

import com.obtevan.demoniclegends.update19813.RaceModifier72;
import com.obtevan.demoniclegends.update19815.RacePerformance74;

import java.util.Optional;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.minepiece.procedures.WhenRespawnProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class RaceEvents {
    /**
     * Fixed ids, so each passive call hands RaceModifier72.update the same id for each bonus.
     * REACH is shared by the entity and block reach attributes.
     */
    private static final UUID SWIM = UUID.fromString("03831bc8-c156-42ad-8455-6f4ecea19704");
    private static final UUID POWER = UUID.fromString("03831bc8-c156-42ad-8455-6f4ecea19705");
    private static final UUID SPEED = UUID.fromString("03831bc8-c156-42ad-8455-6f4ecea19600");
    private static final UUID REACH = UUID.fromString("03831bc8-c156-42ad-8455-6f4ecea19601");
    private static final UUID STEP = UUID.fromString("03831bc8-c156-42ad-8455-6f4ecea19602");
    private static final UUID KNOCK = UUID.fromString("03831bc8-c156-42ad-8455-6f4ecea19603");

    private static void modifier(Player player, net.minecraft.world.entity.ai.attributes.Attribute attribute,
        UUID id, double value, AttributeModifier.Operation operation) {
        // Every modifier write in passive goes through RaceModifier72.update.
        RaceModifier72.update(player, attribute, id, value, operation);
    }

    private static double giantStep(Player player) {
        var inherited = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        // Tops up the value reported by m_22115_ to 2.0: 0.6 gives 1.4, 2.5 gives 0, and a missing
        // attribute instance gives 0.
        return inherited == null ? 0 : Math.max(0, 2.0 - inherited.m_22115_());
    }

    public static void passive(Player player) {
        // Every race writes every modifier and passes 0 where it gets no bonus, so after a race
        // change the old bonuses are sent as 0 under the same ids.
        NativeRaceHooks.remember(player);
        Race race = RaceState.get(player);
        // Its id is built inline from a literal, not kept in a field. CYBORG gets 6 and every
        // other race 0.
        modifier(player, Attributes.f_22284_, UUID.fromString("03831bc8-c156-42ad-8455-6f4ecea19831"),
            race == Race.CYBORG ? 6 : 0, AttributeModifier.Operation.ADDITION);
        // SKYPIEAN gets 0.10 and GIANT 0.25. MINK gets 0.25 only while RaceState.night is true;
        // all others get 0.
        modifier(player, Attributes.f_22279_, SPEED,
            race == Race.SKYPIEAN ? 0.10 : race == Race.GIANT ? 0.25
                : race == Race.MINK && RaceState.night(player) ? 0.25 : 0,
            AttributeModifier.Operation.MULTIPLY_TOTAL);
        /* Only top up giants to a step height of 2.0. */
        modifier(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP,
            race == Race.GIANT ? giantStep(player) : 0, AttributeModifier.Operation.ADDITION);
        // GIANT gets 4 here, plus a MULTIPLY_TOTAL of 2 on both reach attributes below.
        modifier(player, Attributes.f_22278_, KNOCK, race == Race.GIANT ? 4 : 0,
            AttributeModifier.Operation.ADDITION);
        modifier(player, ForgeMod.ENTITY_REACH.get(), REACH,
            race == Race.GIANT ? 2 : 0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        modifier(player, ForgeMod.BLOCK_REACH.get(), REACH,
            race == Race.GIANT ? 2 : 0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        modifier(player, ForgeMod.SWIM_SPEED.get(), SWIM,
            race == Race.FISHMAN ? 4 : 0, AttributeModifier.Operation.ADDITION);
        // A missing capability counts as level 0 here.
        var variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        double level = variables == null ? 0 : variables.PlayerLevel;
        double committedBonus = Math.round(Math.min(Math.max(0, level - 1), 34));
        if (committedBonus < 3) Math.min(committedBonus, 1.0);
        modifier(player, Attributes.f_22281_, POWER, 0,
            AttributeModifier.Operation.ADDITION);
        if (player instanceof ServerPlayer server) {
            // FISHMAN strength comes from RacialStrength.fishmanBonus of the level, and MINK gets
            // 1 at night. In this call a missing capability counts as level 1.
            RacialStrength.tick(server, race == Race.FISHMAN
                ? RacialStrength.fishmanBonus(variables == null ? 1 : variables.PlayerLevel)
                : race == Race.MINK && RaceState.night(player) ? 1 : 0,
                variables == null ? 1 : variables.PlayerLevel);
        }
        if (race == Race.FISHMAN)
            player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 60, 0, false, false));
        if (player instanceof ServerPlayer server) {
            // These three races build their skill ids from the tree name; CYBORG and CELESTIAL use
            // literal ids below.
            String tree = race == Race.FISHMAN ? "fishman" : race == Race.GIANT ? "giant"
                : race == Race.LUNARIAN ? "lunarian" : null;
            if (tree != null) {
                // award skips finished advancements, so granting on every pass completes each one
                // once.
                award(server, "skill_" + tree + "_advancement");
                award(server, "skill_" + tree + "_passive_1");
            }
            if (race == Race.CYBORG) {
                award(server, "skill_cyborg_advancement");
                award(server, "skill_cyborg_passive_1");
                var cyborgVariables = server.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
                // Level 8 or higher unlocks the second cyborg passive; lunarians use the same
                // threshold below.
                if (cyborgVariables != null && cyborgVariables.PlayerLevel >= 8)
                    award(server, "skill_cyborg_passive_2");
            }
            if (race == Race.CELESTIAL) {
                award(server, "skill_celestial_dragons_advavncement");
                award(server, "skill_passive_celestial_dragons_1");
            }
            if (race == Race.FISHMAN) {
                // The three checks are independent, so holding only grade_500_m grants only
                // skill_onigawara_seiken.
                if (has(server, "grade_30_m")) award(server, "skill_karakusagawara_seiken");
                if (has(server, "grade_100_m")) award(server, "skill_kairyu_ipponzeoi");
                if (has(server, "grade_500_m")) award(server, "skill_onigawara_seiken");
            }
            if (race == Race.GIANT && has(server, "grade_100_m"))
                award(server, "skill_hakoku");
            // skill_karyudon needs both grade_100_m and grade_500_m.
            if (race == Race.LUNARIAN && has(server, "grade_100_m")) {
                award(server, "skill_andon");
                if (has(server, "grade_500_m")) award(server, "skill_karyudon");
            }
            if (race == Race.LUNARIAN) {
                var lunarianVariables = server.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
                if (lunarianVariables != null && lunarianVariables.PlayerLevel >= 8)
                    award(server, "skill_lunarian_passive_2");
            }
        }
    }

    private static boolean has(ServerPlayer player, String id) {
        // Looks the advancement up in the "minepiece" namespace; an id with no advancement counts
        // as not held.
        var advancement = player.m_20194_().m_129889_()
            .m_136041_(new ResourceLocation("minepiece", id));
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static void award(ServerPlayer player, String id) {
        var advancement = player.m_20194_().m_129889_()
            .m_136041_(new ResourceLocation("minepiece", id));
        if (advancement == null) return;
        var progress = player.m_8960_().m_135996_(advancement);
        // Grants every remaining criterion of an unfinished advancement and leaves a finished one
        // alone.
        if (!progress.m_8193_())
            for (String criterion : progress.m_8219_())
                player.m_8960_().m_135988_(advancement, criterion);
    }

    public static boolean migrate(ServerPlayer player) {
        /* Skip migration while a native move is projecting. */
        if (NativeRaceMoves.projecting()) return false;
        var variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (variables == null) return false;
        // Inverse of Race.nativeTechnique. For example, PlayerSkill1 9 gives LUNARIAN; when choose
        // goes through it resets the code to 6, so the next call finds no race and returns false.
        Race race = variables.PlayerSkill1 == 7 ? Race.FISHMAN
            : variables.PlayerSkill1 == 9 ? Race.LUNARIAN
            : variables.PlayerSkill1 == 10 ? Race.GIANT
            : variables.PlayerSkill1 == 12 ? Race.CELESTIAL
            : variables.PlayerSkill1 == 13 ? Race.CYBORG : null;
        if (race == null) return false;
        // Returns true once a code maps to a race, even if choose then stops at its own checks.
        choose(player, race.id);
        return true;
    }

    public static void choose(ServerPlayer player, String id) {
        // Runs before validation, so native moves are cleared even for an unknown id or a player
        // who fails the checks.
        NativeRaceMoves.clear(player);
        Optional<Race> parsed = Race.parse(id);
        if (parsed.isEmpty() || !player.m_6084_() || player.m_5833_()) return;
        RaceState.set(player, parsed.get());
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(data -> {
            /* Only reset an empty or race-native technique. */
            if (data.PlayerSkill1 == 0 || data.PlayerSkill1 == 7 || data.PlayerSkill1 == 9
                    || data.PlayerSkill1 == 10 || data.PlayerSkill1 == 12
                    || data.PlayerSkill1 == 13) {
                // The selection fields are reset and synced first; then WhenRespawnProcedure and
                // KeyChangeTechniqueOnKeyPressedProcedure run on the player's level.
                data.PlayerSkill1 = 6;
                data.PlayerSelectNumber = 0;
                data.PlayerSelectCost = 0;
                data.PlayerSelectCostOrgin = 0;
                data.PlayerSelectName = "";
                data.syncPlayerVariables(player);
                WhenRespawnProcedure.execute(player.m_9236_(), player);
                KeyChangeTechniqueOnKeyPressedProcedure.execute(player.m_9236_(), player);
            }
        });
        // The passive is applied and native moves primed before race data goes to the player and
        // is broadcast.
        passive(player); NativeRaceMoves.prime(player);
        player.m_6210_();
        RaceNetwork.sync(player, player, false); RaceNetwork.broadcast(player);
        player.m_5661_(Component.m_237113_("Race chosen: " + parsed.get().title + ". Your character technique remains independent."), false);
    }

    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        migrate(player);
        passive(player);
        player.m_6210_();
        // The flag is true only when no race has been chosen yet; respawn does the same, while a
        // dimension change always passes false.
        RaceNetwork.sync(player, player, RaceState.chosen(player).isEmpty());
        // Sends each other online player's race to the newcomer, and the newcomer's race to each
        // of them.
        for (ServerPlayer other : player.m_20194_().m_6846_().m_11314_()) if (other != player) {
            RaceNetwork.sync(other, player, false); RaceNetwork.sync(player, other, false);
        }
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both stores are keyed by the player UUID.
        RoadPoneglyphs.forget(event.getEntity().m_20148_());
        RaceSessions.forget(event.getEntity().m_20148_());
    }
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        // Copies race state from the old player entity to the new one, so respawn can reapply it.
        RaceState.copy(event.getOriginal(), event.getEntity());
    }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        passive(player); player.m_6210_();
        RaceNetwork.sync(player, player, RaceState.chosen(player).isEmpty()); RaceNetwork.broadcast(player);
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        passive(player); player.m_6210_();
        RaceNetwork.sync(player, player, false); RaceNetwork.broadcast(player);
    }
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        // Only fires when one player starts tracking another; the tracked player's race goes to
        // the viewer.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer owner)
            RaceNetwork.sync(owner, viewer, false);
    }
    @SubscribeEvent public static void size(EntityEvent.Size event) { RacePerformance74.size(event); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Lowest priority, END phase, server players only.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            /* A successful migration has already applied the passive. */
            if (player.f_19797_ % 20 == 0 && !migrate(player)) passive(player);
            // Sessions are renewed every 40 ticks, half as often as passive runs.
            if (player.f_19797_ % 40 == 0) RaceSessions.renew(player);
        }
    }
}
