/*
 * Controls Shamrock's Cerberus summons through persistent tags on the Shamrock host. initialize
 * runs on join and every server tick: it sets a startup cooldown once and, while no Cerberus
 * lives, fills the legacy summon keys with a placeholder id. tick (or summonControlled) writes a
 * short authorization window, then summon checks that window, the cooldown and any living
 * Cerberus, and spawns one. The LOWEST-priority companion handler then strips the Cerberus's
 * goals, makes it attack the summoner's target or follow the summoner, and discards it once the
 * summoner dies or 600 ticks pass.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Controls when Shamrock summons its Cerberus legend and how that Cerberus follows its summoner. */
@Mod.EventBusSubscriber(modid="demoniclegends")
public final class ShamrockSummoning {
    /**
     * Matches by full registry id, so only "minepiece:shamrock" Mobs qualify.
     */
    private static boolean shamrock(Entity entity) {
        return entity instanceof Mob && EntityType.m_20613_(entity.m_6095_()).toString().equals("minepiece:shamrock");
    }
    private static void initialize(Mob host) {
        CompoundTag tags = host.getPersistentData();
        // Runs once per host: the flag keeps the cooldown from being pushed back on every tick.
        if (!tags.m_128471_("CerberusRules30")) {
            tags.m_128379_("CerberusRules30", true);
            tags.m_128473_("CerberusRollAt");
            // Enforces at least a 100-tick wait after first sight; e.g. at time 5000 with no
            // earlier CerberusReady, it becomes 5100.
            tags.m_128356_("CerberusReady", Math.max(tags.m_128454_("CerberusReady"),
                    host.m_9236_().m_46467_() + 100L));
        }
        // Without a living Cerberus, the legacy summon keys hold a dormant placeholder id.
        if (!(host.m_9236_() instanceof ServerLevel level && tags.m_128403_("LegendCerberus")
                && level.m_8791_(tags.m_128342_("LegendCerberus")) instanceof LegendEntity live
                && live.m_6084_())) {
            // nameUUIDFromBytes is deterministic, so the same host always gets the same
            // placeholder and repeated ticks write identical values.
            UUID inherited = UUID.nameUUIDFromBytes(("demoniclegends/dormant-cerberus/"
                    + host.m_20148_()).getBytes(StandardCharsets.UTF_8));
            for (String key : new String[]{"demoniclegends_cerberus", "voidcentury_cerberus"})
                tags.m_128362_(key, inherited);
            tags.m_128405_("voidcentury_cerberus_calm", 0);
        }
    }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void preventLegacySummon(LivingEvent.LivingTickEvent event) {
        // Client-side entities are skipped so tags change only on the server.
        if (event.getEntity().m_9236_().f_46443_ || !shamrock(event.getEntity())) return;
        initialize((Mob) event.getEntity());
    }
    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        // Clearing this flag on every server-side legend join makes companion strip the goals
        // again after the entity is loaded or re-added.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LegendEntity joined)
            joined.getPersistentData().m_128473_("CompanionGoals30");
        if (event.getLevel().f_46443_ || !shamrock(event.getEntity())) return;
        initialize((Mob) event.getEntity());
    }

    /**
     * Authorizes and attempts a summon; a controlled host that has never summoned skips a
     * cooldown that ends within the next 100 ticks.
     */
    public static LegendEntity summonControlled(Mob host) {
        CompoundTag tags = host.getPersistentData();
        initialize(host);
        long at = host.m_9236_().m_46467_();
        int issued = tags.m_128451_("CerberusSummons");
        // Example: at time 1000 with CerberusReady 1080, a controlled host that has never summoned
        // gets CerberusReady 1000 and can summon at once.
        if (Possession.controlled(host) && issued == 0
                && tags.m_128454_("CerberusReady") <= at + 100L)
            tags.m_128356_("CerberusReady", at);
        // The window lasts two ticks: summon accepts any time up to at + 2.
        tags.m_128356_("CerberusAuthorized30", at + 2L);
        return summon(host);
    }

    /**
     * Spawns Cerberus when authorized, off cooldown and none is alive; returns null otherwise.
     */
    public static LegendEntity summon(Mob host) {
        // Works only for a Shamrock on a server level, so a failed check simply returns null.
        if (!shamrock(host) || !(host.m_9236_() instanceof ServerLevel level)) return null;
        CompoundTag tags = host.getPersistentData();
        initialize(host);
        long at = level.m_46467_();
        // Refuses while the stored Cerberus still resolves to a living legend.
        if (tags.m_128403_("LegendCerberus") && level.m_8791_(tags.m_128342_("LegendCerberus")) instanceof LegendEntity alive
                && alive.m_6084_()) return null;
        // Needs an authorization whose window has not passed and an expired cooldown.
        if (!tags.m_128441_("CerberusAuthorized30") || at > tags.m_128454_("CerberusAuthorized30")
                || at < tags.m_128454_("CerberusReady")) return null;
        // The authorization is consumed before spawning, so a failed spawn below needs a new
        // authorization.
        tags.m_128473_("CerberusAuthorized30");

        LegendEntity beast = (LegendEntity) ((EntityType) DemonicLegends.TYPES.get(Profile.CERBERUS).get()).m_20615_(level);
        if (beast == null) return null;
        // A controlled host hands ownership to the entity stored as its Zoan owner.
        LivingEntity owner = host;
        // ZoanOwner is read as an entity id in this level; if it does not resolve to a living
        // entity, the host stays the owner.
        if (Possession.controlled(host) && host.getPersistentData().m_128441_("ZoanOwner")
                && level.m_6815_(host.getPersistentData().m_128451_("ZoanOwner")) instanceof LivingEntity guider)
            owner = guider;
        // The Cerberus appears four blocks along +X from the owner, not from the host.
        beast.m_146884_(owner.m_20182_().m_82520_(4.0, 0.0, 0.0));
        CompoundTag beastTags = beast.getPersistentData();
        // The summoner is stored both as a UUID and as a string under OWNER_UUID.
        beastTags.m_128362_("Summoner", owner.m_20148_());
        beastTags.m_128359_("OWNER_UUID", owner.m_20148_().toString());
        // companion discards the Cerberus once game time reaches this value, 600 ticks after the
        // summon.
        beastTags.m_128356_("SummonExpires", at + 600L);
        beastTags.m_128379_("CerberusCompanion30", true);
        // Starts on the host's current target even when another entity owns it.
        beast.m_6710_(host.m_5448_());
        // If the level rejects the entity, no keys, cooldown or count are updated.
        if (!level.m_7967_(beast)) return null;

        // Writing the real id over all three keys replaces the placeholders until this Cerberus
        // dies.
        for (String key : new String[]{"LegendCerberus", "demoniclegends_cerberus", "voidcentury_cerberus"})
            tags.m_128362_(key, beast.m_20148_());
        // Next summon allowed 1000 ticks later, e.g. summon at 8000 makes CerberusReady 9000.
        tags.m_128356_("CerberusReady", at + 1_000L);
        tags.m_128405_("CerberusSummons", tags.m_128451_("CerberusSummons") + 1);
        return beast;
    }

    /** Runs Shamrock's Cerberus roll; returns true when the entity is a server-side Shamrock. */
    public static boolean tick(LivingEntity entity) {
        // The false result tells the caller this entity is not a server-side Shamrock; every other
        // path returns true.
        if (!(entity instanceof Mob host) || !EntityType.m_20613_(entity.m_6095_()).toString().equals("minepiece:shamrock")
                || !(entity.m_9236_() instanceof ServerLevel level)) return false;
        initialize(host);
        CompoundTag tags = host.getPersistentData();
        long at = level.m_46467_();
        LivingEntity target = host.m_5448_();
        // A living Cerberus only takes over the host's target; no new roll is made.
        if (tags.m_128403_("LegendCerberus") && level.m_8791_(tags.m_128342_("LegendCerberus")) instanceof LegendEntity beast
                && beast.m_6084_()) {
            beast.m_6710_(target); return true;
        }
        // With no living target (or when m_21525_ is true) any pending roll is dropped, so a new
        // delay starts when fighting resumes.
        if (target == null || !target.m_6084_() || host.m_21525_()) { tags.m_128473_("CerberusRollAt"); return true; }
        if (at < tags.m_128454_("CerberusReady")) return true;
        // The first roll is scheduled 100 to 300 ticks ahead, since nextInt(201) yields 0 to 200.
        if (!tags.m_128441_("CerberusRollAt")) {
            tags.m_128356_("CerberusRollAt", at + 100L + host.m_217043_().m_188503_(201));
            return true;
        }
        if (at < tags.m_128454_("CerberusRollAt")) return true;
        // One chance in three to summon; on failure the next roll comes 80 to 200 ticks later.
        if (host.m_217043_().m_188503_(3) == 0) {
            tags.m_128473_("CerberusRollAt");
            tags.m_128356_("CerberusAuthorized30", at + 2L);
            // Authorizes and summons in the same tick; summon may still refuse because of the
            // cooldown or a failed spawn.
            summon(host);
        } else tags.m_128356_("CerberusRollAt", at + 80L + host.m_217043_().m_188503_(121));
        return true;
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void companion(LivingEvent.LivingTickEvent event) {
        // Handles only server-side Cerberus legends that carry a Summoner tag.
        if (!(event.getEntity() instanceof LegendEntity beast) || beast.profile() != Profile.CERBERUS
                || beast.m_9236_().f_46443_ || !beast.getPersistentData().m_128403_("Summoner")
                || !(beast.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag tags = beast.getPersistentData();
        // If the summoner no longer resolves to a living entity, or the 600-tick lease has
        // expired, the Cerberus is discarded.
        if (!(FormSupport.resolve(level, tags.m_128342_("Summoner")) instanceof LivingEntity host)
                || !host.m_6084_() || level.m_46467_() >= tags.m_128454_("SummonExpires")) {
            beast.m_146870_(); return;
        }
        if (!tags.m_128471_("CompanionGoals30")) {
            // Reads Mob's goal-selector field by reflection and removes every goal, so only this
            // handler steers the Cerberus; a missing field aborts with IllegalStateException.
            try {
                Field f = Mob.class.getDeclaredField("f_21346_");
                f.setAccessible(true);
                ((GoalSelector) f.get(beast)).m_262460_(existing -> true);
            } catch (ReflectiveOperationException error) { throw new IllegalStateException(error); }
            tags.m_128379_("CompanionGoals30", true);
        }
        // A Mob summoner lends its attack target, and any other summoner the entity from m_21214_.
        LivingEntity goal = host instanceof Mob mob ? mob.m_5448_() : host.m_21214_();
        // Drops a dead candidate, the Cerberus itself or an ally of the summoner, and falls back
        // to the entity from m_21188_, which gets the same check.
        if (goal == null || !goal.m_6084_() || goal == beast || host.m_7307_(goal))
            goal = host.m_21188_();
        if (goal != null && (!goal.m_6084_() || goal == beast || host.m_7307_(goal))) goal = null;
        beast.m_6710_(goal);
        if (goal == null) {
            // With nothing to fight, any running action is ended and cleared.
            if (beast.action() != 0) { beast.finishExpansionAction(); MinePieceBridge.clearAction(beast); }
            double distance = beast.m_20280_(host);
            // Distances are squared: past 96 blocks (9216) it teleports beside the summoner, but
            // only if the summoner's block position is loaded.
            if (distance > 96.0 * 96.0 && level.m_46805_(host.m_20183_())) {
                beast.m_146884_(host.m_20182_().m_82520_(4.0, 0.0, 0.0));
                beast.m_20256_(Vec3.f_82478_);
            } else if (distance > 14.0 * 14.0) {
                beast.m_21573_().m_5624_(host, 1.35);
                // Zeroing Y before normalizing keeps the push horizontal, and the current vertical
                // speed is kept.
                Vec3 chase = host.m_20182_().m_82546_(beast.m_20182_()).m_82542_(1.0, 0.0, 1.0)
                        .m_82541_().m_82490_(0.55);
                beast.m_20256_(new Vec3(chase.f_82479_, beast.m_20184_().f_82480_, chase.f_82481_));
            }
        }
    }
}
