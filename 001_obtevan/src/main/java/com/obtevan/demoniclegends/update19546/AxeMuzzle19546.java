/*
 * Returns a point at 85% of the caster's height, offset 0.45 to one side and 1.25 forward along
 * its horizontal look direction.
 */
package com.obtevan.demoniclegends.update19546;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class AxeMuzzle19546 {
    private AxeMuzzle19546() { }

    public static Vec3 at(LivingEntity caster) {
        Vec3 look = caster.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // A look straight up or down has no horizontal part, so +Z is used.
        if (look.m_82556_() < .001D) look = new Vec3(0, 0, 1);
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        return caster.m_20182_().m_82520_(0, caster.m_20206_() * .85D, 0)
                .m_82549_(side.m_82490_(.45D)).m_82549_(look.m_82490_(1.25D));
    }
}
