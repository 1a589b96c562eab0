// Stand-in for Minecraft: net.minecraft.world.entity.projectile.Projectile (an entity with an owner that hits things it moves into).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner, hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { if (owner != null) { ownerUUID = owner.m_20148_(); cachedOwner = owner; } }
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level) { cachedOwner = level.m_8791_(ownerUUID); return cachedOwner; }
        return null;
    }
    public Entity getOwner() { return m_19749_(); }
    @Override public void m_8119_() {
        // Minecraft also sends a projectile-shoot game event on this first tick; the stub only
        // sets the flag.
        if (!hasBeenShot) hasBeenShot = true;
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.m_8119_();
    }
    private boolean checkLeftOwner() { Entity owner = m_19749_(); return owner == null || !owner.m_20191_().m_82400_(1.0).m_82381_(m_20191_().m_82369_(m_20184_())); }
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_(m_217043_().m_216328_(0.0, 0.0172275 * inaccuracy), m_217043_().m_216328_(0.0, 0.0172275 * inaccuracy), m_217043_().m_216328_(0.0, 0.0172275 * inaccuracy)).m_82490_(velocity);
        m_20256_(v);
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * (180F / Math.PI)));
        m_146926_((float) (Math.atan2(v.f_82480_, h) * (180F / Math.PI)));
        f_19859_ = m_146908_(); f_19860_ = m_146909_();
    }
    /**
     * Minecraft also lets the struck block react to a block hit; here only the subclass hook runs.
     */
    protected void m_6532_(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) hit);
        else if (hit.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) hit);
    }
    protected void m_5790_(EntityHitResult hit) {}
    protected void m_8060_(BlockHitResult hit) {}
    protected boolean m_5603_(Entity target) {
        if (!target.m_5833_() && target.m_6084_() && target.m_6087_()) { Entity owner = m_19749_(); return owner == null || leftOwner || !owner.m_20365_(target); }
        return false;
    }
    @Override protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); if (leftOwner) tag.m_128379_("LeftOwner", true); tag.m_128379_("HasBeenShot", hasBeenShot); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; } leftOwner = tag.m_128471_("LeftOwner"); hasBeenShot = tag.m_128471_("HasBeenShot"); }
}
