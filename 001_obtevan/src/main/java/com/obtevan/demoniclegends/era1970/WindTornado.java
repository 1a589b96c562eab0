/*
 * Runs a wind tornado as a projectile entity whose size, lifetime, lightning flag and four
 * block-state slots live in synced ints that launch writes and the getters read back. On the
 * server, each call of m_8119_ first passes through AbilityHealth151.tick. It then ends the
 * tornado, flinging grabbed entities outward via release, once the owner is missing, m_6084_ is
 * false, WindMoves1970.wind fails or f_19797_ reaches lifetime(). Every fourth count it may
 * retarget, steers toward its target, and pulls and damages up to 24 enemies. Ability health sits
 * in two synced floats handled through AbilityHealth151.
 */
package com.obtevan.demoniclegends.era1970;

import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.wind.WindSpace;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class WindTornado extends Projectile implements GeoEntity, AbilityActor151 {
    /**
     * Radius and height are held as int hundredths: launch multiplies by 100 and truncates, and
     * radius() and height() divide by 100.0, so 4.567 is stored as 456 and reads back as 4.56.
     */
    private static final EntityDataAccessor<Integer> RADIUS = SynchedEntityData.<Integer>m_135353_(WindTornado.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> HEIGHT = SynchedEntityData.<Integer>m_135353_(WindTornado.class, EntityDataSerializers.f_135028_);
    /**
     * Lifetime in the same counts as f_19797_, which m_8119_ and envelope compare against it.
     */
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.<Integer>m_135353_(WindTornado.class, EntityDataSerializers.f_135028_);

    /**
     * One int slot per quarter-turn sample taken in launch; each holds the id that Block.m_49956_
     * gives for a block state, and material() turns it back with Block.m_49803_.
     */
    public static final List<EntityDataAccessor<Integer>> MATERIAL = IntStream.range(0, 4).mapToObj(i -> SynchedEntityData.<Integer>m_135353_(WindTornado.class, EntityDataSerializers.f_135028_)).toList();

    /**
     * Lightning flag stored as 0 or 1; any nonzero value reads as true.
     */
    private static final EntityDataAccessor<Integer> STORM = SynchedEntityData.<Integer>m_135353_(WindTornado.class, EntityDataSerializers.f_135028_);

    /**
     * Offset added to the target's position when steering; at its zero default the tornado heads
     * for the target itself. It is not written to the tag.
     */
    private Vec3 formation = Vec3.f_82478_;

    public boolean lightning() {
        return this.f_19804_.m_135370_(STORM) != 0;
    }

    public void lightning(boolean value) {
        this.f_19804_.m_135381_(STORM, value ? 1 : 0);
    }

    public void formation(Vec3 formation) {
        this.formation = formation;
    }
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * UUID of the chased entity, looked up through the ServerLevel each time it is used; null when
     * launched without a target until lightning retargeting sets one.
     */
    private UUID target;
    private Vec3 anchor = Vec3.f_82478_;
    /**
     * UUIDs of every entity pulled so far; entries stay for the tornado's life, so release also
     * reaches entities that have since left the radius. It starts empty after a reload.
     */
    private final Set<UUID> grabbed = new HashSet<>();
    /**
     * HP starts at -1 and max at 0; newera$set151 always writes both together.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.<Float>m_135353_(WindTornado.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.<Float>m_135353_(WindTornado.class, EntityDataSerializers.f_135029_);

    public WindTornado(EntityType<WindTornado> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    /**
     * Defaults hold until launch overwrites them: lightning off, radius 9.00, height 26.00,
     * lifetime 200, and every material slot set to the default state of Blocks.f_50069_.
     */
    protected void m_8097_() {
        this.f_19804_.m_135372_(STORM, 0);
        this.f_19804_.m_135372_(RADIUS, 900);
        this.f_19804_.m_135372_(HEIGHT, 2600);
        this.f_19804_.m_135372_(LIFE, 200);
        for (EntityDataAccessor<Integer> accessor : MATERIAL) this.f_19804_.m_135372_(accessor, Block.m_49956_(Blocks.f_50069_.m_49966_()));
        ((Entity) (Object) this).m_20088_().m_135372_(newera$HP151, -1.0F);
        ((Entity) (Object) this).m_20088_().m_135372_(newera$MAX151, 0.0F);
    }

    public double radius() {
        return this.f_19804_.m_135370_(RADIUS).intValue() / 100.0;
    }

    public double height() {
        return this.f_19804_.m_135370_(HEIGHT).intValue() / 100.0;
    }

    public int lifetime() {
        return this.f_19804_.m_135370_(LIFE).intValue();
    }

    public BlockState material(int index) {
        // The index is taken modulo 4, so 5 reads slot 1; a negative index gives a negative
        // remainder and List.get throws.
        return Block.m_49803_(this.f_19804_.m_135370_(MATERIAL.get(index % 4)).intValue());
    }

    /**
     * Ramps up over the first 16 counts and down over the last 18, clamped to 0..1. With lifetime
     * 200: age 8 gives 0.5, age 100 gives min(6.25, 5.56) clamped to 1, age 191 gives 9/18 = 0.5,
     * and anything past 200 goes negative and clamps to 0.
     */
    public float envelope(float partialTick) {
        double age = this.f_19797_ + partialTick;
        double inward = Math.min(age / 16.0, (this.lifetime() - age) / 18.0);
        return (float) Math.max(0.0, Math.min(1.0, inward));
    }

    /**
     * owner must not be null, since its UUID string is read for persistent data; target may be
     * null. Sizes go through the hundredths encoding.
     */
    public void launch(LivingEntity owner, LivingEntity target, Vec3 anchor, double radius, double height, int life) {
        this.m_5602_(owner);
        this.target = target == null ? null : target.m_20148_();
        this.anchor = anchor;
        this.m_146884_(anchor);
        this.f_19804_.m_135381_(RADIUS, (int) (radius * 100.0));
        this.f_19804_.m_135381_(HEIGHT, (int) (height * 100.0));
        this.f_19804_.m_135381_(LIFE, life);
        this.getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());

        // Samples one unit below the anchor at 0, 90, 180 and 270 degrees, 0.6 of the radius out;
        // radius 5 puts the samples about 3 units out along each axis. A slot whose sample is
        // skipped or fails the checks keeps its default.
        for (int i = 0; i < 4; i++) {
            double angle = i * Math.PI * 0.5;
            BlockPos sample = BlockPos.m_274561_(anchor.f_82479_ + Math.cos(angle) * radius * 0.6, anchor.f_82480_ - 1.0, anchor.f_82481_ + Math.sin(angle) * radius * 0.6);
            if (!this.m_9236_().m_46805_(sample)) continue;
            BlockState state = this.m_9236_().m_8055_(sample);
            if (!state.m_60795_() && state.m_60819_().m_76178_() && !state.m_155947_()) this.f_19804_.m_135381_(MATERIAL.get(i), Block.m_49956_(state));
        }
    }

    @Override
    public void m_8119_() {
        // When AbilityHealth151.tick returns false, nothing else runs this call, not even super.
        if (!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // release runs before m_146870_ so grabbed enemies are flung while the tornado still
        // resolves its level and owner.
        if (!(this.m_19749_() instanceof LivingEntity owner) || !owner.m_6084_() || !WindMoves1970.wind(owner) || this.f_19797_ >= this.lifetime()) {
            this.release();
            this.m_146870_();
            return;
        }

        // Steering, pulls and damage only run when f_19797_ is a multiple of 4.
        if (this.f_19797_ % 4 != 0) return;
        // Retargeting happens every 20 counts and only with lightning set. The order is: keep the
        // live current target, else the mob owner's m_5448_, else the nearby enemy with the lowest
        // m_20280_ below the starting bar of 1600.
        if (this.lightning() && this.m_9236_() instanceof ServerLevel level && this.f_19797_ % 20 == 0) {
            LivingEntity selected = this.target != null && level.m_8791_(this.target) instanceof LivingEntity known && known.m_6084_() ? known : null;
            if (selected == null && owner instanceof Mob mob) selected = mob.m_5448_();
            if (selected == null) {
                List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(40.0), candidate -> WindSpace.enemy(owner, candidate));
                double best = 1600.0;
                for (LivingEntity candidate : nearby) {
                    double distance = this.m_20280_(candidate);
                    if (distance < best) {
                        best = distance;
                        selected = candidate;
                    }
                }
            }
            // Even a kept target is rechecked with WindSpace.enemy; when nothing qualifies, the
            // old target UUID stays.
            if (selected != null && WindSpace.enemy(owner, selected)) this.target = selected.m_20148_();
        }
        // Without lightning, chasing stops once f_19797_ reaches 60. The move is horizontal only:
        // a step of 1.2 with lightning or 0.9 without, taken only while m_82556_ of the gap
        // exceeds 1.
        if (this.m_9236_() instanceof ServerLevel level && this.target != null && level.m_8791_(this.target) instanceof LivingEntity target && target.m_6084_() && (this.lightning() || this.f_19797_ < 60) && WindSpace.enemy(owner, target)) {
            Vec3 desired = target.m_20182_().m_82549_(this.formation);
            Vec3 move = new Vec3(desired.f_82479_ - this.m_20185_(), 0.0, desired.f_82481_ - this.m_20189_());
            if (move.m_82556_() > 1.0) {
                move = move.m_82541_().m_82490_(this.lightning() ? 1.2 : 0.9);
                this.m_146884_(this.m_20182_().m_82549_(move));
            }
        }

        // The pull radius shrinks with envelope. With radius 9, count 0 gives 0 and returns early,
        // while count 4 gives 2.25 and pulls.
        double radius = this.radius() * this.envelope(0.0F);
        if (radius < 1.0) return;
        // The box spans from 1 below the base up to height(); the distance check below trims it to
        // a cylinder.
        AABB range = new AABB(this.m_20185_() - radius, this.m_20186_() - 1.0, this.m_20189_() - radius, this.m_20185_() + radius, this.m_20186_() + this.height(), this.m_20189_() + radius);

        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, range, candidate -> WindSpace.enemy(owner, candidate)).stream().limit(24).toList()) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance > radius) continue;
            // After 96 distinct UUIDs, new entities are skipped, but those already grabbed keep
            // being pulled.
            if (this.grabbed.size() >= 96 && !this.grabbed.contains(target.m_20148_())) continue;
            this.grabbed.add(target.m_20148_());

            // Each target is moved toward a point 0.23 rad further round an orbit of 35% of the
            // radius (at least 1), at a lift rising 0.07 per count from 2 and capped at 0.67 of
            // height(). With radius 9, height 26 and count 40, the orbit is 3.15 and the lift
            // min(17.42, 4.8) = 4.8.
            double orbit = Math.max(1.0, radius * 0.35);
            double angle = Math.atan2(dz, dx) + 0.23;
            double lift = this.m_20186_() + Math.min(this.height() * 0.67, 2.0 + this.f_19797_ * 0.07);
            double desiredX = this.m_20185_() + Math.cos(angle) * orbit;
            double desiredZ = this.m_20189_() + Math.sin(angle) * orbit;
            // Moves 20% of the gap per pass; when m_82556_ of that exceeds 1.6, it is rescaled to
            // length 1.25.
            Vec3 pull = new Vec3(desiredX - target.m_20185_(), lift - target.m_20186_(), desiredZ - target.m_20189_()).m_82490_(0.2);
            if (pull.m_82556_() > 1.6) pull = pull.m_82541_().m_82490_(1.25);
            target.m_20256_(pull);
            target.f_19789_ = 0.0F;
            target.f_19812_ = true;
            target.f_19864_ = true;

            // Per-owner cooldown keyed by m_19879_. The next allowed time is rounded up to the
            // next multiple of 10, so a hit at 123 stores 130. An absent key reads as 0, so the
            // first hit lands.
            long now = this.m_9236_().m_46467_();
            String key = "WindVortexHit1970_" + owner.m_19879_();
            if (now < target.getPersistentData().m_128454_(key)) continue;
            target.getPersistentData().m_128356_(key, (now / 10L + 1L) * 10L);
            // Damage is 16 with lightning, otherwise 14 when the unscaled radius() exceeds 6, else
            // 9.
            FenrirDamage.hit(owner, target, this.lightning() ? 16.0F : (this.radius() > 6.0 ? 14.0F : 9.0F), 100.0F);
        }
    }

    /**
     * Each grabbed entity that still resolves, passes m_6084_ and is an enemy is pushed along its
     * horizontal direction away from the tornado, scaled to 1.1, plus 0.5 upward.
     */
    private void release() {
        if (!(this.m_9236_() instanceof ServerLevel level) || !(this.m_19749_() instanceof LivingEntity owner)) return;
        for (UUID id : this.grabbed) {
            if (!(level.m_8791_(id) instanceof LivingEntity target) || !target.m_6084_() || !WindSpace.enemy(owner, target)) continue;
            Vec3 outward = target.m_20182_().m_82546_(this.m_20182_());
            target.m_20256_(new Vec3(outward.f_82479_, 0.0, outward.f_82481_).m_82541_().m_82490_(1.1).m_82520_(0.0, 0.5, 0.0));
            target.f_19812_ = true;
            target.f_19864_ = true;
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A reloaded tornado counts as expired and is released on its next tick.
        this.f_19797_ = this.lifetime();
        // Reads back what m_7380_ writes through AbilityHealth151.save; target, formation and
        // grabbed are not restored.
        AbilityHealth151.load(this, tag);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        AbilityHealth151.save(this, tag);
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public boolean m_6783_(double distance) {
        return distance < 65536.0;
    }

    /**
     * Uses the full radius, not the envelope, widened 1.5 times horizontally and reaching 1.2
     * times the height.
     */
    public AABB visualBounds() {
        return new AABB(this.m_20185_() - this.radius() * 1.5, this.m_20186_(), this.m_20189_() - this.radius() * 1.5, this.m_20185_() + this.radius() * 1.5, this.m_20186_() + this.height() * 1.2, this.m_20189_() + this.radius() * 1.5);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "wind", 0, state -> state.setAndContinue(RawAnimation.begin().thenLoop("wind"))));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public float newera$hp151() {
        return this.m_20088_().m_135370_(newera$HP151);
    }

    @Override
    public float newera$max151() {
        return this.m_20088_().m_135370_(newera$MAX151);
    }

    @Override
    public void newera$set151(float hp, float max) {
        this.m_20088_().m_135381_(newera$HP151, hp);
        this.m_20088_().m_135381_(newera$MAX151, max);
    }

    @Override
    public Entity newera$owner151() {
        return this.m_19749_();
    }

    /**
     * This actor always reports variant 0.
     */
    @Override
    public int newera$variant151() {
        return 0;
    }

    @Override
    public void newera$break151() {
        // release runs first so grabbed enemies are flung before AbilityCleanup151 destroys the
        // entity.
        this.release();
        AbilityCleanup151.destroy(this);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override
    public boolean m_6087_() {
        return AbilityHealth151.pickable(this);
    }
}
