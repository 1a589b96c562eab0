/*
 * Runs the spider form's server-side combat loop, once per game tick for each entity. Each call
 * stamps the tick and keeps or finds an enemy through SpiderImpact93.enemy. It walks toward that
 * enemy until it is within SpiderPolicy93 reach and in sight, then starts a cast once the ready
 * time has passed. All cast state lives in persistent NBT. SpiderPolicy93 times the hits,
 * SpiderImpact93 applies them, and clear() ends a cast and sets the next ready time.
 */
package com.obtevan.demoniclegends.update19833;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19831.EntityQueries90;
import com.obtevan.demoniclegends.update19838.Spider98;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelAccessor;

public final class Spider93 {
    /**
     * Persistent-data keys. TICK holds the last processed game time and READY the earliest time a
     * new cast may start. CAST holds the game time the running cast began, and its presence alone
     * marks a cast as active. MOVE holds the chosen move.
     */
    private static final String TICK_KEY = "SaturnTick19833";
    private static final String READY_KEY = "SaturnReady19833";
    private static final String CAST_KEY = "SaturnCast19833";
    private static final String MOVE_KEY = "SaturnMove19833";
    private Spider93() {}

    public static boolean tick(LevelAccessor world, Entity entity) {
        if (!(entity instanceof SaturnYokaiEntity spider)) return false;
        if (spider.m_9236_().f_46443_) return true;
        long now = spider.m_9236_().m_46467_();
        CompoundTag data = spider.getPersistentData();
        // A second call in the same game time is skipped, so timers and hits advance only once per
        // tick.
        if (data.m_128441_(TICK_KEY) && data.m_128454_(TICK_KEY) == now) return true;
        data.m_128356_(TICK_KEY, now);
        if (spider.m_21525_() || !spider.m_6084_()) { clear(spider, data, now + 20); return true; }
        AIActiveProcedure.execute(world, spider);
        if (spider.f_19797_ % 20 == 0) {
            Spider98.status(spider, 25.0, 3.0, 10.0, 10.0);
        }
        if (Combat19522.disabled(spider)) { clear(spider, data, now + 20); return true; }
        // Runs once, guarded by its own flag: it drops the older 19831 start and ready keys and
        // resets the animation.
        if (!data.m_128471_("SaturnMigrated19833")) {
            data.m_128379_("SaturnMigrated19833", true);
            data.m_128473_("SaturnStart19831");
            data.m_128473_("SaturnReady19831");
            animation(spider, "empty");
        }

        LivingEntity target = spider.m_5448_();
        if (!SpiderImpact93.enemy(spider, target)) {
            if (target != null) spider.m_6710_(null);
            clear(spider, data, now + 12);
            if (now % 20L != 0L) return true;
            // 1024 is 32 squared, matching the 32-block box, so candidates in the box corners
            // beyond 32 blocks are never chosen.
            LivingEntity nearest = null; double nearestDistance = 1024.0;
            for (LivingEntity candidate : EntityQueries90.nearby(spider.m_9236_(), LivingEntity.class, spider.m_20191_().m_82400_(32.0), candidate -> candidate.m_6095_().m_20674_() != MobCategory.MISC && SpiderImpact93.enemy(spider, candidate))) {
                double distance = spider.m_20280_(candidate);
                if (distance < nearestDistance) { nearestDistance = distance; nearest = candidate; }
            }
            spider.m_6710_(nearest); target = nearest;
            if (target == null) return true;
        }

        Combat19522.face(spider, target);
        double distance = spider.m_20280_(target);
        // With REACH 20, any squared distance above 400 counts as out of reach. Pathing toward the
        // target is refreshed only every 10 ticks, at speed 1.25.
        if (!SpiderPolicy93.inReach(distance) || !spider.m_142582_(target)) {
            clear(spider, data, now + 10);
            if (now % 10L == 0L) spider.m_21573_().m_5624_(target, 1.25);
            return true;
        }

        if (!data.m_128441_(CAST_KEY)) {
            if (now < data.m_128454_(READY_KEY)) {
                // While the cooldown runs, the spider only closes in when it is farther than 8
                // blocks (64 squared).
                if (now % 10L == 0L && spider.m_20280_(target) > 64.0) spider.m_21573_().m_5624_(target, 1.25);
                return true;
            }
            // The counter gives gatling, slam, gatling: values 0, 1 and 2 give floorMod 0, 1 and
            // 2, and only 1 picks SLAM.
            int move = Math.floorMod(data.m_128451_("SaturnCycle19833"), 3) == 1 ? SpiderPolicy93.SLAM : SpiderPolicy93.GATLING;
            data.m_128405_("SaturnCycle19833", data.m_128451_("SaturnCycle19833") + 1);
            data.m_128405_(MOVE_KEY, move);
            data.m_128356_(CAST_KEY, now);
            MinePieceBridge.clearAction(spider);
            unguard(spider);
            spider.m_21573_().m_26573_();
            animation(spider, move == SpiderPolicy93.GATLING ? "dl_spider_gatling" : "dl_spider_slam");
        }

        unguard(spider);
        int move = data.m_128451_(MOVE_KEY);
        // Age counts the ticks since CAST_KEY was stamped. A negative age means the stored time is
        // ahead of the clock, so the cast is dropped.
        int age = (int) (now - data.m_128454_(CAST_KEY));
        if (age < 0) { clear(spider, data, now + 20); return true; }
        if (SpiderPolicy93.hit(move, age)) SpiderImpact93.strike(spider, target, move, SpiderPolicy93.side(age));
        // Example: a gatling started at time 1000 ends at age 84, and the next cast becomes ready
        // at 1108 (1084 plus COOLDOWN 24).
        if (age >= SpiderPolicy93.duration(move)) clear(spider, data, now + SpiderPolicy93.COOLDOWN);
        return true;
    }

    private static void animation(SaturnYokaiEntity spider, String name) {
        spider.setAnimation(name); spider.setAnimationProcedure(name);
    }

    private static void clear(SaturnYokaiEntity spider, CompoundTag data, long ready) {
        // The empty animation plays only when a cast was running, but the ready time is always
        // overwritten, even if that moves it earlier.
        if (data.m_128441_(CAST_KEY)) { data.m_128473_(CAST_KEY); animation(spider, "empty"); }
        data.m_128356_(READY_KEY, ready);
    }

    private static void unguard(SaturnYokaiEntity spider) {
        if (spider.m_21023_(MinepieceModMobEffects.GUARD.get())) spider.m_21195_(MinepieceModMobEffects.GUARD.get());
        if (spider.m_6144_()) spider.m_5810_();
    }
}
