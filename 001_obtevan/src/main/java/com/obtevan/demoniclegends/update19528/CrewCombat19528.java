/*
 * Limits crew mobs that CrewOrders19525 reports as owned: they never fight allies, may fight
 * anything that is neither a player nor in a crew, and may fight other players or crew members
 * only while a provocation mark is live. A player's damaging hit on a non-ally marks the mob
 * members of the attacker's crew against the victim's side and those of the victim's crew against
 * the attacker's side, for 1200 ticks. Attacks and target changes that break the rule are
 * cancelled, and a tick handler drops a held target once its mark expires.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.NativeRagnirEntity;
import com.obtevan.demoniclegends.crew19525.CrewOrders19525;
import com.obtevan.demoniclegends.crew19525.CrewUnique19525;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19527.Alliances19527;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps owned crew mobs off allies and unprovoked sides; a player's hit provokes both crews against each other. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewCombat19528 {
    /**
     * Crew members map to their team name and everyone else to their own m_20149_ string, so a
     * crewless player is tracked alone.
     */
    private static String side(Entity entity) { var team = Alliances19527.crew(entity); return team == null ? "player:" + entity.m_20149_() : "crew:" + team.m_5758_(); }

    public static boolean allowed(Mob mob, LivingEntity target) {
        if (target == null || Alliances19527.allied(mob, target)) return false;
        if (!(target instanceof Player) && Alliances19527.crew(target) == null) return true;
        // A mark set at time 5000 holds until 6200: a check at 6199 allows the fight, and one at
        // 6200 does not.
        return mob.getPersistentData().m_128454_("Provoked19528_" + side(target)) > mob.m_9236_().m_46467_();
    }

    /** Cancels attacks by owned mobs on targets they may not fight. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protect(LivingAttackEvent event) {
        // HIGHEST priority cancels the attack before lower-priority handlers run.
        if (event.getSource().m_7639_() instanceof Mob mob && CrewOrders19525.owned(mob) && !allowed(mob, event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingHurtEvent event) {
        if (event.getAmount() <= 0 || event.getEntity().m_9236_().f_46443_ || !(event.getSource().m_7639_() instanceof Player attacker) || Alliances19527.allied(attacker, event.getEntity())) return;
        var attackingCrew = Alliances19527.crew(attacker); var defendingCrew = Alliances19527.crew(event.getEntity());
        long until = attacker.m_9236_().m_46467_() + 20 * 60;
        // mark needs the server to resolve team members, so without one nothing is written.
        if (attacker.m_20194_() == null) return;
        // A crewless attacker or victim leaves that direction unmarked.
        mark(attacker, attackingCrew, side(event.getEntity()), until);
        mark(attacker, defendingCrew, side(attacker), until);
    }

    private static void mark(Player attacker, PlayerTeam team, String side, long until) {
        if (team == null) return;
        // Members are resolved by name; player members and unresolved names are skipped, and a
        // repeat hit overwrites the expiry, extending it.
        for (String member : team.m_6809_()) if (CrewLimits19521.find(attacker.m_20194_(), member) instanceof Mob mob) mob.getPersistentData().m_128356_("Provoked19528_" + side, until);
    }

    /** Cancels target changes of owned mobs toward targets they may not fight. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void target(LivingChangeTargetEvent event) {
        // A null new target is never cancelled, so owned mobs can always drop a target.
        if (event.getEntity() instanceof Mob mob && CrewOrders19525.owned(mob) && event.getNewTarget() != null && !allowed(mob, event.getNewTarget()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getEntity() instanceof NativeRagnirEntity) {
            // When the team named by the entity's m_20149_ string is a crew team, that same team
            // is passed back to m_6519_ on every server tick.
            Scoreboard board = event.getEntity().m_9236_().m_6188_(); var active = board.m_83500_(event.getEntity().m_20149_());
            if (CrewUnique19525.isCrew(active)) board.m_6519_(event.getEntity().m_20149_(), active);
        }
        // Expired marks are enforced here, since no event fires when a mark lapses.
        if (event.getEntity() instanceof Mob mob && CrewOrders19525.owned(mob) && mob.m_5448_() != null && !allowed(mob, mob.m_5448_())) mob.m_6710_(null);
    }
}
