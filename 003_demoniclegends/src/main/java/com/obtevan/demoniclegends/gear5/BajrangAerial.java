/*
 * Lifts a JoyboyEntity into a timed hover. begin saves an anchor column, a base height and a top
 * height in the entity's persistent data and sets the ACTIVE flag. tick, given an age counting
 * from 1, eases the entity up over RISE ticks and then holds it. end restores the saved flag and
 * removes every key; tick and end do nothing unless begin has set ACTIVE.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public final class BajrangAerial {
    /**
     * END is 112, the rise plus the hover, and callers compare their own age against it.
     */
    public static final int RISE = 12, HOVER = 100, END = RISE + HOVER;
    private static final String ACTIVE = "BajrangHover165";

    public static void begin(LivingEntity entity) {
        if (!(entity instanceof JoyboyEntity)) return;
        // Ending first restores any hover still running, so the flag saved below is the one from
        // before any hover, not the value forced on by a previous begin.
        end(entity);
        CompoundTag data = entity.getPersistentData();
        data.m_128379_(ACTIVE, true);
        data.m_128379_("BajrangOldGravity165", entity.m_20068_());
        data.m_128347_("BajrangAirX165", entity.m_20185_());
        data.m_128347_("BajrangAirZ165", entity.m_20189_());
        data.m_128347_("BajrangAirBase165", entity.m_20186_());
        // The top is the base plus 2.5 times the value, clamped to 12..18; values 2, 6 and 8 give
        // rises of 12, 15 and 18.
        data.m_128347_("BajrangAirTop165",
                entity.m_20186_() + Math.min(18D, Math.max(12D, entity.m_20206_() * 2.5D)));
        entity.m_20242_(true);
        entity.f_19789_ = 0F;
    }

    public static void tick(LivingEntity entity, int age) {
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(ACTIVE)) return;
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_6858_(false);
        }
        double t = Math.min(1D, age / (double) RISE);
        // Smoothstep easing from base to top: at age 6, t is 0.5 and the eased fraction is 0.5,
        // and at age 12 the target is the top. Later ages use the stored hold height.
        double y = age <= RISE
                ? data.m_128459_("BajrangAirBase165") + (data.m_128459_("BajrangAirTop165")
                        - data.m_128459_("BajrangAirBase165")) * (t * t * (3D - 2D * t))
                : data.m_128459_("BajrangAirHold165");
        entity.m_20242_(true);
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0F;
        // Moves by the gap between the stored anchors and the current values, so each tick pulls
        // the entity back to the anchor column even after it is pushed aside.
        entity.m_6478_(MoverType.SELF, new Vec3(
                data.m_128459_("BajrangAirX165") - entity.m_20185_(),
                y - entity.m_20186_(),
                data.m_128459_("BajrangAirZ165") - entity.m_20189_()));
        // Records where the rise actually stopped, which may be below the top if the move was
        // blocked, so the hover holds that height.
        if (age == RISE) data.m_128347_("BajrangAirHold165", entity.m_20186_());
    }

    public static void end(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(ACTIVE)) return;
        boolean gravity = data.m_128471_("BajrangOldGravity165");
        entity.m_20242_(gravity);
        entity.f_19789_ = 0F;
        entity.m_20256_(new Vec3(0D, gravity ? 0D : -0.12D, 0D));
        for (String key : new String[] {ACTIVE, "BajrangOldGravity165", "BajrangAirX165", "BajrangAirZ165",
            "BajrangAirBase165", "BajrangAirTop165", "BajrangAirHold165"}) data.m_128473_(key);
    }

    private BajrangAerial() {}
}
