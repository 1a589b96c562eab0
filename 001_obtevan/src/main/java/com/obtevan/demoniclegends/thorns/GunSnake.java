/*
 * Defines a rideable monster summoned for an owner, with no AI goals; it is driven entirely from
 * its server tick. After a 20-tick emerge animation it either follows the owner in a formation
 * slot or chases a target. It fires three-needle volleys at the target while a barrage runs. It
 * removes itself when its life runs out, when the owner dies, or when the owner's nightmare
 * generation changes. The owner, animation clip and clip start tick are synced so clients can play
 * animations.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.nightmares.NightmareOwners;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class GunSnake extends Monster {
    /**
     * Synced owner, clip name and clip start game time, readable on the client through the
     * accessors below.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(GunSnake.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> CLIP = SynchedEntityData.m_135353_(GunSnake.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(GunSnake.class, EntityDataSerializers.f_135028_);

    private UUID ownerId;
    private UUID groupId;
    private UUID targetId;
    private int formation;
    /**
     * Countdown in ticks until self-removal; refreshLife restores it to 400, and loading clamps it
     * to at most 400.
     */
    private int life = 400;
    /**
     * Remaining ticks of the current barrage. A volley fires whenever the value is a multiple of
     * 6, so a full barrage of 80 gives 13 volleys, 39 needles.
     */
    private int fireTimer;
    /**
     * Ticks until a new barrage may start. It is set to 140 when a barrage starts and counts down
     * during it too, so barrages start about 140 ticks apart.
     */
    private int fireDelay;
    private int emerge = 20;
    private int ownerGeneration;

    public GunSnake(EntityType<? extends GunSnake> type, Level level) {
        super(type, level);
        m_21530_();
        m_274367_(1.5F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(CLIP, "idle");
        f_19804_.m_135372_(START, 0);
    }

    /**
     * No goals are registered; movement and attacks come only from the tick method.
     */
    protected void m_8099_() {}

    /**
     * Prefers the synced value so the client also knows the owner, and falls back to the server
     * field.
     */
    public UUID ownerId() { return f_19804_.m_135370_(OWNER).orElse(ownerId); }
    public UUID groupId() { return groupId; }
    public String clip() { return f_19804_.m_135370_(CLIP); }
    public int clipStart() { return f_19804_.m_135370_(START); }
    public int life() { return life; }
    public void refreshLife() { life = 400; }
    public int ownerGeneration() { return ownerGeneration; }

    /**
     * Converts yaw to a horizontal unit vector: yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
     */
    public Vec3 forward() {
        double a = Math.toRadians(m_146908_());
        return new Vec3(-Math.sin(a), 0, Math.cos(a));
    }

    public Vec3 muzzle() { return muzzle(1); }
    // Barrels 0..2 sit side by side; the middle one is lower than the outer two.
    public Vec3 muzzle(int index) {
        // Example at yaw 0: forward is (0,0,1) and side is (1,0,0). Barrel 0 then sits at offset
        // (1.86, 3.78, 4.32), barrel 1 at (0, 3.00, 4.32) and barrel 2 at (-1.86, 3.78, 4.32).
        Vec3 f = forward();
        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
        double lateral = 1.86D * ((index - 1) * 1.00D);
        return m_20182_().m_82549_(f.m_82490_(4.32D)).m_82549_(side.m_82490_(-lateral))
                .m_82520_(0, index == 1 ? 3.00D : 3.78D, 0);
    }

    /**
     * Must run on the server because of the ServerLevel cast. The owner's current generation is
     * stored so that a later generation change removes the snake.
     */
    public void initialize(LivingEntity owner, UUID group, int role) {
        ownerId = owner.m_20148_();
        f_19804_.m_135381_(OWNER, Optional.of(ownerId));
        groupId = group;
        formation = role;
        ownerGeneration = NightmareOwners.get((ServerLevel) m_9236_()).generation(ownerId);
        getPersistentData().m_128359_("OWNER_UUID", ownerId.toString());
        animate("emerge");
    }

    /**
     * Always null on the client, where no lookup is done.
     */
    public LivingEntity owner() { return m_9236_() instanceof ServerLevel level ? ThornTargets.living(level, ownerId) : null; }

    public void animate(String clip) {
        f_19804_.m_135381_(CLIP, clip);
        // The start time lets clients time the clip, and lets the tick method expire the fire
        // clip.
        f_19804_.m_135381_(START, (int) m_9236_().m_46467_());
    }

    public void barrage(LivingEntity target) {
        // A null target keeps the previous target id.
        if (target != null) targetId = target.m_20148_();
        fireTimer = 80;
        fireDelay = 140;
    }

    @Override
    public boolean m_7307_(Entity entity) {
        LivingEntity owner = owner();
        return owner != null && ThornTargets.ally(owner, entity) || super.m_7307_(entity);
    }
    protected boolean m_8028_() { return false; }
    public double m_6048_() { return 3.05D; }
    /**
     * Only the owner counts as the controlling rider; any other passenger gives null.
     */
    public LivingEntity m_6688_() {
        return m_146895_() instanceof LivingEntity living && ownerId() != null && ownerId().equals(living.m_20148_()) ? living : null;
    }

    protected void m_19956_(Entity rider, Entity.MoveFunction move) {
        if (m_20363_(rider)) {
            // The seat is 0.9 blocks behind the centre, raised by the passenger offset and the
            // rider's own offset.
            Vec3 seat = m_20182_().m_82549_(forward().m_82490_(-0.90D));
            move.m_20372_(rider, seat.f_82479_, seat.f_82480_ + m_6048_() + rider.m_6049_(), seat.f_82481_);
        }
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the owner can mount. Mounting happens on the server, and both sides report the
        // interaction as handled.
        if (ownerId() != null && ownerId().equals(player.m_20148_())) {
            if (!m_9236_().f_46443_) player.m_20329_(this);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    /**
     * Sideways input is halved and backward input is cut to 40%; forward input is kept as is.
     */
    protected Vec3 m_274312_(Player rider, Vec3 input) { return new Vec3(rider.f_20900_ * 0.5D, 0, rider.f_20902_ <= 0 ? rider.f_20902_ * 0.4D : rider.f_20902_); }
    /**
     * The body follows the rider's yaw, and the rider's pitch is reduced to a quarter.
     */
    protected void m_274498_(Player rider, Vec3 input) { m_146922_(rider.m_146908_()); m_146926_(rider.m_146909_() * 0.25F); f_20883_ = f_20885_ = m_146908_(); }
    protected float m_245547_(Player rider) { return 0.36F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic below is server only.
        if (m_9236_().f_46443_) return;
        LivingEntity owner = owner();
        NightmareOwners owners = NightmareOwners.get((ServerLevel) m_9236_());
        life--;
        // A missing owner does not remove the snake by itself, but a dead owner, a dead owner
        // record or a changed generation does.
        if (life <= 0 || (owner != null && !owner.m_6084_()) || ownerId != null && (owners.dead(ownerId) || owners.generation(ownerId) != ownerGeneration)) { m_146870_(); return; }
        // While the owner is not loaded, horizontal motion is stopped and vertical motion is kept,
        // so the snake still falls.
        if (owner == null) { m_20334_(0, m_20184_().f_82480_, 0); return; }

        if (emerge > 0) { emerge--; if (emerge == 0) animate("idle"); return; }
        LivingEntity target = ThornTargets.living((ServerLevel) m_9236_(), targetId);
        // If the stored target is not an enemy of the owner, the snake takes the owner's commanded
        // target, or none.
        if (!ThornTargets.enemy(owner, target)) { target = ThornTargets.commanded(owner); targetId = target == null ? null : target.m_20148_(); }
        // A player rider can only be the owner; the snake faces where the rider looks, and riding
        // input moves it.
        if (m_6688_() instanceof Player rider) { m_146922_(rider.m_146908_()); f_20883_ = m_146908_(); }
        else {
            Vec3 goal;
            if (m_6688_() == owner && target != null) goal = target.m_20182_();
            else {
                Vec3 look = owner.m_20154_().m_82542_(1, 0, 1).m_82541_();
                Vec3 side = new Vec3(look.f_82481_, 0, -look.f_82479_);
                // Slot 0 stands on the owner, slot 1 stands 6 blocks to one side and 3 behind, and
                // slot 2 mirrors slot 1.
                double lateral = formation == 1 ? -6.0D : (formation == 2 ? 6.0D : 0.0D);
                double depth = formation == 0 ? 0.0D : -3.0D;
                goal = owner.m_20182_().m_82549_(side.m_82490_(lateral)).m_82549_(look.m_82490_(depth));
            }
            Vec3 horizontal = goal.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // The snake stops within 3 blocks of its slot, or within 18 blocks of the target when
            // the owner rides it; otherwise it moves 0.34 per tick.
            if (horizontal.m_82553_() > (m_6688_() == owner ? 18.0D : 3.0D)) {
                Vec3 move = horizontal.m_82541_().m_82490_(0.34D);
                m_20334_(move.f_82479_, m_20184_().f_82480_, move.f_82481_);
                if (fireTimer <= 0 && !clip().equals("walk")) animate("walk");
            }
            if (target != null) {
                Vec3 face = target.m_20182_().m_82546_(m_20182_());
                // The inverse of forward(): a target straight along +Z gives yaw 0.
                float yaw = (float) (Math.atan2(-face.f_82479_, face.f_82481_) * 180.0D / Math.PI);
                m_146922_(yaw); f_20883_ = yaw; m_5618_(yaw);
            }
        }
        if (fireDelay > 0) fireDelay--;
        // 9216 is 96 squared, so a barrage only starts at targets within 96 blocks.
        if (fireTimer == 0 && target != null && m_20280_(target) < 9216.0D && fireDelay == 0) barrage(target);
        if (fireTimer > 0) {
            // A volley of three needles every 6 ticks while the barrage lasts.
            if (fireTimer % 6 == 0) {
                for (int i = 0; i < 3; i++) {
                    Vec3 muzzle = muzzle(i);
                    // Without a target, for example one lost mid-barrage, needles aim at a point
                    // 80 blocks along the owner's look.
                    Vec3 to = target == null ? muzzle.m_82549_(owner.m_20154_().m_82490_(80.0D)) : target.m_20191_().m_82399_();
                    ThornNeedle.shoot(owner, muzzle, to.m_82546_(muzzle).m_82541_(), 5.0F);
                }
                animate("fire");
                getPersistentData().m_128405_("NeedlesFired", getPersistentData().m_128451_("NeedlesFired") + 3);
            }
            fireTimer--;
            if (fireTimer == 0) animate("idle");
        } else if (clip().equals("fire") && m_9236_().m_46467_() - clipStart() > 8) {
            animate("idle");
        }
    }

    /**
     * The render box is widened by 14 blocks in every direction, so the large model is not culled
     * early.
     */
    public AABB m_6921_() { return m_20191_().m_82400_(14.0D); }
    public boolean m_6785_(double distance) { return false; }

    /**
     * The argument is a squared distance, and 64 cubed is 262144, so it renders up to 512 blocks
     * away.
     */
    public boolean m_6783_(double distance) { return distance < 64D * 64D * 64D; }

    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerId != null) tag.m_128362_("ThornOwner", ownerId);
        if (groupId != null) tag.m_128362_("Group", groupId);
        if (targetId != null) tag.m_128362_("Target", targetId);
        tag.m_128405_("OwnerGeneration", ownerGeneration);
        tag.m_128405_("Formation", formation); tag.m_128405_("Life", life); tag.m_128405_("FireTicks", fireTimer);
        tag.m_128405_("FireCooldown", fireDelay); tag.m_128405_("Emerge", emerge); tag.m_128359_("Clip", clip());
        tag.m_128405_("Start", clipStart());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without a saved owner, the snake has no owner and stands still until its life expires.
        ownerId = tag.m_128403_("ThornOwner") ? tag.m_128342_("ThornOwner") : null;
        f_19804_.m_135381_(OWNER, Optional.ofNullable(ownerId));
        groupId = tag.m_128403_("Group") ? tag.m_128342_("Group") : null;
        targetId = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
        ownerGeneration = tag.m_128451_("OwnerGeneration"); formation = 0;
        // A tag without a Life entry reads as 0, so the snake is removed on its next tick.
        life = Math.min(400, tag.m_128451_("Life")); fireTimer = tag.m_128451_("FireTicks");
        fireDelay = tag.m_128451_("FireCooldown"); emerge = tag.m_128451_("Emerge"); f_19804_.m_135381_(CLIP, tag.m_128461_("Clip")); f_19804_.m_135381_(START, tag.m_128451_("Start"));
    }
}
