// Stand-in for Minecraft: net.minecraft.world.entity.projectile.AbstractArrow (flies with gravity; what it hits goes through
// Forge's ProjectileImpactEvent, then an entity takes its damage, a block holds it).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean inGround;
    private int life;
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    public void m_36781_(double damage) { baseDamage = damage; }

    @Override public void m_8119_() {
        super.m_8119_();
        // Once in the ground the stub only counts toward despawning and never re-checks its block;
        // Minecraft drops the arrow again when that block is removed.
        if (inGround) { if (++life >= 1200) m_146870_(); return; }
        if (m_9236_().f_46443_) return;
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS && !net.minecraftforge.event.ForgeEventFactory.onProjectileImpact(this, hit)) m_6532_(hit);
        if (m_213877_() || inGround) return;
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        m_20256_(v.m_82490_(0.99).m_82520_(0.0, m_20068_() ? 0.0 : -0.05, 0.0));
    }
    @Override protected void m_5790_(EntityHitResult hit) {
        Entity owner = m_19749_();
        // Critical arrows get no random extra damage here, unlike Minecraft.
        float damage = (float) Math.ceil(Math.max(0.0, m_20184_().m_82553_() * baseDamage));
        var arrow = net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("arrow"));
        if (hit.m_82443_().m_6469_(m_269291_().m_268998_(arrow, this, owner == null ? this : owner), damage)) m_146870_();
        else m_20256_(m_20184_().m_82490_(-0.1));
    }
    @Override protected void m_8060_(BlockHitResult hit) { inGround = true; m_146884_(hit.m_82450_()); m_20256_(Vec3.f_82478_); }
}
