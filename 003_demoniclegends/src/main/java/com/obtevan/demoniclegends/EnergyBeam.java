/*
 * A short-lived beam entity that hits everything along a line, or one point, once, then
 * disappears. One of two setup methods fixes the style, damage, radius and crater size, and stores
 * the endpoint as a synced offset from the beam's position. On the server, each tick resolves the
 * beam once. Styles other than 4 sweep the whole line on their first tick, while style 4 waits for
 * its travel time and then bursts at the endpoint. The beam is removed once its age reaches its
 * life.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class EnergyBeam extends Projectile {
    /**
     * Holds the endpoint as an offset from the beam's position, not as an absolute point, so
     * endpoint() rebuilds it and saving writes it back as the same offset.
     */
    private static final EntityDataAccessor<Vector3f> END = SynchedEntityData.m_135353_(EnergyBeam.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(EnergyBeam.class, EntityDataSerializers.f_135028_);
    /**
     * Set once resolution has run and saved with the beam, so a reloaded beam never deals its
     * damage twice.
     */
    private boolean resolved;
    private float damage;
    private double radius;
    public int travelTicks() {
        // Only style 4 takes time to arrive, at 18 blocks per tick rounded up: 90 blocks gives 5
        // ticks, 10 blocks gives 1. The floor of 1 covers a zero-length beam and keeps the
        // division in visibleEndpoint from using zero.
        return style() == 4 ? Math.max(1, (int) Math.ceil(m_20182_().m_82554_(endpoint()) / 18.0D)) : 0;
    }

    public Vec3 visibleEndpoint(float partialTick) {
        // Moves the drawn tip from the start toward the endpoint as age plus partial tick passes
        // through travelTicks, clamped to 0..1; with 5 travel ticks, age 2 at partial 0.5 shows
        // half the length.
        return style() == 4 ? m_20182_().m_165921_(endpoint(), Math.min(1.0F, Math.max(0.0F, (f_19797_ + partialTick) / travelTicks()))) : endpoint();
    }
    private int life = 8;
    private float crater;
    public EnergyBeam(EntityType<? extends EnergyBeam> type, Level level) { super(type, level); f_19794_ = true; m_20242_(true); }
    @Override protected void m_8097_() { f_19804_.m_135372_(END, new Vector3f()); f_19804_.m_135372_(STYLE, 0); }
    public int style() { return f_19804_.m_135370_(STYLE); }
    /**
     * Style 0 and style 4 share the thin 0.38 width, which is the same inflation initializeFocused
     * uses when it sweeps for entities; style 1 gives 3, style 2 gives 2 and any other style 1.5.
     */
    public float visualRadius() { return style() == 0 || style() == 4 ? 0.38F : style() == 1 ? 3.0F : style() == 2 ? 2.0F : 1.5F; }
    public Vec3 endpoint() { Vector3f end = f_19804_.m_135370_(END); return m_20182_().m_82520_(end.x, end.y, end.z); }

    public void initialize(LivingEntity caster, Vec3 start, Vec3 direction, int style, float damage, double radius, float crater) {
        m_5602_(caster); m_146884_(start); this.damage = damage; this.radius = radius; this.crater = crater;
        // Style 0 lives 6 ticks and every other style set here lives 12.
        f_19804_.m_135381_(STYLE, style); life = style == 0 ? 6 : 12;
        // The aim is normalised so the 180-block reach does not depend on how long the given
        // direction vector is.
        Vec3 unit = direction.m_82541_(); Vec3 target = start.m_82549_(unit.m_82490_(180.0D));
        // Stop the beam just before the first unloaded block along its path
        for (int i = 0; i <= 180; i++) { if (!m_9236_().m_46805_(BlockPos.m_274446_(start.m_82549_(unit.m_82490_(i))))) { target = start.m_82549_(unit.m_82490_(Math.max(0, i - 1))); break; } }
        // The block ray ignores fluids, so water and lava do not stop the beam.
        BlockHitResult block = m_9236_().m_45547_(new ClipContext(start, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (block.m_6662_() != HitResult.Type.MISS) target = block.m_82450_();
        Vec3 end = target.m_82546_(start);
        f_19804_.m_135381_(END, new Vector3f((float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_));
    }

    public void initializeFocused(LegendEntity caster, Vec3 start, Vec3 requestedEndpoint, float baseDamage) {
        m_5602_(caster); m_146884_(start); damage = baseDamage * NidhoggScaling.power(caster); radius = 5.0D * NidhoggScaling.power(caster); crater = 6.0F;
        f_19804_.m_135381_(STYLE, 4); life = 14;
        // Requests beyond 160 blocks keep their direction but are cut to 160; one 200 blocks away
        // ends 160 along the same line.
        Vec3 target = requestedEndpoint.m_82546_(start).m_82553_() > 160.0D ? start.m_82549_(requestedEndpoint.m_82546_(start).m_82541_().m_82490_(160.0D)) : requestedEndpoint;
        int steps = (int) Math.ceil(start.m_82554_(target));
        // Samples about once per block, fraction i/steps, and backs off one sample from the first
        // unloaded position; if the start itself is unloaded, the target falls back to the start.
        for (int i = 0; i <= steps; i++) {
            Vec3 sample = start.m_165921_(target, (double) i / Math.max(1, steps));
            if (!m_9236_().m_46805_(BlockPos.m_274446_(sample))) { target = start.m_165921_(target, (double) Math.max(0, i - 1) / Math.max(1, steps)); break; }
        }
        BlockHitResult block = m_9236_().m_45547_(new ClipContext(start, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (block.m_6662_() != HitResult.Type.MISS) target = block.m_82450_();
        // Shorten the beam to the nearest hostile entity it passes through
        double targetDistance = start.m_82557_(target);
        AABB sweep = new AABB(start, target).m_82400_(0.38D);
        Vec3 targetHit = null;
        // Multipart entities are left out here and checked below through their parts, whose parent
        // must be a living non-ally.
        for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, sweep, entity -> entity.m_6084_() && !LegendDamage.ally(caster, entity) && !entity.isMultipartEntity())) {
            // Each hitbox is grown by 0.15 before the ray test, so grazing hits still count.
            Optional<Vec3> entry = candidate.m_20191_().m_82400_(0.15D).m_82371_(start, target);
            if (entry.isPresent() && start.m_82557_(entry.get()) < targetDistance) { targetHit = entry.get(); targetDistance = start.m_82557_(targetHit); }
        }
        if (m_9236_() instanceof ServerLevel server) {
            for (PartEntity<?> part : server.getPartEntities()) {
                if (!part.m_6087_() || !(part.getParent() instanceof LivingEntity parent) || LegendDamage.ally(caster, parent) || !part.m_20191_().m_82381_(sweep)) continue;
                Optional<Vec3> entry = part.m_20191_().m_82400_(0.15D).m_82371_(start, target);
                if (entry.isPresent() && start.m_82557_(entry.get()) < targetDistance) { targetHit = entry.get(); targetDistance = start.m_82557_(targetHit); }
            }
        }
        // With no entity closer than the wall or limit, the block-clipped target stays.
        if (targetHit != null) target = targetHit;
        Vec3 end = target.m_82546_(start);
        f_19804_.m_135381_(END, new Vector3f((float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_));
    }

    private void focusedExplosion(ServerLevel level, LivingEntity owner) {
        Vec3 point = endpoint();
        // Damage is credited to the legend's avatar owner when it has one, otherwise to the owner
        // itself.
        LivingEntity attacker = owner instanceof LegendEntity legend && legend.avatarOwner() != null ? legend.avatarOwner() : owner;
        for (Map.Entry<LivingEntity, Double> target : BlastTargets.nearby(level, new AABB(point, point).m_82400_(radius), point).entrySet()) {
            if (LegendDamage.ally(owner, target.getKey()) || target.getValue() > radius) continue;
            // Damage falls off linearly over the radius minus one block; with radius 5, targets
            // within 1 block take full damage, at 3 blocks half and at 5 blocks none.
            float falloff = (float) Math.min(1.0D, Math.max(0.0D, (radius - target.getValue()) / (radius - 1.0D)));
            if (LegendDamage.hit(target.getKey(), this, attacker, damage * falloff)) {
                // Counts each successful hit in the owner's persistent data under
                // ExpansionBeamHits, which the line styles in resolve also increment.
                owner.getPersistentData().m_128405_("ExpansionBeamHits", owner.getPersistentData().m_128451_("ExpansionBeamHits") + 1);
            }
        }
        // Block damage needs both the mod's BLAST_BLOCKS setting and the world game rule checked
        // here.
        ImpactExplosion.detonate(level, owner, m_269291_().m_269036_(this, owner), point, 4.0F, 6.0F, true, LegendsConfig.BLAST_BLOCKS.get() && level.m_46469_().m_46207_(GameRules.f_46132_));
        CosmeticParticles.send(level, ParticleTypes.f_123812_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
        owner.getPersistentData().m_128405_("FocusedBarrageExplosions", owner.getPersistentData().m_128451_("FocusedBarrageExplosions") + 1);
    }

    private void resolve(ServerLevel level, LivingEntity owner) {
        if (style() == 4) {
            focusedExplosion(level, owner);
            return;
        }
        Vec3 start = m_20182_();
        Vec3 end = endpoint();
        AABB sweep = new AABB(start, end).m_82400_(radius);
        // A set, so a multipart parent struck by several parts is damaged only once.
        Set<LivingEntity> targets = new HashSet<>();
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, sweep, LivingEntity::m_6084_)) {
            // Each box is tested against a tube of the full damage radius around the line, not the
            // thin visual width.
            if (!candidate.isMultipartEntity() && RagnirBeam.intersects(candidate.m_20191_(), start, end, radius)) targets.add(candidate);
        }
        for (PartEntity<?> part : level.getPartEntities()) {
            if (part.m_6087_() && part.getParent() instanceof LivingEntity parent && part.m_20191_().m_82381_(sweep) && RagnirBeam.intersects(part.m_20191_(), start, end, radius)) targets.add(parent);
        }
        for (LivingEntity target : targets) {
            if (!LegendDamage.ally(owner, target) && LegendDamage.hit(target, this, owner instanceof LegendEntity legend && legend.avatarOwner() != null ? legend.avatarOwner() : owner, damage)) {
                owner.getPersistentData().m_128405_("ExpansionBeamHits", owner.getPersistentData().m_128451_("ExpansionBeamHits") + 1);
                // Style 2 also sets each damaged target alight for 8.
                if (style() == 2) target.m_20254_(8);
            }
        }
        if (crater > 0.0F) TerrainShockwave.schedule(level, owner, end, crater, 0.10F, true);
        // Style 1 schedules smaller shockwaves every 16 blocks starting at 8; a 40-block beam gets
        // them at 8 and 24, since 40 is not below the length.
        if (style() == 1) for (double distance = 8.0D; distance < start.m_82554_(end); distance += 16.0D) TerrainShockwave.schedule(level, owner, start.m_165921_(end, distance / start.m_82554_(end)), 3.0F, 0.10F, true);
        if (style() == 3) {
            CosmeticParticles.send(level, ParticleTypes.f_175821_, end.f_82479_, end.f_82480_, end.f_82481_, 24, 3.0D, 3.0D, 3.0D, 0.12D);
            // Style 3 applies a freeze of 180 and a 100-tick effect at amplifier 3 to every
            // non-ally in the set, even those whose hit failed above.
            for (LivingEntity target : targets) if (!LegendDamage.ally(owner, target)) {
                target.m_146917_(180);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 3));
            }
        }
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // The flag is set before resolving, so a beam whose owner is no longer a living entity
            // is spent without dealing damage.
            if (!resolved && (style() != 4 || f_19797_ >= travelTicks())) { resolved = true; if (m_19749_() instanceof LivingEntity live) resolve((ServerLevel) m_9236_(), live); }
            // Removal depends only on age against life, so a focused beam can outlast its arrival
            // by a few ticks.
            if (f_19797_ >= life) m_146870_();
        }
    }
    /**
     * The culling box spans the whole beam plus 6 blocks, so a beam whose position is off-screen
     * still draws while its line is visible.
     */
    @Override public AABB m_6921_() { return new AABB(m_20182_(), endpoint()).m_82400_(6.0D); }
    /**
     * 262144 is 512 squared, so the beam renders out to 512 blocks.
     */
    @Override public boolean m_6783_(double dist) { return dist < 262144.0D; }
    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); Vec3 end = endpoint().m_82546_(m_20182_());
        // Saves the endpoint as the same relative offset that END holds, together with age, so
        // travel time and remaining life carry over a reload.
        tag.m_128347_("EX", end.f_82479_); tag.m_128347_("EY", end.f_82480_); tag.m_128347_("EZ", end.f_82481_); tag.m_128405_("Style", style());
        tag.m_128350_("Damage", damage); tag.m_128347_("Radius", radius); tag.m_128350_("Crater", crater); tag.m_128405_("Life", life); tag.m_128405_("Age", f_19797_); tag.m_128379_("Resolved", resolved);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag); f_19804_.m_135381_(END, new Vector3f((float) tag.m_128459_("EX"), (float) tag.m_128459_("EY"), (float) tag.m_128459_("EZ")));
        f_19804_.m_135381_(STYLE, tag.m_128451_("Style")); damage = tag.m_128457_("Damage"); radius = tag.m_128459_("Radius"); crater = tag.m_128457_("Crater");
        // Restoring the age keeps a reloaded beam on the same schedule for arrival and removal.
        life = tag.m_128451_("Life"); f_19797_ = tag.m_128451_("Age"); resolved = tag.m_128471_("Resolved");
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
