/*
 * Runs a fast, gravity-free needle projectile: shoot spawns it at a point aimed along a direction
 * at 2.8 blocks per tick with a given damage. Each tick on the server it checks that the owner is
 * alive and that the next position is loaded, then tests its movement for an enemy or block hit.
 * An enemy hit damages and pushes the victim; a block hit breaks nearby terrain; either one
 * removes the needle. Otherwise it moves itself by its velocity on both sides. It has its own
 * small health pool, so allies of its owner cannot shoot it down, but others can.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.LegendDamage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ThornNeedle extends Projectile {
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(ThornNeedle.class, EntityDataSerializers.f_135029_);
    /**
     * Starting health; hits from non-allies reduce it, and the needle disappears at 0.
     */
    public static final float MAX_HEALTH = 12F;
    /**
     * Default damage; shoot always replaces it with its caller's value.
     */
    private float damage = 5F;
    /**
     * Ticks lived, counted on both sides and saved so a reloaded needle keeps its remaining life.
     */
    private int age;

    public ThornNeedle(EntityType<? extends ThornNeedle> type, Level level) { super(type, level); m_20242_(true); }
    @Override protected void m_8097_() { f_19804_.m_135372_(HEALTH, MAX_HEALTH); }
    /**
     * The direction is normalised and then scaled, so only its heading matters. Rotation is set
     * from the velocity before spawning.
     */
    public static ThornNeedle shoot(LivingEntity owner, Vec3 from, Vec3 direction, float damage) {
        ServerLevel level = (ServerLevel) owner.m_9236_();
        ThornNeedle needle = ThornRegistry.NEEDLE.get().m_20615_(level);
        needle.m_5602_(owner); needle.damage = damage; needle.m_146884_(from);
        needle.m_20256_(direction.m_82541_().m_82490_(2.8)); ProjectileUtil.m_37284_(needle, 1);
        level.m_7967_(needle); return needle;
    }

    @Override public void m_8119_() {
        // After 80 ticks, about 224 blocks of travel, the needle is discarded.
        super.m_8119_(); if (++age > 80) { m_146870_(); return; }
        Vec3 move = m_20184_();
        if (!m_9236_().f_46443_) {
            // A needle whose owner is gone or dead is removed.
            Entity maybeOwner = m_19749_(); if (!(maybeOwner instanceof LivingEntity owner) || !owner.m_6084_()) { m_146870_(); return; }
            ServerLevel level = (ServerLevel) m_9236_();
            // Testing the block the needle is about to enter stops it from flying into an unloaded
            // chunk.
            if (!level.m_46805_(BlockPos.m_274446_(m_20182_().m_82549_(move)))) { m_146870_(); return; }
            // Only living enemies of the owner count as entity hits, so needles pass through
            // allies.
            HitResult hit = ProjectileUtil.m_278158_(this, candidate ->
                    candidate instanceof LivingEntity living && ThornTargets.enemy(owner, living));
            if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity victim) {
                // Resetting invulnerability ticks lets each needle of a three-needle volley land
                // even when they arrive together.
                victim.f_19802_ = 0;
                LegendDamage.hit(victim, this, owner, damage);
                // Knockback is 18% of the needle's horizontal velocity (about 0.5 at full speed)
                // plus 0.12 up.
                victim.m_5997_(move.f_82479_ * 0.18, 0.12, move.f_82481_ * 0.18);
                level.m_8767_(ParticleTypes.f_123777_, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_, 8, 0.25, 0.25, 0.25, 0.02);
                m_146870_(); return;
            }
            // A block hit breaks terrain within 1.7 blocks of the impact point.
            if (hit instanceof BlockHitResult block && !block.m_6662_().equals(HitResult.Type.MISS)) {
                ThornTerrain.breakBlocks(owner, hit.m_82450_(), 1.7, 12);
                level.m_8767_(ParticleTypes.f_123777_, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_, 8, 0.4, 0.4, 0.4, 0.03);
                m_146870_(); return;
            }
        }
        // Movement is applied here by hand; this line runs on the client too, so both sides
        // advance the needle the same way.
        m_146884_(m_20182_().m_82549_(move));
        ProjectileUtil.m_37284_(this, 1);
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); tag.m_128350_("ThornHealth151", health()); tag.m_128350_("Damage", damage); tag.m_128405_("Age", age);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        // Data saved without a health key falls back to MAX_HEALTH; damage and age are restored
        // directly.
        super.m_7378_(tag); f_19804_.m_135381_(HEALTH, tag.m_128441_("ThornHealth151") ? tag.m_128457_("ThornHealth151") : MAX_HEALTH);
        damage = tag.m_128457_("Damage"); age = tag.m_128451_("Age");
    }
    public float health() { return f_19804_.m_135370_(HEALTH); }
    @Override public boolean m_6087_() { return !m_213877_() && health() > 0; }
    @Override public boolean m_5829_() { return m_6087_(); }
    /**
     * Uses the same rules as the thorn effect: invalid or non-positive amounts and allied
     * attackers are ignored, and health is clamped at 0, where the needle is removed.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || !Float.isFinite(amount) || amount <= 0 || health() <= 0 || m_6673_(source)) return false;
        if (m_19749_() instanceof LivingEntity owner && source.m_7639_() instanceof LivingEntity attacker && ThornTargets.ally(owner, attacker)) return false;
        f_19804_.m_135381_(HEALTH, Math.max(0, health() - amount)); if (health() <= 0) m_146870_(); return true;
    }
    /**
     * The culling box is padded by 4 blocks so a needle moving 2.8 blocks per tick stays visible
     * near screen edges.
     */
    @Override public AABB m_6921_() {
        return m_20191_().m_82400_(4);
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
