/*
 * Spawns a short-lived gun-strike hitbox that follows its owner, shooting out along the owner's
 * look direction and then pulling back, and damaging living entities it touches. While an owner is
 * found, it is placed at a fixed offset beside and above the owner, turned by the owner's yaw,
 * plus a per-tick extension from EXTENSION_STEPS. Only the server counts ticks, deals damage and
 * knockback on the second to fifth ticks, and removes the entity at MAX_LIFETIME. Only the owner's
 * runtime id crosses to clients, through the spawn data.
 */
package com.obtevan.demoniclegends.gear4.entity;

import com.obtevan.demoniclegends.gear4.Gear4Support;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class KongGunEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs already damaged; with a four-tick window and a large box a target often stays inside,
     * and this set limits it to one hit.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    private Entity owner;
    /**
     * Runtime id of the owner; -1 means unknown, so getOwner skips the lookup.
     */
    private int ownerId = -1;
    /**
     * Indexes EXTENSION_STEPS and gates the hit window; only the server increments it.
     */
    private int ticksAlive = 0;

    /**
     * Equal to the length of EXTENSION_STEPS, so with the counter starting at 0 each table entry
     * is used once before removal.
     */
    public static final int MAX_LIFETIME = 10;

    public static final double LOCAL_SIDE   = -1.05;
    public static final double LOCAL_HEIGHT =  1.58;
    public static final double LOCAL_FORWARD = -0.65;

    public static final double PIVOX_Y = LOCAL_HEIGHT;
    public static final double PIVOT_Z = LOCAL_FORWARD;

    // Forward extension along the look vector, indexed by tick: extends, then retracts.
    public static final double[] EXTENSION_STEPS = {1.0, 3.6, 9.0, 14.0, 14.0, 10.4, 7.0, 4.0, 1.0, 1.0};

    public KongGunEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        // Sets the no-physics flag because the position is assigned directly each tick.
        this.f_19794_ = true;
    }

    /**
     * Stores the reference and its runtime id for spawn data; a null owner keeps the previous id.
     */
    public void setOwner(Entity owner) {
        this.owner = owner;
        if (owner != null) {
            this.ownerId = owner.m_19879_();
        }
        Gear4Support.bindOwner(this, owner);
    }

    /**
     * Resolves and caches the owner from ownerId on first need; null while the id is -1 or the
     * lookup fails.
     */
    public Entity getOwner() {
        if (owner == null && ownerId != -1) {
            owner = m_9236_().m_6815_(ownerId);
        }
        return owner;
    }

    /**
     * No synced fields are defined; the owner id travels in spawn data instead.
     */
    @Override
    protected void m_8097_() {}

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Falls back to the stored id, possibly -1, when no owner reference is held.
        buffer.writeInt(owner != null ? owner.m_19879_() : ownerId);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        ownerId = buffer.readInt();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The id is saved but reset on load, as explained below.
        tag.m_128405_("ownerId", ownerId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Runtime entity ids are session-specific; the owner is found again by its stored UUID.
        ownerId = -1;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        ticksAlive = Gear4Support.clientClock(this, ticksAlive);

        super.m_8119_();

        Entity owner = Gear4Support.resolveOwner(getOwner(), this);
        // Without a living owner the server removes the entity; the client just skips this tick.
        if (owner == null || !owner.m_6084_()) {
            if (!m_9236_().m_5776_()) this.m_146870_();
            return;
        }

        // ── Attach to Kong Gun bone ────────────────────────────────────────
        float yaw   = owner.m_146908_();
        float pitch = owner.m_146909_();
        this.m_146922_(yaw);
        this.m_146926_(pitch);

        double yRad = Math.toRadians(yaw);
        double m00 = -Math.sin(yRad), m01 = Math.cos(yRad);
        double m10 =  Math.cos(yRad), m11 = Math.sin(yRad);

        // Read before the server increment, so server ticks 1 to 10 use 1.0, 3.6, 9.0, 14.0, 14.0,
        // 10.4, 7.0, 4.0, 1.0, 1.0, giving the out-and-back motion; 0.5 covers any counter outside
        // the table.
        double ext = (ticksAlive >= 0 && ticksAlive < EXTENSION_STEPS.length)
                ? EXTENSION_STEPS[ticksAlive] : 0.5;
        Vec3 look = owner.m_20154_();

        // ── Vertical pitch rotation ────────────────────────────────────────────
        double offY = 0;
        double offZ = 0;

        // With both offsets zero the rotation yields zero, so pitch does not move this anchor
        // point; only the extension along the look vector follows pitch.
        double pRad = Math.toRadians(pitch);
        double rotOffsetY = offY * Math.cos(pRad) - offZ * Math.sin(pRad);
        double rotOffsetZ = offY * Math.sin(pRad) + offZ * Math.cos(pRad);

        // Fixed height 3.16 and forward offset -1.3; at yaw 0 the point is owner.x - 2.1 +
        // look.x*ext and owner.z - 1.3 + look.z*ext.
        double finalY = 3.16 + rotOffsetY;
        double finalZ = -1.3 + rotOffsetZ;

        // Fixed side offset of -2.1, rotated by yaw together with the forward offset
        this.m_6034_(
            owner.m_20185_() + m10 * -2.1 + m00 * finalZ   + look.f_82479_ * ext,
            owner.m_20186_() + finalY                       + look.f_82480_ * ext,
            owner.m_20189_() + m11 * -2.1 + m01 * finalZ   + look.f_82481_ * ext
        );

        // The counter, hits and removal run on the server only.
        if (!m_9236_().m_5776_()) {
            // Incremented before the hit check, so damage falls on the second to fifth server
            // ticks, whose extensions were 3.6, 9.0, 14.0 and 14.0.
            ticksAlive++;
            ServerLevel serverLevel = (ServerLevel) m_9236_();

            // Damage only on ticks 2-5, once per target.
            if (ticksAlive >= 2 && ticksAlive <= 5) {
                // The bounding box grown by 1.7 on every side.
                AABB hitArea = this.m_20191_().m_82377_(1.7, 1.7, 1.7);
                for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, hitArea)) {
                    // Skips the owner, dead targets and any recorded UUID; the UUID is stored
                    // before damage, so a target is hit at most once.
                    if (target == owner || !target.m_6084_() || hitEntities.contains(target.m_20148_())) continue;
                    hitEntities.add(target.m_20148_());

                    DamageSource source;
                    if (owner != null) {
                        // The damage source is tied to both this entity and its owner.
                        source = m_9236_().m_269111_().m_269525_(this, owner);
                    } else {
                        source = m_9236_().m_269111_().m_269387_();
                    }
                    target.m_6469_(source, 60.0f);

                    // Knockback follows the look direction horizontally at 1.8 times, with a fixed
                    // 0.45 upward.
                    target.m_5997_(look.f_82479_ * 1.8, 0.45, look.f_82481_ * 1.8);

                    spawnHitParticles(serverLevel, target);

                    // Looks up the hit sound by registry name each time and falls back to a
                    // built-in sound when it is not registered.
                    SoundEvent hitSound = ForgeRegistries.SOUND_EVENTS.getValue(
                        new ResourceLocation("minepiece", "strong_hit"));
                    if (hitSound == null) hitSound = SoundEvents.f_12317_;
                    // Volume 1.4, with pitch randomised between 0.85 and 1.05.
                    m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        hitSound, SoundSource.PLAYERS, 1.4f, 0.85f + (float)(Math.random() * 0.2));
                }
            }

            // Removal happens at MAX_LIFETIME whether or not anything was hit.
            if (ticksAlive >= MAX_LIFETIME) this.m_146870_();
        }

    }

    /**
     * Sends four bursts at this entity's position: three particle types looked up by name, each in
     * its own try and skipped unless it resolves to particle options, then one built-in type.
     */
    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();

        try {
            ResourceLocation blackLoc = new ResourceLocation("minepiece", "particle_thunder_black");
            var blackObj = ForgeRegistries.PARTICLE_TYPES.getValue(blackLoc);
            if (blackObj instanceof ParticleOptions blackOpt) {
                CosmeticParticles.send(level, blackOpt, cx, cy, cz, 16, 0.45, 0.45, 0.45, 0.10);
            }
        } catch (Throwable e) {}

        try {
            ResourceLocation shockLoc = new ResourceLocation("minepiece", "particle_shock_hit");
            var shockObj = ForgeRegistries.PARTICLE_TYPES.getValue(shockLoc);
            if (shockObj instanceof ParticleOptions shockOpt) {
                CosmeticParticles.send(level, shockOpt, cx, cy, cz, 6, 0.25, 0.25, 0.25, 0.03);
            }
        } catch (Throwable e) {}

        try {
            ResourceLocation waveLoc = new ResourceLocation("minepiece", "particle_shockwave");
            var waveObj = ForgeRegistries.PARTICLE_TYPES.getValue(waveLoc);
            if (waveObj instanceof ParticleOptions waveOpt) {
                CosmeticParticles.send(level, waveOpt, cx, cy, cz, 2, 0.10, 0.10, 0.10, 0.0);
            }
        } catch (Throwable e) {}

        // The built-in burst is outside any try and is sent on every hit.
        CosmeticParticles.send(level, ParticleTypes.f_123796_, cx, cy, cz, 14, 0.35, 0.35, 0.35, 0.06);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrars) {
        // One controller with no transition time whose handler always continues; no animation is
        // set here.
        registrars.add(new AnimationController<>(this, "controller", 0,
                state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
