/*
 * Runs one step of the scramble technique per game tick through a CombatContext, and a second call
 * in the same game tick returns at once. At step 0 it clears the launch mask, records the target
 * if enemy() accepts it and starts the animation. Steps 10, 14 and 18 each launch one ScrambleHead
 * from beside the mob toward the recorded target, and step 34 clears the target and resets the
 * skill.
 */
package com.obtevan.demoniclegends.cerberus;

import com.obtevan.demoniclegends.standalone.CombatContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Scramble technique: plays the scramble animation, then launches up to three homing heads at the target. */
public final class Scramble {
    public static void tick(CombatContext c) {
        CompoundTag data = c.data; long time = c.level.m_46467_();
        // Because of this check, nextCount below runs at most once per game tick.
        if(data.m_128441_("ScrambleTick170")&&data.m_128454_("ScrambleTick170")==time)return;
        data.m_128356_("ScrambleTick170",time);
        int ticks = c.nextCount(); c.halt();
        if (ticks == 0) {
            data.m_128405_("ScrambleMask170", 0); data.m_128473_("ScrambleTarget170");
            if (c.target != null && PetCerberus.enemy(c.mob, c.target)) data.m_128362_("ScrambleTarget170", c.target.m_20148_());
            c.playAnimation("vc_scramble");
        }
        // One head each at ticks 10, 14 and 18; the mask keeps each from launching twice.
        if (ticks >= 10 && ticks <= 18 && (ticks - 10) % 4 == 0 && data.m_128403_("ScrambleTarget170")) {
            // Head indices 0, 1 and 2 map to mask bits 1, 2 and 4; for example, tick 14 gives head
            // 1 and bit 2.
            int head = (ticks - 10) / 4; int bit = 1 << head;
            int mask = data.m_128451_("ScrambleMask170");
            if ((mask & bit) == 0 && c.serverLevel.m_8791_(data.m_128342_("ScrambleTarget170")) instanceof LivingEntity victim
                    && PetCerberus.enemy(c.mob, victim)) {
                data.m_128405_("ScrambleMask170", mask | bit);
                ScrambleHead shot=CerberusRegistry.HEAD.get().m_20615_(c.serverLevel);
                if(shot!=null){
                Vec3 side=victim.m_20191_().m_82399_().m_82546_(c.mob.m_20182_()).m_82542_(1,0,1).m_82541_();
                // Spreads the three heads sideways by minus, zero and plus a quarter of m_20205_,
                // which is -0.5, 0 and 0.5 for 2.0; the vector (z, -x) is perpendicular to side in
                // the horizontal plane.
                double offset=(head-1)*c.mob.m_20205_()*0.25D;
                Vec3 spawn=c.mob.m_20182_().m_82520_(side.f_82481_*offset,c.mob.m_20206_()*0.7D,-side.f_82479_*offset)
                        .m_82549_(side.m_82490_(c.mob.m_20205_()*0.45D));
                shot.bind(c.mob,victim,spawn);c.level.m_7967_(shot);
                }
            }
        }
        if (ticks >= 34) { data.m_128473_("ScrambleTarget170"); c.resetSkill(); }
    }
    private Scramble() {}
}
