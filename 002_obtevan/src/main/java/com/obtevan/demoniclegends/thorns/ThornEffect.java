/*
 * Runs a lingering thorn spell entity with one of five modes (LOTUS, PRISON, WALL, WHIP, BURST).
 * create places it at an origin and records the owner's current generation, plus the target's size
 * and offset when a target is given; for PRISON it also stores any stun the target already had
 * before applying its own. Each tick rebuilds the combat box on both sides. Then, on the server,
 * it checks age, owner liveness and generation before running the mode's work: holding a prisoner,
 * lashing once, firing needles, deleting projectiles, striking an area or breaking terrain. Mode,
 * age, size, end offset and health are synced data, and destroy always passes through
 * releasePrison.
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
import net.minecraft.world.damagesource.DamageSource;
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
    /**
     * Mode ids stored in MODE; any other value falls through to the LOTUS-style defaults in
     * duration, maxHealth and the bounds code.
     */
    public static final int LOTUS = 0, PRISON = 1, WALL = 2, WHIP = 3, BURST = 4;

    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    /**
     * EX, EY and EZ hold the end offset relative to the entity's position: toward the target
     * centre, along the wall's facing, or along the whip's reach.
     */
    private static final EntityDataAccessor<Float> EX = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> EY = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> EZ = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);
    /**
     * UUID of the held or aimed-at entity; it is resolved again each tick through
     * ThornTargets.living and saved as "Target".
     */
    private UUID targetId;
    /**
     * Owner generation captured at creation; a mismatch on any later tick destroys the effect.
     */
    private int generation;
    /**
     * Copy of the stun the PRISON target had before being caught; releasePrison restores it.
     */
    private MobEffectInstance previousStun;
    /**
     * Game time when the PRISON stun was applied; releasePrison uses it to shorten previousStun by
     * the time spent held.
     */
    private long stunStarted;
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(ThornEffect.class, EntityDataSerializers.f_135029_);

    public ThornEffect(EntityType<? extends ThornEffect> type, Level level) {
        super(type, level);
        // Gravity is off, so the effect stays where create or the WHIP logic puts it.
        m_20242_(true);
    }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(HEALTH, 80F); f_19804_.m_135372_(MODE, LOTUS); f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(WIDTH, 0.6F); f_19804_.m_135372_(HEIGHT, 1.8F);
        // With EX, EY and EZ set to 0, 0, 1, an effect that never calls setEnd faces +Z.
        f_19804_.m_135372_(EX, 0F); f_19804_.m_135372_(EY, 0F); f_19804_.m_135372_(EZ, 1F);
    }

    public int mode() { return f_19804_.m_135370_(MODE); }
    public int age() { return f_19804_.m_135370_(AGE); }
    public float width() { return f_19804_.m_135370_(WIDTH); }
    public float height() { return f_19804_.m_135370_(HEIGHT); }
    public Vec3 end() { return new Vec3(f_19804_.m_135370_(EX), f_19804_.m_135370_(EY), f_19804_.m_135370_(EZ)); }
    /**
     * Lifetime in ticks: PRISON 100, WHIP 18, BURST 38, and 80 for LOTUS, WALL or any other mode.
     */
    public int duration() { return mode() == PRISON ? 100 : mode() == WHIP ? 18 : mode() == BURST ? 38 : 80; }
    private void setEnd(Vec3 end) {
        f_19804_.m_135381_(EX, (float) end.f_82479_); f_19804_.m_135381_(EY, (float) end.f_82480_); f_19804_.m_135381_(EZ, (float) end.f_82481_);
    }

    /**
     * The caster must be in a ServerLevel because of the cast. The PRISON stun lasts 100 ticks at
     * amplifier 0, which is exactly the shape releasePrison checks for before removing it.
     */
    public static ThornEffect create(LivingEntity caster, int mode, Vec3 origin, LivingEntity target) {
        ServerLevel level = (ServerLevel) caster.m_9236_();
        ThornEffect e = ThornRegistry.EFFECT.get().m_20615_(level);
        e.m_5602_(caster); e.generation = NightmareOwners.get(level).generation(caster.m_20148_());
        e.f_19804_.m_135381_(MODE, mode);
        e.f_19804_.m_135381_(HEALTH, maxHealth(mode));
        e.m_146884_(origin);
        if (target != null) {
            e.targetId = target.m_20148_(); e.f_19804_.m_135381_(WIDTH, target.m_20205_());
            e.f_19804_.m_135381_(HEIGHT, target.m_20206_());
            e.setEnd(target.m_20191_().m_82399_().m_82546_(origin));
        } else e.setEnd(caster.m_20154_().m_82542_(1, 0, 1).m_82541_());
        if (mode == PRISON && target != null) {
            MobEffectInstance existing = target.m_21124_(MinePieceBridge.effect("stun"));
            // Saving and reloading through a new tag gives a separate instance that is not tied to
            // the target's live effect.
            e.previousStun = existing == null ? null : MobEffectInstance.m_19560_(existing.m_19555_(new CompoundTag()));
            e.stunStarted = level.m_46467_();
            target.m_7292_(new MobEffectInstance(MinePieceBridge.effect("stun"), 100, 0, false, false));
        }
        // The box is sized before spawning, so the entity enters the level with its mode's bounds
        // rather than the type's default.
        e.updateCombatBounds();
        level.m_7967_(e);
        return e;
    }
    /**
     * Offset of spike i from the centre. For WALL, i runs along the horizontal perpendicular (z,
     * 0, -x) of end: i=0 gives -6.375 and i=15 gives +6.375. Otherwise the 16 spikes sit 22.5°
     * apart. LOTUS radii cycle 2, 4, 6, 8 (i=5 → 112.5° at r=4), and BURST radii cycle 4, 6.2,
     * 8.4.
     */
    public Vec3 spike(int i) {
        if (mode() == WALL) { Vec3 wall = end().m_82542_(1, 0, 1).m_82541_(); return new Vec3(wall.f_82481_, 0, -wall.f_82479_).m_82490_((i - 7.5) * 0.85); }
        double a = i * Math.PI * 2 / 16; double r = mode() == BURST ? 4 + (i % 3) * 2.2 : 2 + (i % 4) * 2;
        return new Vec3(Math.cos(a) * r, 0, Math.sin(a) * r);
    }

    /**
     * Only enemies are hit. Each hit that LegendDamage.hit reports as landed adds one to the
     * owner's "ThornDamageHits" counter. Knockback pushes 1.5 horizontally away from the effect
     * and 0.5 up, and hurtMarked makes the server send the new velocity.
     */
    private void damage(LivingEntity owner, LivingEntity victim, float amount, boolean knockback) {
        if (!ThornTargets.enemy(owner, victim)) return;
        if (LegendDamage.hit(victim, this, owner, amount)) {
            owner.getPersistentData().m_128405_("ThornDamageHits", owner.getPersistentData().m_128451_("ThornDamageHits") + 1);
            if (knockback) {
                Vec3 dir = victim.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.5);
                victim.m_20334_(dir.f_82479_, 0.5, dir.f_82481_); victim.f_19812_ = true;
            }
        }
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // This runs before the client-side return, so clients rebuild the same box from the synced
        // mode, size and end.
        updateCombatBounds();
        if (m_9236_().f_46443_) return;
        // AGE is checked before it is incremented at the bottom, so an 80-tick effect runs ages 0
        // through 79.
        int age = age(); if (age >= duration()) { destroy(); return; }
        if (!(m_19749_() instanceof LivingEntity owner) || !owner.m_6084_()) { destroy(); return; }
        ServerLevel level = (ServerLevel) m_9236_(); NightmareOwners cc = NightmareOwners.get(level);
        // A dead owner or a newer owner generation removes this effect, releasing any prison.
        if (cc.dead(owner.m_20148_()) || cc.generation(owner.m_20148_()) != generation) { destroy(); return; }
        LivingEntity target = ThornTargets.living(level, targetId);
        if (mode() == PRISON) {
            if (!ThornTargets.enemy(owner, target)) { destroy(); return; }
            // The prisoner is frozen every tick: its motion and fall distance are zeroed, and a
            // mob's navigation is stopped.
            Vec3 center = m_20182_(); target.m_20334_(0.0, 0.0, 0.0); target.f_19789_ = 0;
            if (target instanceof Mob mob) mob.m_21573_().m_26573_();
            if (target instanceof ServerPlayer sp) {
                // Players are moved back to the centre only every 5 ticks through the ServerPlayer
                // teleport; other entities are pinned every tick.
                if (age % 5 == 0) sp.m_8999_(level, center.f_82479_, center.f_82480_, center.f_82481_, sp.m_146908_(), sp.m_146909_());
            } else target.m_6021_(center.f_82479_, center.f_82480_, center.f_82481_);
            // 16 damage at ages 0, 20, 40, 60 and 80, which is five hits over the 100-tick life.
            if (age % 20 == 0) damage(owner, target, 16, false);
        } else if (mode() == WHIP) {
            // The whip follows the owner, starting 0.35 below eye height, and its end is re-aimed
            // at the target each tick.
            m_146884_(owner.m_146892_().m_82520_(0, -0.35, 0));
            if (target != null) setEnd(target.m_20191_().m_82399_().m_82546_(m_20182_()));
            // The single strike lands at age 5, only if the target is still an enemy and closer
            // than 64 blocks (4096 squared).
            if (age == 5 && ThornTargets.enemy(owner, target) && owner.m_20280_(target) < 64 * 64) {
                damage(owner, target, 60, false);
                // The pull is the reverse of knockback: 1.7 horizontally toward the owner plus
                // 0.35 up.
                Vec3 pull = owner.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.7);
                target.m_20334_(pull.f_82479_, 0.35, pull.f_82481_); target.f_19812_ = true;
                ThornTerrain.breakBlocks(owner, target.m_20182_(), 2.0, 16);
            }
        } else {
            // Volleys at ages 0, 3, …, 39 give 14 volleys of three needles (42 in all), each
            // dealing 32.
            if (mode() == LOTUS && age < 42 && age % 3 == 0) {
                Vec3 from = owner.m_146892_().m_82520_(0, -0.2, 0);
                Vec3 aim = target == null ? m_20182_().m_82520_(0, 1, 0) : target.m_20191_().m_82399_();
                Vec3 direction = aim.m_82546_(from).m_82541_();
                for (int i = -1; i <= 1; i++) {
                    // Spread per needle: i sets a fixed side offset of ±0.035, and (age % 9 − 4) ×
                    // 0.005 sweeps the volley. At age 3 the sweep is −0.005, so the i=1 needle
                    // gets 0.03.
                    double sp = 0.035 * i + ((age % 9) - 4) * 0.005;
                    ThornNeedle.shoot(owner, from, direction.m_82549_(new Vec3(sp, Math.abs(i) * 0.015, -sp)).m_82541_(), 32);
                }
            }
            if (mode() == WALL) {
                // axis is the wall's facing, so d·axis is a projectile's distance through the
                // wall's thickness.
                Vec3 axis = end().m_82542_(1, 0, 1).m_82541_(); int processed = 0;
                for (Projectile p : level.m_6443_(Projectile.class, m_20191_().m_82400_(12),
                        candidate -> candidate != this && candidate.m_19749_() != owner)) {
                    // Scanning stops after 96 projectiles per tick.
                    if (processed++ >= 96) break;
                    Vec3 d = p.m_20182_().m_82546_(m_20182_());
                    // A projectile within 1.5 blocks of the wall plane and 7 blocks vertically is
                    // removed unless its shooter is a living ally.
                    if (Math.abs(d.m_82526_(axis)) < 1.5 && Math.abs(d.f_82480_) < 7 && (!(p.m_19749_() instanceof LivingEntity ally) || !ThornTargets.ally(owner, ally))) p.m_146870_();
                }
            }
            // BURST strikes once at age 10. Other modes in this branch strike at ages 14, 34, 54
            // and 74.
            boolean hit = mode() == BURST ? age == 10 : age >= 14 && (age - 14) % 20 == 0;
            if (hit) {
                // Damage per strike is 70 with knockback for BURST, 32 for WALL and 38 otherwise.
                // At most 192 enemies are processed.
                int processed = 0; double range = mode() == BURST ? 12 : 10;
                for (LivingEntity entity : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(range),
                        candidate -> ThornTargets.enemy(owner, candidate))) {
                    if (processed++ >= 192) break;
                    // Enemies must be within range of the box distance. WALL also requires them to
                    // be within 2.2 blocks of its plane.
                    if (ThornTargets.distanceSquared(entity.m_20191_(), m_20182_()) <= range * range
                            && (mode() != WALL || Math.abs(entity.m_20182_().m_82546_(m_20182_()).m_82526_(end().m_82542_(1, 0, 1).m_82541_())) <= 2.2))
                        damage(owner, entity, mode() == BURST ? 70 : mode() == WALL ? 32 : 38, mode() == BURST);
                }
            }
            // Each pass breaks every fourth spike, starting from age % 3: spikes 1/5/9/13 at age
            // 10, 0/4/8/12 at 24, and 2/6/10/14 at 38. BURST ends at 38, so it only reaches the
            // first two passes.
            if (age == 10 || age == 24 || age == 38)
                for (int i = age % 3; i < 16; i += 4)
                    ThornTerrain.breakBlocks(owner, m_20182_().m_82549_(spike(i)).m_82520_(0, -0.5, 0), 2.5, 16);
        }
        if (age % 10 == 0) level.m_8767_(ParticleTypes.f_123777_, m_20185_(), m_20186_() + 0.8, m_20189_(), 6, 1.5, 0.7, 1.5, 0.015);
        // Age advances only on the server; clients read it through synced data.
        f_19804_.m_135381_(AGE, age + 1);
    }

    /**
     * PRISON 60, WALL 100, WHIP 40, and 80 for LOTUS, BURST or other modes.
     */
    public static float maxHealth(int mode) { return mode == PRISON ? 60F : mode == WALL ? 100F : mode == WHIP ? 40F : 80F; }
    public float health() { return f_19804_.m_135370_(HEALTH); }
    /**
     * The effect can be picked and collided with only while it is present and has health left.
     */
    @Override public boolean m_6087_() { return !m_213877_() && health() > 0; }
    @Override public boolean m_5829_() { return m_6087_(); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Non-finite, zero or negative damage is rejected, as is any hit once health is already
        // spent.
        if (m_9236_().f_46443_ || !Float.isFinite(amount) || amount <= 0 || health() <= 0 || m_6673_(source)) return false;
        // Hits from an attacker allied with the owner do nothing.
        if (m_19749_() instanceof LivingEntity owner && source.m_7639_() instanceof LivingEntity attacker && ThornTargets.ally(owner, attacker)) return false;
        // Health is clamped at 0, and reaching 0 destroys the effect and frees any prisoner.
        f_19804_.m_135381_(HEALTH, Math.max(0, health() - amount)); if (health() <= 0) destroy(); return true;
    }

    /**
     * Does nothing outside PRISON or off the server.
     */
    public void releasePrison() {
        if (mode() != PRISON || !(m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = ThornTargets.living(level, targetId); if (target == null) return;
        MobEffectInstance current = target.m_21124_(MinePieceBridge.effect("stun"));
        // The current stun is removed only if it still looks like the prison's own: amplifier 0,
        // not infinite, and at most 100 ticks. A stronger or longer stun applied later stays.
        if (current != null && current.m_19564_() == 0 && !current.m_267577_() && current.m_19557_() <= 100) {
            target.m_21195_(MinePieceBridge.effect("stun"));
            // restore the stun the target had before, shortened by the time spent in the prison
            if (previousStun != null) {
                CompoundTag tag = previousStun.m_19555_(new CompoundTag()); int duration = tag.m_128451_("Duration");
                // Example: a 200-tick previous stun with 60 ticks spent in the prison comes back
                // as 140. A negative duration is left as it is.
                if (duration >= 0) tag.m_128405_("Duration", Math.max(0, duration - (int) (level.m_46467_() - stunStarted)));
                // A previous stun is re-applied only if it is infinite or still has time left.
                MobEffectInstance restored = MobEffectInstance.m_19560_(tag); if (restored != null && (restored.m_267577_() || restored.m_19557_() > 0)) target.m_7292_(restored);
            }
        }
        // Clearing the target unlinks the prisoner, and the saved data no longer carries the
        // target.
        targetId = null;
    }

    /**
     * Every removal path inside this class goes through here, so the prisoner's stun is handed
     * back before discard.
     */
    private void destroy() { releasePrison(); m_146870_(); }

    private void updateCombatBounds() {
        // Mode footprint: horizontal half-size and height. PRISON uses max(1, width × 0.65 +
        // 0.35), so a 0.6-wide target gives 0.74, raised to 1.
        double radius = mode() == PRISON ? Math.max(1, width() * 0.65 + 0.35) : mode() == WALL ? 7 : mode() == WHIP ? 0.7 : mode() == BURST ? 10 : 8;
        double up = mode() == PRISON ? height() + 0.5 : mode() == WALL ? 12 : mode() == WHIP ? 1.2 : 5;
        AABB box = new AABB(m_20185_() - radius, m_20186_(), m_20189_() - radius, m_20185_() + radius, m_20186_() + up, m_20189_() + radius);
        // The WHIP box replaces that shape with one spanning from the whip's position to its end,
        // grown by 0.7.
        if (mode() == WHIP) box = new AABB(m_20182_(), m_20182_().m_82549_(end())).m_82400_(0.7);
        m_20011_(box);
    }
    /**
     * The culling box is widened by at least 80 blocks so large effects are not hidden when their
     * centre is off-screen.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(Math.max(80, Math.max(width(), height()))); }
    /**
     * Renders up to a squared distance of 262144, which is 512 blocks.
     */
    @Override public boolean m_6783_(double d) { return d < 65536 * 4; }
    @Override protected void m_7380_(CompoundTag tag) {
        // Health, stun start and previous stun are stored under the keys that m_7378_ reads back.
        super.m_7380_(tag); tag.m_128350_("ThornHealth151", health()); tag.m_128356_("ThornStunStarted151", stunStarted);
        if (previousStun != null) tag.m_128365_("ThornPreviousStun151", previousStun.m_19555_(new CompoundTag()));
        tag.m_128405_("Mode", mode()); tag.m_128405_("Age", age()); tag.m_128405_("Generation", generation);
        tag.m_128350_("Width", width()); tag.m_128350_("Height", height());
        tag.m_128350_("EndX", (float) end().f_82479_); tag.m_128350_("EndY", (float) end().f_82480_); tag.m_128350_("EndZ", (float) end().f_82481_);
        if (targetId != null) tag.m_128362_("Target", targetId);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        // MODE is set first because the health fallback below calls maxHealth(mode()).
        super.m_7378_(tag); f_19804_.m_135381_(MODE, tag.m_128451_("Mode")); f_19804_.m_135381_(AGE, tag.m_128451_("Age"));
        generation = tag.m_128451_("Generation");
        // Data saved without a health key gets the full health for its mode.
        f_19804_.m_135381_(HEALTH, tag.m_128441_("ThornHealth151") ? tag.m_128457_("ThornHealth151") : maxHealth(mode()));
        stunStarted = tag.m_128454_("ThornStunStarted151");
        previousStun = tag.m_128441_("ThornPreviousStun151") ? MobEffectInstance.m_19560_(tag.m_128469_("ThornPreviousStun151")) : null;
        f_19804_.m_135381_(WIDTH, tag.m_128457_("Width")); f_19804_.m_135381_(HEIGHT, tag.m_128457_("Height"));
        setEnd(new Vec3(tag.m_128457_("EndX"), tag.m_128457_("EndY"), tag.m_128457_("EndZ")));
        targetId = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
