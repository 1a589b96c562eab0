/*
 * Holds a per-thread owner entity while scaled hands, fists and widths are computed; enter sets it
 * and clear removes it, and both reset the NikaArms150 context. Each enter must be matched by
 * clear on the same thread, or the owner lingers for later calls there.
 */
package com.obtevan.demoniclegends.update19867;

import com.obtevan.demoniclegends.update19878.NikaArms150;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class FormScene127 {
    private static final ThreadLocal<LivingEntity> OWNER = new ThreadLocal<>();
    public static final double NIKA_SCALE = 7.131780353151286;

    public static LivingEntity actor128() {
        return OWNER.get();
    }

    public static void enter(LivingEntity owner) {
        OWNER.set(owner);
        NikaArms150.clearContext();
    }

    public static void clear() {
        OWNER.remove();
        NikaArms150.clearContext();
    }

    public static double scale() {
        LivingEntity owner = OWNER.get();
        return FormState127.nika(owner) ? NIKA_SCALE : 1.0d;
    }

    public static Vec3 hand(Vec3 base, Vec3 center) {
        double scale = scale();
        if (scale == 1.0d) return base;
        // Scales the offset from center, so a hand 1 block from center ends about 7.13 blocks out.
        return center.m_82549_(base.m_82546_(center).m_82490_(scale));
    }

    public static float fist(float base) {
        return NikaArms150.fist(base);
    }

    public static double width(double base, boolean direct) {
        // Only direct widths are scaled; others stay at base.
        return direct ? base * scale() : base;
    }
}
