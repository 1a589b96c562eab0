/*
 * A summoned monster whose behaviour depends on which registered kind it is. It follows an owner,
 * picks targets and runs timed attacks, and plays named animation clips whose name and start tick
 * are synced to clients. `initialize` binds the owner and starts a 60-tick emerge phase. Each
 * server tick then, in order, checks whether the owner was lost (which starts a dissolve),
 * refreshes haki, finishes emerging, follows a player owner, and finally chooses to attack,
 * approach or idle. An attack counts frames in `tickAttack`, fires its effect on one fixed frame,
 * then sets a cooldown. The ZAZA kind also positions five hit parts from the current clip every
 * tick.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.elders.ElderTerrain;
import com.obtevan.demoniclegends.thorns.ThornTargets;

import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class NightmareEntity extends Monster {
    /**
     * Synced values. `CLIP` and `START` let clients and `placeParts` compute animation time.
     * `DISSOLVE` is 0 while alive; once set to 1 it counts up each tick until removal.
     */
    private static final EntityDataAccessor<String> CLIP = SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DISSOLVE = SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135028_);
    private UUID ownerId;
    /**
     * Captured in `initialize`. A later mismatch with the owners' current generation for this
     * owner makes the nightmare dissolve.
     */
    private int ownerGeneration;
    /**
     * Ticks left in the emerge phase. While this is positive the entity is held still and skips
     * all targeting and attacks.
     */
    private int emerging;
    private int attackCooldown;
    /**
     * -1 means no attack is running; otherwise it is the next frame index passed to the attack
     * logic.
     */
    private int attackTick = -1;
    private String attack = "";
    /**
     * Counts consecutive owner polls that found no owner; it resets to 0 whenever the owner is
     * found.
     */
    private int missingOwner;
    private int ownerPoll;
    /**
     * Only ZAZA gets parts. For other kinds this stays null, so `isMultipartEntity` reports false.
     */
    private ZazaPart[] parts;
    public NightmareEntity(EntityType<? extends NightmareEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        attackCooldown = 30;
        this.f_21364_ = 0;
        if (kind() == NightmareKind.CLOUD) this.m_20242_(true);
        if (kind() == NightmareKind.ZAZA) {
            parts = new ZazaPart[] { new ZazaPart(this), new ZazaPart(this), new ZazaPart(this), new ZazaPart(this), new ZazaPart(this) };
            placeParts();
        }
        // Effects and attributes are applied only on the server side.
        if (!level.f_46443_) applyHaki();
    }
    @Override public EntityDimensions m_6972_(Pose pose) { return kind() == NightmareKind.ZAZA ? EntityDimensions.m_20395_(3.5f, 5.0f) : super.m_6972_(pose); }
    @Override public boolean isMultipartEntity() { return parts != null; }
    @Override public ZazaPart[] getParts() { return parts; }
    @Override public void m_20234_(int id) {
        super.m_20234_(id);
        // Part ids follow the entity id consecutively: id 100 gives the parts ids 101 to 105.
        if (parts != null) for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1);
    }
    // Three stacked body boxes plus one box around each hand, following the current animation clip.
    private void placeParts() {
        if (parts == null) return;
        double x = this.m_20185_(), y = this.m_20186_(), z = this.m_20189_();
        // The body boxes are stacked from the feet to 83 blocks up, at 20, 28 and 24 blocks wide.
        parts[0].place(new AABB(x - 10, y, z - 10, x + 10, y + 26, z + 10));
        parts[1].place(new AABB(x - 14, y + 26, z - 10, x + 14, y + 58, z + 10));
        parts[2].place(new AABB(x - 12, y + 58, z - 10, x + 12, y + 83, z + 10));
        // Elapsed clip time, clamped at 0 if the stored start lies ahead of the game time. For
        // example, 30 ticks after the start this gives 1.5 s, which is passed back as frame 30.
        float seconds = Math.max(0f, (this.m_9236_().m_46467_() - clipStart()) / 20f);
        for (int i = 0; i < 2; i++) {
            Vec3 palm = ZazaRig.palm(this, clip(), (int) (seconds * 20), i == 0 ? "lower_left_hand" : "lower_right_hand");
            parts[3 + i].place(new AABB(palm, palm).m_82400_(4.0));
        }
    }
    /**
     * Resolved from the registry path on every call. A type with no matching `NightmareKind` id
     * throws.
     */
    public NightmareKind kind() { String id = EntityType.m_20613_(m_6095_()).m_135815_(); for (NightmareKind kind : NightmareKind.values()) if (kind.id.equals(id)) return kind; throw new IllegalStateException("Unknown nightmare type " + id); }
    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(CLIP, "idle"); this.f_19804_.m_135372_(START, 0); this.f_19804_.m_135372_(DISSOLVE, 0); }
    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Only unowned nightmares seek players on their own, and they skip spectators and creative
        // players.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 20, false, false, target -> ownerId == null && !target.m_5833_() && !((Player) target).m_7500_()));
    }
    /**
     * Must run on a server level because of the cast. The owner is also written to persistent
     * data, and `PlayerOwned` later selects the follow-the-owner branch in the tick.
     */
    public void initialize(LivingEntity owner) { ownerId = owner.m_20148_(); ownerGeneration = NightmareOwners.get((ServerLevel) this.m_9236_()).generation(ownerId); getPersistentData().m_128362_("NightmareOwner", ownerId); getPersistentData().m_128359_("OWNER_UUID", ownerId.toString());
        getPersistentData().m_128379_("PlayerOwned", owner instanceof Player); emerging = 60; this.m_20242_(true); animate("emerge"); applyHaki(); NightmareSummoning.track(this, ownerId); if (owner instanceof Mob mob && mob.m_5448_() != null) this.m_6710_(mob.m_5448_()); }
    public UUID ownerId() { return ownerId; }
    public LivingEntity owner() { return NightmareSummoning.owner(this, ownerId); }
    public String clip() { return this.f_19804_.m_135370_(CLIP); } public int clipStart() { return this.f_19804_.m_135370_(START); } public int dissolve() { return this.f_19804_.m_135370_(DISSOLVE); } public int emerging() { return emerging; }
    /**
     * The start is the game time truncated to int, so clip time is measured against the same clock
     * in `placeParts`.
     */
    public void animate(String clip) { this.f_19804_.m_135381_(CLIP, clip); this.f_19804_.m_135381_(START, (int) this.m_9236_().m_46467_()); }
    /**
     * Runs once. Later calls see a nonzero dissolve and do nothing, so the countdown is not
     * restarted.
     */
    public void disappear() { if (dissolve() == 0) { this.f_19804_.m_135381_(DISSOLVE, 1); this.m_6710_(null); attackTick = -1; } }
    /**
     * Effects last 400 ticks and the tick reapplies them every 160, so they stay active. The
     * amplifier `haki - 1` is zero-based, so the effect level equals the attribute level `haki`.
     */
    public void applyHaki() { if (kind() == NightmareKind.ZAZA) { this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 3, false, false)); this.m_21051_(Attributes.f_22284_).m_22100_(20); this.m_21051_(Attributes.f_22285_).m_22100_(12); }
        for (String effect : List.of("armament_haki", "observation_haki")) this.m_7292_(new MobEffectInstance(MinePieceBridge.effect(effect), 400, kind().haki - 1, false, false)); this.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(kind().haki); this.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(kind().haki);
        if (kind() != NightmareKind.ZAZA) this.m_7292_(new MobEffectInstance(MinePieceBridge.effect("sovereign_haki"), 400, 4, false, false)); }
    @Override public boolean m_7307_(Entity other) { return NightmareSummoning.friendly(this, other) || super.m_7307_(other); }
    /**
     * Allies (including those `NightmareSummoning.friendly` accepts) can never be attacked.
     */
    @Override public boolean m_6779_(LivingEntity other) { return !m_7307_(other) && super.m_6779_(other); }
    @Override public boolean m_7327_(Entity entity) { return false; }
    /**
     * Never despawns. It renders up to a squared distance of 1048576, which is 1024 blocks, and
     * its render box is widened by 0.6 times the kind's height.
     */
    @Override protected boolean m_8028_() { return false; } @Override public boolean m_6785_(double distance) { return false; } @Override public boolean m_6783_(double distance) { return distance < 1048576D; } @Override public AABB m_6921_() { return this.m_20191_().m_82400_(kind().height * 0.6D); } @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public void m_8119_() {
        super.m_8119_();
        // Parts are placed on both client and server; everything after the next line runs only on
        // a live server entity.
        placeParts();
        if (this.m_9236_().f_46443_ || !this.m_6084_()) return;
        // The owner being dead or re-summoned under a new generation starts the dissolve. The
        // counter goes 1 then 2 in the same tick and removal happens once it exceeds 40, after
        // about 40 ticks frozen in place.
        NightmareOwners owners = NightmareOwners.get((ServerLevel) this.m_9236_()); if (owners.dead(ownerId) || owners.generation(ownerId) != ownerGeneration) disappear(); if (dissolve() > 0) { this.f_19804_.m_135381_(DISSOLVE, dissolve() + 1); this.m_20334_(0, 0, 0); if (dissolve() > 40) this.m_146870_(); return; }
        if (this.f_19797_ % 160 == 0) applyHaki();
        // The owner is looked up every 20 ticks. A dead owner dissolves the nightmare, and a mob
        // owner's live, non-allied target is adopted.
        if (ownerId != null && ++ownerPoll >= 20) { ownerPoll = 0; LivingEntity owner = owner(); if (owner != null) { missingOwner = 0; if (!owner.m_6084_()) { disappear(); return; } if (owner instanceof Mob mob && mob.m_5448_() != null && mob.m_5448_().m_6084_() && !this.m_7307_(mob.m_5448_())) this.m_6710_(mob.m_5448_()); } else missingOwner++; }
        if (emerging > 0) {
            emerging--;
            this.m_20334_(0, 0, 0);
            // Gravity returns at the end of emerging, except for CLOUD, which stays floating.
            if (emerging == 0) {
                this.m_20242_(kind() == NightmareKind.CLOUD);
                animate("idle");
            }
            return;
        }
        // A player-owned nightmare whose owner is absent drops its target and stops horizontally,
        // keeping only vertical motion.
        if (getPersistentData().m_128471_("PlayerOwned")) {
            LivingEntity owner = owner();
            if (owner == null) {
                this.m_6710_(null);
                this.m_20334_(0, m_20184_().f_82480_, 0);
                return;
            }
            // Every 10 ticks the owner's commanded target from `ThornTargets` overrides the
            // current one unless it is an ally.
            if (this.f_19797_ % 10 == 0) {
                LivingEntity target = ThornTargets.commanded(owner);
                if (target != null && !this.m_7307_(target)) this.m_6710_(target);
            }
            // With no target and more than 75 blocks from the owner, it walks toward the owner
            // horizontally at 0.36 per tick.
            if (this.m_5448_() == null && this.m_20280_(owner) > 75.0 * 75.0) {
            Vec3 toOwner = owner.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(0.36);
            this.m_20334_(toOwner.f_82479_, this.m_20184_().f_82480_, toOwner.f_82481_);
            if (!clip().equals("walk")) animate("walk");
            return;
        }
        }
        LivingEntity target = this.m_5448_();
        // Dead or allied targets are dropped before any attack decision.
        if (target != null && (!target.m_6084_() || this.m_7307_(target))) { target = null; this.m_6710_(null); }
        if (attackTick >= 0) { tickAttack(); return; }
        if (attackCooldown > 0) attackCooldown--;
        if (target == null) { if (!clip().equals("idle")) animate("idle"); return; }
        // Distance here is horizontal and squared. The yaw is atan2(-dx, dz) in degrees, so a
        // target due +x gives -90. CLOUD steers to 8 blocks above the target at 0.02 per block,
        // capped at ±0.18; a 20-block gap gives 0.4, clamped to 0.18.
        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_()); double distance = toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_; float yaw = (float) (Math.atan2(-toTarget.f_82479_, toTarget.f_82481_) * 180D / Math.PI); this.m_146922_(yaw); this.f_20883_ = yaw; this.m_5618_(yaw); if (kind() == NightmareKind.CLOUD) { double wish = target.m_20186_() + 8 - this.m_20186_(); this.m_20334_(this.m_20184_().f_82479_, Math.max(-0.18, Math.min(0.18, wish * 0.02)), this.m_20184_().f_82481_); }
        // The range is 150 blocks for ZAZA and reach + 10 otherwise; for example, reach 6 gives
        // 16, compared as 256. The move is drawn uniformly from the kind's list.
        if (attackCooldown == 0 && distance < Math.pow(kind() == NightmareKind.ZAZA ? 150.0 : kind().reach + 10.0, 2)) { String[] attacks = switch (kind()) { case ZAZA -> ZazaMoves.available(distance); case WOLF, ELEPHANT, SERPENT -> new String[] { "bite", "scratch" }; case OGRE -> new String[] { "ground_punch", "sweep", "roar" }; case CLOUD -> new String[] { "storm" }; }; startAttack(attacks[this.m_217043_().m_188503_(attacks.length)]); return; }
        // It approaches when farther than about 0.806 of its reach (the square root of 0.65) and
        // within 240 blocks; otherwise it idles. Every 8 ticks `ElderTerrain.eat` is called at a
        // point ahead of the body, 0.55 of its width forward and 0.12 of its height up.
        if (distance > kind().reach * kind().reach * 0.65 && distance < 240.0 * 240.0) { Vec3 move = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_).m_82541_().m_82490_(kind() == NightmareKind.SERPENT ? 0.5 : 0.38); this.m_20334_(move.f_82479_, this.m_20184_().f_82480_, move.f_82481_); if (!clip().equals("walk")) animate("walk"); if (this.f_19797_ % 8 == 0) ElderTerrain.eat(this, this.m_20182_().m_82549_(move.m_82541_().m_82490_(kind().width * 0.55)).m_82520_(0, kind().height * 0.12, 0), 4.5, 32); } else if (!clip().equals("idle")) animate("idle");
    }
    /**
     * Ignored while emerging, dissolving or already attacking. ZAZA may swap the requested move
     * through `ZazaCombat.selectName` before it begins. The current path is stopped.
     */
    public void startAttack(String animation) { if (emerging > 0 || dissolve() > 0 || attackTick >= 0) return; attack = kind() == NightmareKind.ZAZA ? ZazaCombat.selectName(this, animation) : animation; attackTick = 0; if (kind() == NightmareKind.ZAZA) {
        ZazaCombat.begin(this, attack);
    } animate(attack); this.m_21573_().m_26573_(); }
    /**
     * The frame index is read before incrementing, so the first call sees 0.
     */
    public void tickAttack() { this.m_20334_(0, m_20184_().f_82480_, 0); int tick = attackTick++; if (kind() == NightmareKind.ZAZA) {
        ZazaCombat.tick(this, attack, tick);
        if (tick >= ZazaMoves.duration(attack)) { attackTick = -1; attackCooldown = 140; animate("idle"); }
        return;
    } if (attack.equals("ground_punch") && tick == 24) NightmareCombat.groundPunch(this); if (attack.equals("sweep") && tick == 19) NightmareCombat.sweep(this); if (attack.equals("water_surge") && tick == 18) NightmareCombat.waterSurge(this); if (attack.equals("water_beam") && tick == 18) ZazaWaterBeam.shoot(this, this.m_5448_()); if (attack.equals("rain_guard") && tick == 18) NightmareCombat.rainGuard(this); if (attack.equals("bite") && tick == 17) NightmareCombat.bite(this); if (attack.equals("scratch") && tick == 19) NightmareCombat.scratch(this); if ((attack.equals("storm") || attack.equals("roar")) && tick == 24) NightmareCombat.storm(this); if (tick >= (attack.startsWith("water_") ? 68 : attack.equals("ground_punch") || attack.equals("storm") ? 48 : 36)) { attackTick = -1; attackCooldown = kind() == NightmareKind.ZAZA ? 140 : 70; animate("idle"); } }
    /**
     * `NightmareSummoning` tracking is released only for removal reasons where `m_146965_` is
     * true.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) { if (reason.m_146965_()) NightmareSummoning.release(this); super.m_142687_(reason); }
    /**
     * Clip and start are saved so a reloaded entity resumes the same animation time.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("OwnerGeneration", ownerGeneration); if (ownerId != null) tag.m_128362_("NightmareOwner", ownerId); tag.m_128405_("Emerging", emerging); tag.m_128405_("AttackCooldown", attackCooldown); tag.m_128405_("AttackTick", attackTick); tag.m_128359_("Attack", attack); tag.m_128359_("Clip", clip()); tag.m_128405_("ClipStart", clipStart()); tag.m_128405_("Dissolve", dissolve()); }
    /**
     * A missing `AttackTick` reads as -1, not 0, so an old save does not start an attack. Floating
     * is restored for emerging or CLOUD nightmares, and tracking is re-registered under the owner.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); ownerGeneration = tag.m_128451_("OwnerGeneration"); ownerId = tag.m_128403_("NightmareOwner") ? tag.m_128342_("NightmareOwner") : null; emerging = tag.m_128451_("Emerging"); attackCooldown = tag.m_128451_("AttackCooldown"); attackTick = tag.m_128441_("AttackTick") ? tag.m_128451_("AttackTick") : -1; attack = tag.m_128461_("Attack"); this.f_19804_.m_135381_(CLIP, tag.m_128461_("Clip")); this.f_19804_.m_135381_(START, tag.m_128451_("ClipStart")); this.f_19804_.m_135381_(DISSOLVE, tag.m_128451_("Dissolve")); if (emerging > 0 || kind() == NightmareKind.CLOUD) this.m_20242_(true); if (ownerId != null) NightmareSummoning.track(this, ownerId); }
}
