/*
 * Runs a short-lived beam from a Mob owner's mouth point along a fixed normalized direction,
 * damaging, igniting and blasting what it reaches. initialize sets the owner, direction and start;
 * each server tick, updateEnd re-anchors the start to the mouth and recomputes the end. The end is
 * stored in synced data as an offset from the beam's position, so endpoint() can rebuild it. The
 * age counter drives the schedule: hits every 5 ticks, an explosion at the end every 10, terrain
 * eating every 2, and m_146870_ once the counter reaches 40. Save and load keep the direction and
 * age, and the end offset is rebuilt on the next tick.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.RagnirBeam;

import java.util.HashSet;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class MarsMouthBeam extends Projectile {

    /**
     * End point kept relative to the entity position, so the position plus this offset gives the
     * far end; only updateEnd writes it.
     */
    private static final EntityDataAccessor<Vector3f> END = SynchedEntityData.m_135353_(MarsMouthBeam.class,
            EntityDataSerializers.f_268676_);

    /**
     * Tick counter, synced and saved as BeamAge; the tick logic reads it once and writes age + 1
     * at the end.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(MarsMouthBeam.class,
            EntityDataSerializers.f_135028_);

    /**
     * Unit vector along the beam; it stays +Z until initialize or a load replaces it, and both of
     * those normalize it.
     */
    private Vec3 direction = new Vec3(0.0, 0.0, 1.0);

    public MarsMouthBeam(EntityType<? extends MarsMouthBeam> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(END, new Vector3f());
        this.f_19804_.m_135372_(AGE, 0);
    }

    public Vec3 endpoint() {
        Vector3f end = this.f_19804_.m_135370_(END);
        return this.m_20182_().m_82520_(end.x(), end.y(), end.z());
    }

    public int age() {
        return this.f_19804_.m_135370_(AGE);
    }

    /**
     * Must run before the first tick: without a Mob owner, the tick's owner check calls m_146870_
     * straight away.
     */
    public void initialize(Mob owner, Vec3 direction) {
        this.m_5602_(owner);
        this.direction = direction.m_82541_();
        this.m_146884_(ElderCombat.mouth(owner));
        updateEnd(owner);
    }

    private void updateEnd(Mob owner) {
        Vec3 start = ElderCombat.mouth(owner);
        this.m_146884_(start);
        // Full reach is 96 blocks from the mouth.
        Vec3 end = start.m_82549_(this.direction.m_82490_(96.0));
        // Stop the beam before the first unloaded block along its path
        for (int distance = 1; distance <= 96; distance++) {
            // The path is sampled one block at a time. If the sample at distance 7 fails the
            // check, end becomes start + 6 × direction; a failure at distance 1 collapses the beam
            // to zero length.
            if (!this.m_9236_().m_46805_(BlockPos.m_274446_(start.m_82549_(this.direction.m_82490_(distance))))) {
                end = start.m_82549_(this.direction.m_82490_(distance - 1));
                break;
            }
        }

        // Clips against block collision shapes only, ignoring fluids, from the mouth to the end
        // found above; any hit shortens the beam to the impact point.
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                owner));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            end = hit.m_82450_();
        }

        Vec3 offset = end.m_82546_(start);
        this.f_19804_.m_135381_(END, new Vector3f(
                (float) offset.f_82479_,
                (float) offset.f_82480_,
                (float) offset.f_82481_));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only where this flag is false, which is the side on which the
        // ServerLevel cast further down holds.
        if (this.m_9236_().f_46443_) {
            return;
        }

        int age = this.age();
        // The tick itself ends the beam when the counter reaches 40, so this guard mainly catches
        // a counter of 40 or more restored by load.
        if (age >= 40) {
            this.m_146870_();
            return;
        }

        // Ends the beam when the owner is missing, is not a Mob, or fails m_6084_.
        if (!(this.m_19749_() instanceof Mob owner) ||
                !owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        // The start is re-anchored every tick, so the beam follows the moving mouth while keeping
        // its first direction.
        updateEnd(owner);
        ServerLevel server = (ServerLevel) this.m_9236_();
        // Ages 0, 5, ..., 35 give 8 damage pulses over the beam's life.
        if (age % 5 == 0) {
            Vec3 start = this.m_20182_();
            Vec3 end = this.endpoint();
            // Broad phase is the box from start to end grown by 1.5. RagnirBeam.intersects then
            // tests each candidate's box against the segment with 1.1.
            AABB broad = new AABB(start, end).m_82400_(1.5);
            // A set, so an entity found both directly and through one of its parts is hit only
            // once per pulse.
            Set<LivingEntity> victims = new HashSet<>();
            for (LivingEntity victim : server.m_6443_(LivingEntity.class, broad,
                    entity -> entity.m_6084_() && !ElderCombat.ally(owner, entity))) {
                if (RagnirBeam.intersects(
                        victim.m_20191_(),
                        start,
                        end,
                        1.1)) {
                    victims.add(victim);
                }
            }

            // Multipart entities: each part is tested on its own box, and when it touches, its
            // living non-ally parent is added.
            for (PartEntity<?> part : server.getPartEntities()) {
                if (!(part.getParent() instanceof LivingEntity victim)
                        ||
                        ElderCombat.ally(owner, victim) ||
                        !part.m_20191_().m_82381_(broad) ||
                        !RagnirBeam.intersects(
                                part.m_20191_(),
                                start,
                                end,
                                1.1)) {
                    continue;
                }
                victims.add(victim);
            }

            for (LivingEntity victim : victims) {
                // Fire and the MarsBeamHits tally only follow when LegendDamage.hit reports true.
                if (!LegendDamage.hit(victim, this, owner, 10.0F)) {
                    continue;
                }

                victim.m_20254_(3);
                owner.getPersistentData().m_128405_(
                        "MarsBeamHits",
                        owner.getPersistentData().m_128451_("MarsBeamHits") + 1);
            }
        }
        // Ages 0, 10, 20 and 30 give four blasts at the beam end.
        if (age % 10 == 0) {
            Vec3 center = this.endpoint();
            for (LivingEntity victim : server.m_6443_(LivingEntity.class,
                    new AABB(center, center).m_82400_(5.0),
                    entity -> entity.m_6084_() && !ElderCombat.ally(owner, entity))) {
                // The query box is a cube of half-side 5; this squared-distance test against each
                // box centre trims it to a sphere of radius 5, since 25 = 5².
                if (victim.m_20191_().m_82399_().m_82557_(center) <= 25.0) {
                    LegendDamage.hit(victim, this, owner, 15.0F);
                }
            }

            ImpactExplosion.detonate(server, owner, this.m_269291_().m_269036_(this, owner), center,
                    4.0F, 6.0F, true,
                    ElderTerrain.allowed(owner));
            server.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 1.0, 1.0,
                    1.0, 0.0);
            owner.getPersistentData().m_128405_(
                    "MarsBeamExplosions",
                    owner.getPersistentData().m_128451_("MarsBeamExplosions") + 1);
        }
        // Every other tick, 20 times in all, the terrain call is centred 1.3 blocks past the
        // endpoint along the direction.
        if (age % 2 == 0) {
            ElderTerrain.eat(owner, this.endpoint().m_82549_(this.direction.m_82490_(1.3)), 3.0, 32);
        }

        this.f_19804_.m_135381_(AGE, age + 1);
        // The tick with age 39 writes 40, so that is the last active tick and the beam ends within
        // it.
        if (age + 1 >= 40) {
            this.m_146870_();
        }
    }

    @Override
    public AABB m_6921_() {
        // Covers the whole segment from position to endpoint, plus a 4-block margin, not just the
        // entity's own box.
        return new AABB(this.m_20182_(), this.endpoint()).m_82400_(4.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 512², so it is a squared distance; anything under 512
        // blocks passes.
        return distance < 512.0 * 512.0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // END is not written here; on the server, updateEnd recomputes it on the next tick before
        // endpoint() is read.
        tag.m_128347_("DX", this.direction.f_82479_);
        tag.m_128347_("DY", this.direction.f_82480_);
        tag.m_128347_("DZ", this.direction.f_82481_);
        tag.m_128405_("BeamAge", this.age());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Normalized again so that the 96-block scaling in updateEnd measures blocks.
        this.direction = new Vec3(
                tag.m_128459_("DX"),
                tag.m_128459_("DY"),
                tag.m_128459_("DZ")).m_82541_();
        this.f_19804_.m_135381_(AGE, tag.m_128451_("BeamAge"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
