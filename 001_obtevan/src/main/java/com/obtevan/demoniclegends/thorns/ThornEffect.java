/*
 * A gravity-free projectile entity that plays one of five thorn attacks around its position,
 * chosen by the synced mode. create spawns it for an owner and records the owner's NightmareOwners
 * generation, an optional target, the target's size and the target's offset as synced data. Each
 * server tick then advances age and runs the mode's behaviour. The entity is removed once age
 * reaches duration, the owner is gone or dead, or the owner's generation has changed. Save and
 * load mirror the synced values, so a reloaded effect resumes at the same age.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.nightmares.NightmareOwners;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ThornEffect extends Projectile {
    public static final int LOTUS = 0;
    public static final int PRISON = 1;
    public static final int WALL = 2;
    public static final int WHIP = 3;
    public static final int BURST = 4;

    /**
     * Synced so clients can read mode, age, size and end; EX, EY and EZ hold end as an offset from
     * the effect's position, not a world point.
     */
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> EX = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> EY = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> EZ = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    /**
     * Resolved afresh each tick through ThornTargets.living, so no entity reference is held; null
     * when created without a target.
     */
    private UUID targetId;
    /**
     * Owner's generation at creation; a mismatch on a later tick discards the effect.
     */
    private int generation;

    /**
     * Gravity is off so the effect stays where create placed it; only WHIP moves itself, each
     * tick.
     */
    public ThornEffect(EntityType<? extends ThornEffect> type, Level level) { super(type, level); m_20242_(true); }
    @Override protected void m_8097_() {
        f_19804_.m_135372_(MODE, 0); f_19804_.m_135372_(AGE, 0); f_19804_.m_135372_(WIDTH, 0.6F); f_19804_.m_135372_(HEIGHT, 1.8F);
        f_19804_.m_135372_(EX, 0F); f_19804_.m_135372_(EY, 0F); f_19804_.m_135372_(EZ, 1F);
    }
    public int mode() { return f_19804_.m_135370_(MODE); }
    public int age() { return f_19804_.m_135370_(AGE); }
    public float width() { return f_19804_.m_135370_(WIDTH); }
    public float height() { return f_19804_.m_135370_(HEIGHT); }
    public Vec3 end() { return new Vec3(f_19804_.m_135370_(EX), f_19804_.m_135370_(EY), f_19804_.m_135370_(EZ)); }
    /**
     * Lifetime in ticks: PRISON 100, matching the stun applied in create; WHIP 18; BURST 38; LOTUS
     * and WALL 80.
     */
    public int duration() { return mode() == PRISON ? 100 : mode() == WHIP ? 18 : mode() == BURST ? 38 : 80; }
    private void setEnd(Vec3 end) { f_19804_.m_135381_(EX, (float) end.f_82479_); f_19804_.m_135381_(EY, (float) end.f_82480_); f_19804_.m_135381_(EZ, (float) end.f_82481_); }

    public static ThornEffect create(LivingEntity owner, int mode, Vec3 origin, LivingEntity target) {
        ServerLevel level = (ServerLevel) owner.m_9236_();
        ThornEffect e = (ThornEffect) ThornRegistry.EFFECT.get().m_20615_(level);
        e.m_5602_(owner); e.generation = NightmareOwners.get(level).generation(owner.m_20148_());
        e.f_19804_.m_135381_(MODE, mode); e.m_146884_(origin);
        // With a target, end runs from origin to the target's box centre and the box size is
        // copied; without one, end is the owner's look direction flattened to horizontal and
        // normalised.
        if (target != null) { e.targetId = target.m_20148_(); e.f_19804_.m_135381_(WIDTH, target.m_20205_()); e.f_19804_.m_135381_(HEIGHT, target.m_20206_()); e.setEnd(target.m_20191_().m_82399_().m_82546_(origin)); }
        else e.setEnd(owner.m_20154_().m_82542_(1D, 0D, 1D).m_82541_());
        // The stun lasts 100 ticks, the same as PRISON's duration, and shows no particles.
        if (mode == PRISON && target != null) target.m_7292_(new MobEffectInstance(MinePieceBridge.effect("stun"), 100, 0, false, false));
        level.m_7967_(e); return e;
    }
    /**
     * Offset of spike i (0..15). For WALL, spikes lie on the line perpendicular to the horizontal
     * end direction, 0.85 apart and centred, so i=0 gives -6.375 and i=15 gives +6.375. Otherwise
     * spikes form a 16-way ring at i*22.5 degrees, with radius cycling 2, 4, 6, 8, or 4, 6.2, 8.4
     * for BURST.
     */
    public Vec3 spike(int i) {
        if (mode() == WALL) { Vec3 d = end().m_82542_(1D, 0D, 1D).m_82541_(); return new Vec3(d.f_82481_, 0D, -d.f_82479_).m_82490_((i - 7.5D) * .85D); }
        double ang = i * Math.PI * 2D / 16D; double r = mode() == BURST ? 4D + i % 3 * 2.2D : 2 + i % 4 * 2D;
        return new Vec3(Math.cos(ang) * r, 0D, Math.sin(ang) * r);
    }
    /**
     * Acts only on enemies of the owner, calling LegendDamage.hit with a fixed base of 30. Each
     * successful hit increments the owner's ThornDamageHits counter. Wave hits also shove the
     * target 1.5 horizontally away from the effect, with 0.5 upward.
     */
    private void damage(LivingEntity owner, LivingEntity target, float raw, boolean wave) {
        float base = 30F;
        if (!ThornTargets.enemy(owner, target)) return;
        if (LegendDamage.hit(target, this, owner, base)) { owner.getPersistentData().m_128405_("ThornDamageHits", owner.getPersistentData().m_128451_("ThornDamageHits") + 1); if (wave) { Vec3 k = target.m_20182_().m_82546_(m_20182_()).m_82542_(1D,0D,1D).m_82541_().m_82490_(1.5D); target.m_20334_(k.f_82479_, .5D, k.f_82481_); target.f_19812_ = true; } }
    }
    @Override public void m_8119_() {
        // All logic runs on the server; clients only render from synced data.
        super.m_8119_(); if (m_9236_().f_46443_) return;
        // Checked before anything else, so no mode logic ever runs at an age of duration or more.
        int a = age(); if (a >= duration()) { m_146870_(); return; }
        if (!(m_19749_() instanceof LivingEntity owner) || !owner.m_6084_()) { m_146870_(); return; }
        ServerLevel level = (ServerLevel) m_9236_(); NightmareOwners data = NightmareOwners.get(level);
        if (data.dead(owner.m_20148_()) || data.generation(owner.m_20148_()) != generation) { m_146870_(); return; }
        LivingEntity target = ThornTargets.living(level, targetId);
        if (mode() == PRISON) {
            if (!ThornTargets.enemy(owner, target)) { m_146870_(); return; }
            // Pins the target at the effect's position. Velocity and fall distance are zeroed so
            // release causes no fall damage, and mobs drop their current path.
            Vec3 p = m_20182_(); target.m_20334_(0D, 0D, 0D); target.f_19789_ = 0F; if (target instanceof Mob m) m.m_21573_().m_26573_();
            // Players are teleported only every fifth tick (ages 0, 5, 10 and so on); other
            // entities are placed every tick.
            if (target instanceof ServerPlayer sp) { if (a % 5 == 0) sp.m_8999_(level, p.f_82479_, p.f_82480_, p.f_82481_, sp.m_146908_(), sp.m_146909_()); }
            else target.m_6021_(p.f_82479_, p.f_82480_, p.f_82481_);
            // Hits land at ages 0, 20, 40, 60 and 80, five over the 100-tick duration.
            if (a % 20 == 0) damage(owner, target, 16, false);
        } else if (mode() == WHIP) {
            // Anchored 0.35 below the owner's eyes, and end is re-aimed at the target each tick,
            // so the lash follows both.
            m_146884_(owner.m_146892_().m_82520_(0D, -.35D, 0D));
            if (target != null) setEnd(target.m_20191_().m_82399_().m_82546_(m_20182_()));
            // Strikes once, at age 5, if the target is an enemy within 64 blocks, compared
            // squared.
            if (a == 5 && ThornTargets.enemy(owner, target) && owner.m_20280_(target) < 64D * 64D) {
                damage(owner, target, 60, false);
                // Pulls the target horizontally toward the owner at 1.7 with a 0.35 lift, then
                // breaks blocks around the target.
                Vec3 p = owner.m_20182_().m_82546_(target.m_20182_()).m_82542_(1D, 0D, 1D).m_82541_().m_82490_(1.7D);
                target.m_20334_(p.f_82479_, .35D, p.f_82481_); target.f_19812_ = true;
                ThornTerrain.breakBlocks(owner, target.m_20182_(), 2D, 16);
            }
        } else {
            // LOTUS fires at ages 0, 3 and so on up to 39: fourteen volleys aimed at the target's
            // centre, or one block above the effect when there is no target.
            if (mode() == LOTUS && a < 42 && a % 3 == 0) {
                Vec3 o = owner.m_146892_().m_82520_(0D, -.2D, 0D); Vec3 t = target == null ? m_20182_().m_82520_(0, 1, 0) : target.m_20191_().m_82399_(); Vec3 d = t.m_82546_(o).m_82541_();
                // Side needles (i=±1) are offset sideways by ±0.035 and raised 0.015, and the
                // (a%9-4)*0.005 term sways all three from volley to volley.
                for (int i = -1; i <= 1; i++) { double y = i * .035D + (a % 9 - 4) * .005D; ThornNeedle.shoot(owner, o, d.m_82549_(new Vec3(y, Math.abs(i) * .015D, -y)).m_82541_(), 32F); }
            }
            if (mode() == WALL) {
                // the wall removes projectiles crossing its plane unless they come from the owner or an ally
                Vec3 d = end().m_82542_(1D, 0D, 1D).m_82541_()
                        , c = m_20182_(); int seen = 0;
                for (Projectile p : level.m_6443_(Projectile.class, m_20191_().m_82400_(12D), x -> x != this && x.m_19749_() != owner)) {
                    // At most 96 projectiles are examined per tick.
                    if (seen++ >= 96) break;
                    Vec3 r = p.m_20182_().m_82546_(c);
                    // Removal needs the projectile to be within 1.5 of the plane along d and
                    // within 7 vertically of the centre.
                    if (Math.abs(r.m_82526_(d)) < 1.5D && Math.abs(r.f_82480_) < 7D && !(p.m_19749_() instanceof LivingEntity ally && ThornTargets.ally(owner, ally))) p.m_146870_();
                }
            }
            // Damage waves: BURST once, at age 10; LOTUS and WALL at ages 14, 34, 54 and 74.
            if (mode() == BURST ? a == 10 : a >= 14 && (a - 14) % 20 == 0) {
                int hit = 0; double r = mode() == BURST ? 12D : 10D;
                // The box query is a cube, so the distance check below trims it to radius r; at
                // most 192 entities are processed per wave.
                for (LivingEntity u : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(r), x -> ThornTargets.enemy(owner, x))) {
                    if (hit++ >= 192) break;
                    // WALL additionally skips anything farther than 2.2 from its plane.
                    if (ThornTargets.distanceSquared(u.m_20191_(), m_20182_()) > r * r || (mode() == WALL && Math.abs(u.m_20182_().m_82546_(m_20182_()).m_82526_(end().m_82542_(1D,0D,1D).m_82541_())) > 2.2D)) continue;
                    damage(owner, u, mode() == BURST ? 70F : mode() == WALL ? 32F : 38F, mode() == BURST);
                }
            }
            // Blocks are broken half a block below the spike bases in rounds of four: age 10 takes
            // i=1,5,9,13, age 24 takes i=0,4,8,12 and age 38 takes i=2,6,10,14. BURST is removed
            // at age 38, so it gets only the first two rounds.
            if (a == 10 || a == 24 || a == 38) for (int i = a % 3; i < 16; i += 4) ThornTerrain.breakBlocks(owner, m_20182_().m_82549_(spike(i)).m_82520_(0, -.5D, 0), 2.5D, 16);
        }
        if (a % 10 == 0) level.m_8767_(ParticleTypes.f_123777_, m_20185_(), m_20186_() + .8D, m_20189_(), 6, 1.5D, .7D, 1.5D, .015D);
        // Age advances last, so every check above sees the value this tick began with.
        f_19804_.m_135381_(AGE, a + 1);
    }
    /**
     * The culling box grows by at least 80 so the effect keeps rendering while its end reaches far
     * from its position.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(Math.max(80F, Math.max(width(), height()))); }
    @Override public boolean m_6783_(double d) { return d < 512D*512D; }
    /**
     * Writes each synced value plus generation; the target UUID is written only when present.
     */
    @Override protected void m_7380_(CompoundTag t) { super.m_7380_(t); t.m_128405_("Mode", mode()); t.m_128405_("Age", age()); t.m_128405_("Generation", generation); t.m_128350_("Width", width()); t.m_128350_("Height", height()); t.m_128350_("EndX", (float)end().f_82479_); t.m_128350_("EndY", (float)end().f_82480_); t.m_128350_("EndZ", (float)end().f_82481_); if (targetId != null) t.m_128362_("Target", targetId); }
    /**
     * A missing Target tag leaves targetId null, as for an effect created without a target.
     */
    @Override protected void m_7378_(CompoundTag t) { super.m_7378_(t); f_19804_.m_135381_(MODE, t.m_128451_("Mode")); f_19804_.m_135381_(AGE, t.m_128451_("Age")); generation = t.m_128451_("Generation"); f_19804_.m_135381_(WIDTH, t.m_128457_("Width")); f_19804_.m_135381_(HEIGHT, t.m_128457_("Height")); setEnd(new Vec3(t.m_128457_("EndX"), t.m_128457_("EndY"), t.m_128457_("EndZ"))); targetId = t.m_128403_("Target") ? t.m_128342_("Target") : null; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
