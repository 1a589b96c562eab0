/*
 * Supplies occlusion checks for oversized bodies: giant decides which entities qualify, and seen
 * traces a block-collider ray from each sample point to the viewer, skipping points whose path
 * crosses an unloaded chunk or runs past 512 blocks.
 */
package com.obtevan.demoniclegends.update19880;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.update19867.FormState127;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Multi-point visibility of large bodies: the fraction of 27 sample points across the body's box that have a
 *  clear line to the viewer point. Paths crossing unloaded chunks count as blocked. */
public final class Exposure152 {
    public static boolean giant(Entity entity) {
        AABB b = entity.m_20191_();
        // The largest side must exceed 4 blocks; a 3 by 5 by 3 box passes this test and a 4 by 4
        // by 4 box does not.
        if (Math.max(b.f_82291_ - b.f_82288_, Math.max(b.f_82292_ - b.f_82289_, b.f_82293_ - b.f_82290_)) <= 4.0) return false;
        String id = Limbs152.id(entity);
        return id.startsWith("demoniclegends:") || id.startsWith("neronaimu:") || FruitForms.state(entity) != null
                || FormState127.nika(entity) || FormState127.imu(entity);
    }

    private static boolean loaded(Entity entity, Vec3 from, Vec3 to) {
        double d = Math.sqrt(from.m_82557_(to));
        if (!Double.isFinite(d) || d > 512D) return false;
        // One chunk check per 8 blocks of path, both ends included: a 20-block path gives 3 steps
        // and checks t = 0, 1/3, 2/3 and 1.
        int steps = Math.max(1, (int) Math.ceil(d / 8D));
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            if (!entity.m_9236_().m_46805_(BlockPos.m_274561_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t, from.f_82481_ + (to.f_82481_ - from.f_82481_) * t))) return false;
        }
        return true;
    }

    public static float seen(Vec3 eye, Entity entity) {
        AABB b = entity.m_20191_(); int clear = 0;
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 3; z++) {
            // (i + 0.25) / 2.5 places points at 10, 50 and 90 percent of each side, so on a box 0
            // to 10 wide they sit at 1, 5 and 9.
            Vec3 p = new Vec3(b.f_82288_ + (b.f_82291_ - b.f_82288_) * (x + .25) / 2.5,
                    b.f_82289_ + (b.f_82292_ - b.f_82289_) * (y + .25) / 2.5,
                    b.f_82290_ + (b.f_82293_ - b.f_82290_) * (z + .25) / 2.5);
            if (!loaded(entity, p, eye)) continue;
            if (entity.m_9236_().m_45547_(new ClipContext(p, eye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
                    .m_6662_() == HitResult.Type.MISS) clear++;
        }
        // Divides by all 27 points, so skipped points lower the result; 9 clear points give 0.333.
        return clear / 27F;
    }

    private Exposure152() {}
}
