/*
 * Runs one tick of an elder-form mob's skill for its owning player, keyed by a skill number and a
 * tick counter in the mob's persistent data. On the first tick it starts the matching animation.
 * Skill 9142 eats terrain ahead and hits every ten ticks, while other skills deal a single hit at
 * tick 10. From tick 30 on, the mob goes to ElderCombat.finish.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.TerrainShockwave;
import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.elders.ElderTerrain;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ElderFruitCombat {
    public static void tick(ServerPlayer player, Mob mob) {
        // Both values are stored as doubles. cnt1 is raised before any branch, so this call works
        // with the count it started with.
        int skill = (int)mob.getPersistentData().m_128459_("skill");
        int count = (int)mob.getPersistentData().m_128459_("cnt1");
        mob.getPersistentData().m_128347_("cnt1", count + 1);
        if (mob instanceof ElderForm) {
            if (count == 0) {
                ((ElderForm)mob).elderAnimation(skill == 9142 ? "dl_devour" : skill == 9161 ? "vc_talon_dive" : "vc_wing_gust");
            }

            if (skill == 9142) {
                // The aim point is 12 blocks from the mob along the player's look direction, so
                // the player steers the devour.
                Vec3 front = mob.m_20182_().m_82549_(player.m_20154_().m_82490_(12.0D));
                ElderTerrain.eat(mob, front, 9.0D, 96);
                // Hits land at counts 0, 10, 20 and 30, four in all, because count 30 still runs
                // this branch before finish.
                if (count % 10 == 0) {
                    hit(player, mob, front, 14.0D, 24.0F);
                }
            } else if (count == 10) {
                // Uses the mob's own position when it has no target. Skill 9161 hits within 12
                // blocks for 38, and any other skill within 28 for 22.
                Vec3 center = mob.m_5448_() == null ? mob.m_20182_() : mob.m_5448_().m_20182_();
                hit(player, mob, center, skill == 9161 ? 12.0D : 28.0D, skill == 9161 ? 38.0F : 22.0F);
            }
        }

        if (count >= 30) {
            ElderCombat.finish(mob);
        }
    }

    private static void hit(ServerPlayer player, Mob mob, Vec3 center, double radius, float damage) {
        // The radius inflates a point into a box, so the search reaches farther along diagonals
        // than a sphere would. It skips the player, the mob, dead entities and the player's
        // allies.
        for (LivingEntity target : mob.m_9236_().m_6443_(
            LivingEntity.class, new AABB(center, center).m_82400_(radius),
            living -> living != player
                    && living != mob
                    && living.m_6084_()
                    && !player.m_7307_(living)
        )) {
            LegendDamage.hit(target, mob, player, damage);
        }

        // The shockwave is scheduled on every call, even when nothing was struck.
        TerrainShockwave.schedule(player.m_284548_(), player, center, 12.0F, 0.2F, true);
    }
}
