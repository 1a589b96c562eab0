/*
 * Runs a boss mob whose fixed Profile picks its form, weapon, factions, reach and attacks. Synced
 * data holds the dragon and yokai form flags, the avatar owner id, the numbered scripted action
 * with its start tick, and the current combat clip with its start tick; actionTime and combatTime
 * turn these into seconds for animation. Each m_8107_ call first offers the tick to
 * PlayerDragonCombat, CombatUpgrade and ExpansionCombat, then either advances the running action
 * by elapsed ticks or picks the next attack by comparing the tick counter with cooldown fields.
 * Actions begin only through startAction and end when the tick loop writes ACTION back to 0.
 * Saving stores cooldowns as remaining delays, and loading rebuilds them from the current tick.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.GiantBody;
import com.obtevan.demoniclegends.upgrade.GiantMovement;
import com.obtevan.demoniclegends.upgrade.LokiHaki;
import com.obtevan.demoniclegends.upgrade.NidhoggPhysics;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.Comparator;
import java.util.Set;

import net.minecraft.CrashReport;
import net.minecraft.CrashReportCategory;
import net.minecraft.ReportedException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Every start method refuses while ACTION is nonzero, so one scripted action runs at a time. Each
 * hit part's id is derived from this entity's id.
 */
public class LegendEntity extends PathfinderMob implements GeoEntity {
/**
 * During actions 20 and 21 the normal body rotation is skipped: m_146908_() is copied straight
 * into f_20883_ and m_5616_, so body and head follow that yaw exactly. All other actions use the
 * default control.
 */
protected BodyRotationControl m_7560_() {
return new BodyRotationControl(this) {
@Override
public void m_8121_() {
LegendEntity e = LegendEntity.this;
if (e.action() == 20 || e.action() == 21) {
e.f_20883_ = e.m_146908_();
e.m_5616_(e.m_146908_());
} else {
super.m_8121_();
}
}
};
}

	/**
	 * Mirrors MP_CLIP and is kept in step by m_7350_. An empty clip is stored as "empty" rather
	 * than an empty string.
	 */
	public String animationprocedure = "empty";
	/**
	 * Form flag that setDragonForm writes for LOKI. dragon() also answers true for the NIDHOGG
	 * profile whatever this flag holds.
	 */
	private static final EntityDataAccessor<Boolean> DRAGON = SynchedEntityData.m_135353_(LegendEntity.class,
			EntityDataSerializers.f_135035_);
	/**
	 * Number of the running scripted action, where 0 means none. Attacks, new actions and
	 * triggerAnim all refuse while it is nonzero.
	 */
	private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(LegendEntity.class,
			EntityDataSerializers.f_135028_);
	/**
	 * Game time of the action's start, cut to an int. actionTime measures the action's age from
	 * it.
	 */
	private static final EntityDataAccessor<Integer> ACTION_START = SynchedEntityData.m_135353_(LegendEntity.class,
			EntityDataSerializers.f_135028_);
	/**
	 * Name of the current combat clip, where the empty string means none. triggerAnim sets it and
	 * m_8107_ clears it once the clip's duration has passed.
	 */
	private static final EntityDataAccessor<String> MP_CLIP = SynchedEntityData.m_135353_(LegendEntity.class,
			EntityDataSerializers.f_135030_);
	private static final EntityDataAccessor<Integer> MP_START = SynchedEntityData.m_135353_(LegendEntity.class,
			EntityDataSerializers.f_135028_);

	/**
	 * Fixed for the life of the entity. Most branches below compare it with a Profile constant or
	 * ask giant(), demonicGiant() or expansion().
	 */
	private final Profile profile;
	private static final EntityDataAccessor<Boolean> YOKAI = SynchedEntityData.m_135353_(LegendEntity.class,
			EntityDataSerializers.f_135035_);
	/**
	 * Id of the entity this one stands in for. The default of -1 makes avatar() false, and any id
	 * of 0 or more makes it true.
	 */
	private static final EntityDataAccessor<Integer> AVATAR_OWNER = SynchedEntityData.m_135353_(LegendEntity.class,
			EntityDataSerializers.f_135028_);
	/**
	 * Created in the constructor and numbered from this entity's id by the m_20234_ override.
	 */
	private LegendPart[] hitParts;
	private final LegendHitboxes.State hitboxState = new LegendHitboxes.State();
	/**
	 * Counts moves that took the pre-checked free-flight path in m_6478_.
	 */
	private int freeFlightMoves;
	private static final TagKey<EntityType<?>> ROCKS_ALLIES = TagKey.m_203882_(Registries.f_256939_,
			new ResourceLocation("demoniclegends", "rocks_allies"));
	/**
	 * Any of these three type ids counts as a protected ally for ROCKS and for demonic giants.
	 */
	private static final Set<ResourceLocation> IMU_TYPES = Set.of(
			new ResourceLocation("demoniclegends", "imuko"),
			new ResourceLocation("neronaimu", "imu"),
			new ResourceLocation("minepiece", "imu"));
private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
/**
 * Melee confirmation state for giants: the target and its health when the swing began.
 * pendingContact arms a one-time contact check in m_8107_.
 */
private LivingEntity contactTarget;
private float contactHealth;
private boolean pendingContact;
/**
 * Yaw captured by startAction. Actions 3, 4 and 7 hold it, action 6 holds it after its beam fires,
 * and it aims the shotgun portal's offset.
 */
private float specialYaw;
private boolean initialized;
private boolean blastFired;
/**
 * Impacts already dealt by the current slam: 0 or 1 for action 3, 0 to 2 for action 4.
 */
private int slamHits;
/**
 * Counts consecutive ticks with a live target. Past 200 it allows LOKI's automatic transformation
 * even at high health.
 */
private int combatTicks;
private int idleTicks;
/**
 * Ticks spent in dragon form and the limit drawn for this form, between 200 and 500. Reaching the
 * limit reverts LOKI.
 */
private int dragonTicks;
private int dragonDurationTicks;
/**
 * Cooldowns here hold absolute values of the tick counter f_19797_: an attack is allowed once
 * f_19797_ reaches its field. nextTransformation starts at 0, so the first transformation is not
 * delayed.
 */
private int nextBlast = 100;
private int nextSpecial = 140;
private int nextTransformation;
private int nextConversion;
private int nextShotgun = 80;
private boolean shotgunSummoned;
private int nextBeam = 120;
private boolean beamFired;
/**
 * Opening volley of a dragon form: up to two blasts on the shorter 104-tick cooldown. volleyAim
 * keeps the last aim point if the target is lost.
 */
private boolean volleyActive;
private int volleyShots;
private Vec3 volleyAim;
/**
 * With lastPartTick, makes m_6469_ ignore the same DamageSource object arriving again within one
 * game tick.
 */
private DamageSource lastPartSource;

/**
 * Giant profiles get 200 instead of 75 in f_21364_ and 6 instead of 1 for m_274367_.
 */
public LegendEntity(EntityType<? extends PathfinderMob> type, Level level, Profile profile) {
super(type, level);
this.profile = profile;
this.f_21364_ = profile.giant() ? 200 : 75;
this.m_21530_();
this.m_274367_(profile.giant() ? 6 : 1);
// The m_20234_ override skips parts while hitParts is null. Setting the current id again once the
// parts exist numbers them id+1, id+2 and so on.
this.hitParts = LegendHitboxes.create(this);
this.m_20234_(m_19879_());
this.m_6210_();
}

public Profile profile() {
return profile;
}

/**
 * Only the DRAGON flag can make a non-NIDHOGG profile a dragon. Only LOKI ever sets it, through
 * setDragonForm or loading.
 */
public boolean dragon() {
return profile == Profile.NIDHOGG || this.f_19804_.m_135370_(DRAGON);
}

/**
 * Dragon form wins over yokai form, and otherwise the profile's own id is used.
 */
public String modelId() {
return dragon() ? "nidhogg" : yokai() ? "mars_yokai" : profile.id;
}

public boolean yokai() {
return profile == Profile.MARS && this.f_19804_.m_135370_(YOKAI);
}

/**
 * Ignored for every profile except MARS. m_6210_ runs because m_6972_ returns 8 by 14 in yokai
 * form.
 */
public void setYokai(boolean form) {
if (profile == Profile.MARS) {
this.f_19804_.m_135381_(YOKAI, form);
this.m_6210_();
}
}

public void setAvatarOwner(int id) {
this.f_19804_.m_135381_(AVATAR_OWNER, id);
}

/**
 * Resolves the stored id on every call. It returns null when nothing resolves or the result is not
 * a LivingEntity.
 */
public LivingEntity avatarOwner() {
Entity resolved = FormSupport.resolveId(this.m_9236_(), this.f_19804_.m_135370_(AVATAR_OWNER));
return resolved instanceof LivingEntity living ? living : null;
}

public boolean avatar() {
return this.f_19804_.m_135370_(AVATAR_OWNER) >= 0;
}

public String actionClip() {
return CombatUpgrade.clip(this);
}

public void finishExpansionAction() {
this.f_19804_.m_135381_(ACTION, 0);
}

public int hakiLevel() {
return dragon() ? 10 : profile.haki;
}

public double reach() {
return dragon() ? 65.0 : profile.reach;
}

public int action() {
return this.f_19804_.m_135370_(ACTION);
}

/**
 * (int)gameTime minus the start tick, plus partial, divided by 20. Example: started at 1000, now
 * 1030, partial 0.5 gives 30.5 / 20 = 1.525 seconds. m_8107_ multiplies by 20 and rounds to get
 * whole elapsed ticks.
 */
public float actionTime(float partial) {
return ((int) this.m_9236_().m_46467_() - this.f_19804_.m_135370_(ACTION_START) + partial) / 20.0f;
}

public String combatClip() {
return this.f_19804_.m_135370_(MP_CLIP);
}

public float combatTime(float partial) {
return ((int) this.m_9236_().m_46467_() - this.f_19804_.m_135370_(MP_START) + partial) / 20.0f;
}

/**
 * True from triggerAnim until the clip's seconds reach MinePieceBridge.duration for that clip. An
 * empty clip is never animating.
 */
public boolean combatAnimating() {
return !combatClip().isEmpty() && combatTime(0) < MinePieceBridge.duration(combatClip());
}

@Override
protected void m_8097_() {
super.m_8097_();
this.f_19804_.m_135372_(YOKAI, false);
this.f_19804_.m_135372_(AVATAR_OWNER, -1);
this.f_19804_.m_135372_(DRAGON, false);
this.f_19804_.m_135372_(ACTION, 0);
this.f_19804_.m_135372_(ACTION_START, 0);
this.f_19804_.m_135372_(MP_CLIP, "");
this.f_19804_.m_135372_(MP_START, 0);
}

/**
 * The f_22277_ value (256 for giants, 48 otherwise) later sets the radius of the periodic enemy
 * scan in m_8107_.
 */
public static AttributeSupplier.Builder attributes(Profile profile) {
AttributeSupplier.Builder builder = m_21552_().m_22268_(Attributes.f_22276_, profile.health)
.m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.3)
.m_22268_(Attributes.f_22277_, profile.giant() ? 256.0 : 48.0)
.m_22268_(Attributes.f_22278_, profile.giant() ? 1.0 : 0.5)
.m_22268_(Attributes.f_22284_, 30.0).m_22268_(Attributes.f_22282_, 0.5);
// All three minepiece attributes must be registered. If one is absent, building the attributes
// throws instead of leaving them off. Each is added with base 0.0.
for (String id : new String[]{"animation_1", "animation_2", "form"}) {
Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece", id));
if (attribute == null) {
throw new IllegalStateException("MinePiece v14 animation attribute missing: " + id);
}
builder.m_22268_(attribute, 0.0);
}
return builder;
}

@Override
public EntityDimensions m_6972_(Pose pose) {
return NidhoggPhysics.dimensions(this, GiantMovement.dimensions(this, dragon()
? EntityDimensions.m_20395_(30.45f, 40.83f) : yokai() ? EntityDimensions.m_20395_(8.0f, 14.0f)
: super.m_6972_(pose)));
}

@Override
public boolean isMultipartEntity() {
return hitParts != null && hitParts.length > 0;
}

@Override
public LegendPart[] getParts() {
return hitParts;
}

LegendHitboxes.State hitboxState() {
return hitboxState;
}

@Override
public void m_20234_(int id) {
super.m_20234_(id);
if (hitParts != null) {
for (int i = 0; i < hitParts.length; i++) {
hitParts[i].m_20234_(id + i + 1);
}
}
}

@Override
public boolean m_6087_() {
return profile != null && profile.giant() && !profile.demonicGiant() ? false : super.m_6087_();
}

@Override
public void m_8119_() {
super.m_8119_();
// Parts are repositioned after the base tick for this entity has run.
if (hitParts != null) {
LegendHitboxes.update(this, hitParts);
}
}

int freeFlightMoves() {
return freeFlightMoves;
}

@Override
public void m_6478_(MoverType type, Vec3 movement) {
if (profile != null && dragon() && m_20068_() && !this.f_19794_
&& type == MoverType.SELF && movement.m_82556_() <= 64.0
&& this.f_19865_.m_82556_() < 1.0E-7) {
// The box is extended along the whole move and grown by 1e-6. The box must be inside the world
// border, lie in loaded all-air sections and touch no collision shape.
AABB swept = this.m_20191_().m_82369_(movement).m_82400_(1.0E-6);
if (this.m_9236_().m_6857_().m_61935_(swept) && loadedAirSections(swept)
&& this.m_9236_().m_183134_(this, swept).isEmpty()) {
// The flag is raised only around the super move and cleared in finally, so an exception cannot
// leave it set. The contact flags are then cleared by hand, because a pre-checked empty path
// touched nothing.
this.f_19794_ = true;
try {
super.m_6478_(type, movement);
} finally {
this.f_19794_ = false;
}
this.f_185931_ = false;
this.f_201939_ = false;
this.f_19863_ = false;
this.f_19862_ = false;
this.m_6853_(false);
++freeFlightMoves;
return;
}
}
// Any failed condition falls back to the normal movement.
super.m_6478_(type, movement);
}

/**
 * Fails if the box reaches below the minimum build height or to the maximum. Chunks are fetched
 * with load set to false, so an unloaded chunk gives null and fails the check. Every section
 * spanned must pass m_188008_.
 */
private boolean loadedAirSections(AABB box) {
int minY = Mth.m_14107_(box.f_82289_);
int maxY = Mth.m_14107_(box.f_82292_);
if (minY < this.m_9236_().m_141937_() || maxY >= this.m_9236_().m_151558_()) {
return false;
}
// Example: x from -17.5 to 3.0 floors to -18 and 3, and shifting by 4 gives chunks -2 to 0. y from
// 63.2 to 70.9 gives sections 3 and 4.
for (int x = Mth.m_14107_(box.f_82288_) >> 4; x <= Mth.m_14107_(box.f_82291_) >> 4; x++) {
for (int z = Mth.m_14107_(box.f_82290_) >> 4; z <= Mth.m_14107_(box.f_82293_) >> 4; z++) {
ChunkAccess chunk = this.m_9236_().m_6522_(x, z, ChunkStatus.f_62326_, false);
if (chunk == null) {
return false;
}
for (int y = minY >> 4; y <= maxY >> 4; y++) {
if (!chunk.m_183278_(chunk.m_151564_(y << 4)).m_188008_()) {
return false;
}
}
}
}
return true;
}

@Override
protected void m_20101_() {
if (profile != null && profile.giant()) {
AABB box = this.m_20191_();
BlockPos lo = BlockPos.m_274561_(box.f_82288_ + 1.0E-7, box.f_82289_ + 1.0E-7,
box.f_82290_ + 1.0E-7);
BlockPos hi = BlockPos.m_274561_(box.f_82291_ - 1.0E-7, box.f_82292_ - 1.0E-7,
box.f_82293_ - 1.0E-7);
// If m_46832_ fails for the corners, no block contact runs this tick.
if (!this.m_9236_().m_46832_(lo, hi)) {
return;
}
BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
// Y is clamped to the build range, and the top limit is exclusive, hence the -1.
int minY = Math.max(lo.m_123342_(), this.m_9236_().m_141937_());
int maxY = Math.min(hi.m_123342_(), this.m_9236_().m_151558_() - 1);
for (int cx = lo.m_123341_() >> 4; cx <= hi.m_123341_() >> 4; cx++) {
for (int cz = lo.m_123343_() >> 4; cz <= hi.m_123343_() >> 4; cz++) {
ChunkAccess chunk = this.m_9236_().m_6522_(cx, cz, ChunkStatus.f_62326_, false);
if (chunk == null) {
continue;
}
for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(sy << 4));
// Sections that report m_188008_ are skipped whole.
if (section.m_188008_()) {
continue;
}
// Each loop is clipped to both the box and the current 16-block chunk or section, so no block is
// visited twice.
for (int x = Math.max(lo.m_123341_(), cx << 4);
x <= Math.min(hi.m_123341_(), (cx << 4) + 15); x++) {
for (int y = Math.max(minY, sy << 4);
y <= Math.min(maxY, (sy << 4) + 15); y++) {
for (int z = Math.max(lo.m_123343_(), cz << 4);
z <= Math.min(hi.m_123343_(), (cz << 4) + 15); z++) {
BlockState state = section.m_62982_(x & 15, y & 15, z & 15);
if (!state.m_60795_()) {
pos.m_122178_(x, y, z);
// Each solid state gets m_60682_ with this entity, then m_6763_. Any throwable becomes a crash
// report naming the block and position.
try {
state.m_60682_(this.m_9236_(), pos, this);
this.m_6763_(state);
} catch (Throwable cause) {
CrashReport crash = CrashReport.m_127521_(
cause, "Colliding entity with block");
CrashReportCategory.m_178950_(
crash.m_127514_("Block being collided with"),
this.m_9236_(), pos, state);
throw new ReportedException(crash);
}
}
}
}
}
}
}
}
// Returning here keeps super from running its own contact pass as well.
return;
}
super.m_20101_();
}

	@Override
	public void m_7350_(EntityDataAccessor<?> data) {
		super.m_7350_(data);
		// Both form flags change m_6972_'s result, so dimensions are refreshed whenever either
		// value arrives.
		if (DRAGON.equals(data) || YOKAI.equals(data)) {
			this.m_6210_();
		}
		if (MP_CLIP.equals(data)) {
			this.animationprocedure = this.f_19804_.m_135370_(MP_CLIP).isEmpty()
					? "empty" : this.f_19804_.m_135370_(MP_CLIP);
		}
	}

	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		// For giants, the melee goal never paths. Starting needs only a live target, and LOKI
		// outside dragon form also needs MinePieceBridge.giantCanPursue. The goal continues while
		// the target lives, and movement comes from the m_8107_ logic.
		this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.35, true) {
@Override
public boolean m_8036_() {
if (profile != null && profile.giant()) {
return m_5448_() != null && m_5448_().m_6084_()
&& (profile != Profile.LOKI || dragon()
|| MinePieceBridge.giantCanPursue(LegendEntity.this));
}
return super.m_8036_();
}
@Override
public boolean m_8045_() {
if (profile != null && profile.giant()) {
return m_5448_() != null && m_5448_().m_6084_();
}
return super.m_8045_();
}
@Override
public void m_8056_() {
if (profile == null || !profile.giant()) {
super.m_8056_();
}
}
@Override
public void m_8037_() {
if (profile != null && profile.giant()) {
LivingEntity target = m_5448_();
if (target == null) {
return;
}
// Navigation is stopped every tick. Attacks happen only when no action runs, the mob is not a
// dragon and the profile is not an expansion profile.
m_21573_().m_26573_();
if (action() != 0 || dragon() || profile.expansion()) {
return;
}
// LOKI measures MinePieceBridge.giantDistance against reach minus half its width: reach 40 and
// width 20 allow 30. Others compare squared distance with reach². Attempts happen only on every
// tenth tick.
if ((profile == Profile.LOKI
? MinePieceBridge.giantDistance(LegendEntity.this)
<= reach() - m_20205_() * 0.5
: m_20280_(target) <= reach() * reach())
&& f_19797_ % 10 == 0) {
m_7327_(target);
}
} else {
super.m_8037_();
}
}
@Override
protected double m_6639_(LivingEntity target) {
return Math.pow(reach(), 2.0);
}
@Override
protected void m_6739_(LivingEntity target, double distance) {
// An attack fires when the target is in range and m_25565_ has reached 0, and m_25563_ is called
// first.
if (distance <= m_6639_(target) && m_25565_() <= 0) {
m_25563_();
m_7327_(target);
}
}
});
this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.65) {
@Override
public boolean m_8036_() {
// Giants never wander.
return profile != null && !profile.giant() && super.m_8036_();
}
});
this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 16.0f));
this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
// Candidates must pass isFactionEnemy. The goal only looks for a target when the current one is
// missing or dead, and only for ROCKS, LOKI, IMUKO and demonic giants.
this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this,
LivingEntity.class, 5, true, false, candidate -> isFactionEnemy(candidate)) {
@Override
public boolean m_8036_() {
return (LegendEntity.this.m_5448_() == null
|| !LegendEntity.this.m_5448_().m_6084_())
&& profile != null && (profile == Profile.ROCKS
|| profile == Profile.LOKI
|| profile == Profile.IMUKO || profile.demonicGiant())
&& super.m_8036_();
}
});
}

@Override
public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
	}

public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

public double getTick(Object entity) {
		return this.f_19797_;
	}

/**
 * Ignored while f_46443_ is set or an action runs. null, "cancel" and "empty" clear the clip
 * instead of playing one.
 */
public void triggerAnim(String controller, String clip) {
if (this.m_9236_().f_46443_ || action() != 0) {
return;
}
if (clip == null || clip.equals("cancel") || clip.equals("empty")) {
this.f_19804_.m_135381_(MP_CLIP, "");
return;
}
// RAGNIR plays "ice_pounce" in place of unknown clips and of punch, sword and kick clips.
if (profile == Profile.RAGNIR && (!MinePieceBridge.hasClip(clip)
|| clip.startsWith("punch_") || clip.startsWith("sword_")
|| clip.startsWith("kick_"))) {
clip = "ice_pounce";
}
if (!MinePieceBridge.hasClip(clip)) {
return;
}
// A clip that is already playing is not restarted, so its start tick stays put.
if (clip.equals(combatClip()) && combatAnimating()) {
return;
}
this.f_19804_.m_135381_(MP_CLIP, clip);
this.f_19804_.m_135381_(MP_START, (int) this.m_9236_().m_46467_());
// Persistent counters record LOKI's melee animations outside dragon form, every trigger, and the
// last clip played.
if (profile == Profile.LOKI && !dragon() && (clip.startsWith("sword_")
|| clip.startsWith("punch_") || clip.startsWith("kick_")
|| clip.equals("ragnaraku2"))) {
getPersistentData().m_128405_("MinePieceGiantMeleeAnimations",
getPersistentData().m_128451_("MinePieceGiantMeleeAnimations") + 1);
}
getPersistentData().m_128405_("MinePieceAnimationTriggers",
getPersistentData().m_128451_("MinePieceAnimationTriggers") + 1);
getPersistentData().m_128359_("LastMinePieceAnimation", clip);
	}

public void stopTriggeredAnimation(String controller, String clip) {
		// Clears the clip only when the request names the current clip or passes null.
		if (!this.m_9236_().f_46443_ && (clip == null || clip.equals(combatClip()))) {
this.f_19804_.m_135381_(MP_CLIP, "");
}
	}

	public void setAnimation(String clip) {
		this.triggerAnim("procedure", clip);
	}

	/**
	 * Runs once per entity. The initialized flag is saved, so reloading does not hand out the
	 * weapon again.
	 */
	public void initializeEquipment() {
		if (this.initialized) {
			return;
		}
		this.initialized = true;
		if (profile == Profile.CERBERUS || profile == Profile.MARS) {
			this.getPersistentData().m_128379_("Marine", true);
		}
		if (profile == Profile.RAGNIR) {
			this.getPersistentData().m_128379_("Pirate", true);
		}
if (profile == Profile.LOKI) {
this.m_8061_(EquipmentSlot.MAINHAND, weapon(DemonicLegends.HAMMER.get(), 36.0));
} else if (profile == Profile.IMUKO) {
this.m_8061_(EquipmentSlot.MAINHAND, weapon(DemonicLegends.TRIDENT.get(), 2.2));
} else if (profile.demonicGiant()) {
Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minepiece",
profile == Profile.DORRY ? "big_sword" : "big_axe"));
if (item != null) {
this.m_8061_(EquipmentSlot.MAINHAND, weapon(item, profile.reach));
}
} else if (profile == Profile.ROCKS) {
this.m_8061_(EquipmentSlot.MAINHAND, AceSword.stack());
}
this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
	}

/**
 * Returns a one-item stack whose tag carries "Range", which the melee weapons above use.
 */
private ItemStack weapon(Item item, double range) {
ItemStack stack = new ItemStack(item);
stack.m_41784_().m_128347_("Range", range);
return stack;
}

	@Override
	public boolean m_7327_(Entity target) {
		if (this.m_9236_().f_46443_ || action() != 0 || MinePieceBridge.busy(this)
				|| !(target instanceof LivingEntity living) || !living.m_6084_()
				|| this.isProtectedAlly(living)) {
			return false;
		}
		if (dragon() || profile.expansion()) {
			return ExpansionCombat.melee(this, living);
		}
this.m_6710_(living);
this.face(living);
// Health is recorded before the swing starts. For giants, m_8107_ later counts the swing as
// landing only if that health has not dropped by then.
float before = living.m_21223_();
boolean started = MinePieceBridge.attack(this);
if (started && profile.giant()) {
this.contactTarget = living;
this.contactHealth = before;
this.pendingContact = true;
}
return started;
	}

/**
 * Aims from eye height, or from 75% of the visual height for giants, to the centre of the target's
 * box. Yaw is atan2(dz, dx) in degrees minus 90: dx -10 and dz 0 give 180 - 90 = 90. Pitch is the
 * negative elevation angle: a rise of 10 over 10 horizontally gives -45.
 */
void face(LivingEntity target) {
Vec3 delta = target.m_20191_().m_82399_().m_82546_(
m_20182_().m_82520_(0.0,
profile.giant() ? GiantBody.visualHeight(this) * 0.75 : m_20192_(),
0.0));
float yaw = (float) (Math.atan2(delta.f_82481_, delta.f_82479_)
* 180.0 / Math.PI) - 90.0f;
// Giants turn from the current body yaw toward the new yaw through Mth.m_14148_ with a step of 12,
// rather than snapping to it.
yaw = profile.giant() ? Mth.m_14148_(f_20883_, yaw, 12.0f) : yaw;
this.m_146922_(yaw);
this.f_20883_ = yaw;
this.m_5616_(yaw);
this.m_146926_((float) (-(Math.atan2(delta.f_82480_, Math.sqrt(
delta.f_82479_ * delta.f_82479_ + delta.f_82481_
* delta.f_82481_)) * 180.0 / Math.PI)));
}

	/**
	 * Order matters here. Any pending giant contact is dropped, the current body yaw is captured,
	 * the action and its start tick are published together, and the combat clip is cleared so only
	 * the action animates.
	 */
	public void startAction(int action) {
		LokiHaki.started(this, action);
		this.pendingContact = false;
		this.specialYaw = this.f_20883_;
		this.f_19804_.m_135381_(ACTION, action);
		this.f_19804_.m_135381_(ACTION_START, (int) this.m_9236_().m_46467_());
this.f_19804_.m_135381_(MP_CLIP, "");
this.m_21573_().m_26573_();
this.m_6858_(false);
	}

	void holdActionFacing() {
		this.m_146922_(this.specialYaw);
		this.f_20883_ = this.specialYaw;
		this.m_5616_(this.specialYaw);
	}

/**
 * IMUKO only. It needs the m_21525_ flag off, no action, an idle bridge, a passed cooldown and a
 * pentagram that begins nearby. A success blocks further casts for 3600 ticks.
 */
public boolean startGiantConversion() {
if (m_9236_().f_46443_ || profile != Profile.IMUKO || m_21525_() || action() != 0
|| MinePieceBridge.busy(this) || f_19797_ < nextConversion) {
return false;
}
if (!ConversionPentagram.beginNearby(this)) {
return false;
}
startAction(5);
nextConversion = f_19797_ + 3600;
m_5496_(SoundEvents.f_11868_, 4.0f, 0.5f);
getPersistentData().m_128405_("GiantConversionCasts",
getPersistentData().m_128451_("GiantConversionCasts") + 1);
return true;
}

public boolean startShotgunSummon() {
LivingEntity target = m_5448_();
// The target must be alive, not an ally, and within 160 blocks (25600 squared). The trident must
// be in the main hand.
if (m_9236_().f_46443_ || profile != Profile.IMUKO || m_21525_() || action() != 0
|| f_19797_ < nextShotgun || target == null || !target.m_6084_()
|| m_7307_(target) || m_20280_(target) > 160 * 160
|| !m_21205_().m_150930_(DemonicLegends.TRIDENT.get())
|| MinePieceBridge.busy(this)) {
return false;
}
beginShotgunSummon();
return true;
}

/**
 * Clears any bridge action before starting action 7. The portal appears 18 ticks later, and the
 * cooldown is 480 ticks.
 */
private void beginShotgunSummon() {
MinePieceBridge.clearAction(this);
face(m_5448_());
shotgunSummoned = false;
startAction(7);
nextShotgun = f_19797_ + 480;
m_5496_(SoundEvents.f_11868_, 5.0f, 0.5f);
getPersistentData().m_128405_("PentagramShotgunCasts",
getPersistentData().m_128451_("PentagramShotgunCasts") + 1);
}

private void summonShotgun() {
LivingEntity target = m_5448_();
if (target == null || !target.m_6084_() || m_7307_(target)) {
return;
}
// The portal's offset is turned by 180 - specialYaw degrees, matching rigPoint's rotation. No
// portal appears unless m_46805_ accepts its block.
Vec3 air = m_20182_().m_82549_(ShotgunPentagram.PORTAL_CENTER
.m_82524_((float) Math.toRadians(180.0f - specialYaw)));
if (!m_9236_().m_46805_(BlockPos.m_274446_(air))) {
return;
}
ShotgunPentagram portal = DemonicLegends.SHOTGUN_PORTAL.get().m_20615_(m_9236_());
portal.initialize(this, target, air);
m_9236_().m_7967_(portal);
}

	/**
	 * LOKI only, with no action running, and only when the requested form differs from the current
	 * one. Bridge activity, the clip, pending contact and motion are all cleared first.
	 */
	public boolean startTransformation(boolean form) {
		if (this.m_9236_().f_46443_ || profile != Profile.LOKI || this.action() != 0 || form == this.dragon()) {
			return false;
		}
MinePieceBridge.clearAction(this);
this.f_19804_.m_135381_(MP_CLIP, "");
this.pendingContact = false;
this.m_20256_(Vec3.f_82478_);
this.setDragonForm(form);
		this.m_5496_(SoundEvents.f_11894_, 8.0f, 0.6f);
		return true;
	}

	/**
	 * The health fraction is taken before the flag changes, so the same fraction survives a change
	 * of max health. For example, 300 of 600 would become 500 of 1000. The result is capped at the
	 * maximum.
	 */
	public void setDragonForm(boolean form) {
		if (profile != Profile.LOKI) {
			CombatUpgrade.formChanged(this, form);
			return;
		}
		float ratio = this.m_21223_() / this.m_21233_();
		this.f_19804_.m_135381_(DRAGON, form);
		this.m_21153_(Math.min(this.m_21233_(), this.m_21233_() * ratio));
		this.m_6210_();
		if (form) {
			this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
			dragonTicks = 0;
// The form lasts 200 to 500 ticks, from nextInt(301). The first blast may start 10 ticks later,
// and the two-shot volley is armed.
dragonDurationTicks = 200 + f_19796_.m_188503_(301);
this.nextBlast = this.f_19797_ + 10;
this.volleyActive = true;
this.volleyShots = 0;
this.volleyAim = null;
		} else {
			this.m_8061_(EquipmentSlot.MAINHAND,
					weapon(DemonicLegends.HAMMER.get(), 36.0));
			this.m_20242_(false);
volleyActive = false;
volleyShots = 0;
volleyAim = null;
combatTicks = 0;
// After reverting, another transformation waits 600 ticks and a slam 100 ticks.
nextTransformation = f_19797_ + 600;
nextSpecial = f_19797_ + 100;
		}
MinePieceBridge.applyBossBuffs(this);
		this.getPersistentData().m_128405_("FormChanges", this.getPersistentData().m_128451_("FormChanges") + 1);
		if (this.hitParts != null) {
			LegendHitboxes.update(this, this.hitParts);
		}
// Runs for LOKI too, after the form's own bookkeeping.
CombatUpgrade.formChanged(this, form);
}

public boolean formVolleyPending() {
return profile == Profile.LOKI && dragon() && volleyActive && volleyShots < 2;
}

	/**
	 * Needs dragon form, no action, an idle bridge and a live target. The blast leaves 60 ticks
	 * after the start.
	 */
	public boolean startBlast() {
		if (this.m_9236_().f_46443_ || !this.dragon()
				|| this.action() != 0 || MinePieceBridge.busy(this)) {
			return false;
		}
		LivingEntity target = this.m_5448_();
		if (target == null || !target.m_6084_()) {
			return false;
		}
		if (target != null && target.m_6084_()) {
			this.face(target);
		}
		this.blastFired = false;
startAction(2);
// Checked before this blast increments volleyShots, so the first two blasts of a form use 104
// ticks. Example: started at 1000, the next may start at 1104 rather than 1160.
nextBlast = f_19797_ + (formVolleyPending() ? 104 : 160);
		return true;
	}

	public boolean startHammerSlam() {
		return this.startHammerSlam(false);
	}

	public boolean startHammerSlam(boolean doubleSlam) {
		if (this.m_9236_().f_46443_ || profile != Profile.LOKI || this.dragon()
				|| this.action() != 0 || MinePieceBridge.busy(this)) {
			return false;
		}
		if (this.m_5448_() != null) {
			this.face(this.m_5448_());
		}
beginHammerSlam(doubleSlam);
return true;
	}

/**
 * The double slam is action 4 and the single is action 3. Both set a 180-tick slam cooldown.
 */
private void beginHammerSlam(boolean doubleSlam) {
MinePieceBridge.clearAction(this);
if (m_5448_() != null) {
face(m_5448_());
}
this.slamHits = 0;
startAction(doubleSlam ? 4 : 3);
this.nextSpecial = this.f_19797_ + 180;
}

public boolean startRagnirBeam() {
// Readiness is checked again in beginRagnirBeam, because m_8107_ calls that method directly.
if (!LokiHaki.beamReady(this)) {
return false;
}
LivingEntity target = m_5448_();
if (m_9236_().f_46443_ || profile != Profile.LOKI || dragon() || action() != 0
|| MinePieceBridge.busy(this) || target == null || !target.m_6084_()
|| m_7307_(target) || !canAimRagnir(target)) {
return false;
}
beginRagnirBeam();
return true;
}

private void beginRagnirBeam() {
if (!LokiHaki.beamReady(this)) {
return;
}
MinePieceBridge.clearAction(this);
face(m_5448_());
beamFired = false;
startAction(6);
nextBeam = f_19797_ + 360;
m_5496_(SoundEvents.f_12521_, 8.0f, 0.5f);
}

/**
 * Aims from the hammer head's position 3.0 seconds into the beam clip, the moment the beam fires.
 * The target must be within 160 blocks, the area between the two points must pass m_46832_, and a
 * collider ray that ignores fluids must hit no block.
 */
private boolean canAimRagnir(LivingEntity target) {
Vec3 from = rigPoint("loki", "ragnir_lightning_beam", 3.0f, "hammer_head");
Vec3 to = target.m_20191_().m_82399_();
if (from.m_82557_(to) > 160 * 160
|| !m_9236_().m_46832_(BlockPos.m_274446_(from), BlockPos.m_274446_(to))) {
return false;
}
return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
}

private void fireRagnirBeam() {
LivingEntity target = m_5448_();
if (target == null || !target.m_6084_() || m_7307_(target)) {
return;
}
Vec3 origin = rigPoint("loki", "ragnir_lightning_beam", 3.0f, "hammer_head");
RagnirBeam beam = DemonicLegends.RAGNIR_BEAM.get().m_20615_(m_9236_());
beam.initialize(this, origin, target.m_20191_().m_82399_());
m_9236_().m_7967_(beam);
getPersistentData().m_128405_("RagnirBeamsFired",
getPersistentData().m_128451_("RagnirBeamsFired") + 1);
m_5496_(SoundEvents.f_12090_, 12.0f, 0.7f);
}

	/**
	 * The aim leads a live target by eight ticks of its motion: a target at (0,70,0) moving
	 * (0.5,0,0) gives (4,70,0). If the target is gone, the last aim is reused, and with none the
	 * blast is skipped.
	 */
	private void launchBlast() {
		LivingEntity target = this.m_5448_();
if (target != null && target.m_6084_()) {
this.volleyAim = target.m_20191_().m_82399_()
.m_82549_(target.m_20184_().m_82490_(8.0));
}
if (this.volleyAim == null) {
return;
}
Vec3 mouth = rigPoint("nidhogg", "nidhogg_charged_blast", 3.0f, "mouth");
Vec3 aim = this.volleyAim;
		NidhoggBlast blast = DemonicLegends.BLAST.get().m_20615_(this.m_9236_());
		blast.m_5602_(this);
		blast.m_146884_(mouth);
		// The direction from the mouth is normalized and scaled to speed 3.2.
		blast.m_20256_(aim.m_82546_(mouth).m_82541_().m_82490_(3.2));
		this.m_9236_().m_7967_(blast);
if (volleyActive) {
volleyShots++;
}
		this.m_5496_(SoundEvents.f_11896_, 8.0f, 0.5f);
		this.getPersistentData().m_128405_("NidhoggBlastsFired",
				this.getPersistentData().m_128451_("NidhoggBlastsFired") + 1);
	}

	/**
	 * The socket's local offset at that clip time is turned about the vertical axis by 180 minus
	 * body yaw, added to the position, then passed to NidhoggScaling. At body yaw 180 the offset
	 * is used unturned.
	 */
	public Vec3 rigPoint(String model, String clip, float time, String socket) {
		Vector3f local = SpecialRig.get(model).point(clip, time, socket);
		return NidhoggScaling.point(this, this.m_20182_().m_82549_(new Vec3(
				local.x, local.y, local.z).m_82524_((float) Math.toRadians(
				180.0f - this.f_20883_))));
	}

/**
 * The sample times 2.2, 1.6 and 2.8 seconds match the impact ticks 44, 32 and 56 in m_8107_.
 * Height is replaced by feet plus one.
 */
public Vec3 hammerImpactPosition(boolean combo, int impact) {
Vec3 p = rigPoint("loki", combo ? "hammer_double_slam" : "hammer_ground_slam",
combo ? (impact == 0 ? 1.6f : 2.8f) : 2.2f, "hammer_head");
return new Vec3(p.f_82479_, m_20186_() + 1.0, p.f_82481_);
}

	private void hammerImpact(boolean combo, int impact) {
Vec3 hit = hammerImpactPosition(combo, impact);
		if (this.m_9236_() instanceof ServerLevel serverLevel) {
double radius = 32.0;
			// Damage falls off linearly to zero at 32 blocks, and double-slam hits are scaled by
			// 0.75. Example: base 40 gives 30, and a target 16 blocks away takes 15.
			double damage = LegendsConfig.HAMMER_DAMAGE.get() * (combo ? 0.75 : 1.0);
serverLevel.m_6443_(LivingEntity.class, new AABB(hit, hit).m_82400_(radius),
candidate -> candidate != this && candidate.m_6084_()
&& !m_7307_(candidate)).forEach(target -> {
double distance = target.m_20191_().m_82399_().m_82554_(hit);
if (distance < radius) {
target.m_6469_(m_269291_().m_269333_(this), (float) (damage
* (1.0 - distance / radius)));
}
});
TerrainRules.explode(serverLevel, this, hit.f_82479_, hit.f_82480_, hit.f_82481_,
(float) (LegendsConfig.HAMMER_POWER.get().doubleValue()),
LegendsConfig.BLAST_BLOCKS.get()
? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
// Six bolts land 60 degrees apart, each 8 to 18 blocks from the impact.
for (int i = 0; i < 6; i++) {
double angle = Math.PI * i / 3.0;
double dist = 8.0 + f_19796_.m_188500_() * 10.0;
LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
bolt.m_6027_(hit.f_82479_ + Math.cos(angle) * dist, hit.f_82480_,
hit.f_82481_ + Math.sin(angle) * dist);
bolt.m_20874_(true);
TerrainRules.addEntity(serverLevel, bolt);
}
serverLevel.m_8767_(ParticleTypes.f_123812_, hit.f_82479_, hit.f_82480_ + 2.0,
hit.f_82481_, 12, 12.0, 3.0, 12.0, 0.1);
serverLevel.m_8767_(ParticleTypes.f_175830_, hit.f_82479_, hit.f_82480_ + 3.0,
hit.f_82481_, 240, 20.0, 5.0, 20.0, 0.6);
serverLevel.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_,
SoundEvents.f_12090_, SoundSource.HOSTILE, 12.0f, 0.65f);
getPersistentData().m_128405_("HammerLightningBolts",
getPersistentData().m_128451_("HammerLightningBolts") + 6);
		}
// HammerSlams counts a single slam once and a double slam only on its second impact. Its parity
// picks the next slam: an even count gives a single, an odd count a double, so the two alternate.
if (!combo || impact == 1) {
getPersistentData().m_128405_("HammerSlams",
getPersistentData().m_128451_("HammerSlams") + 1);
}
}

@Override
public void m_8107_() {
// Each hook that returns true takes over the entire tick.
if (PlayerDragonCombat.tick(this)) {
return;
}
// IMUKO tries its conversion every tenth tick, before the base update runs.
if (!m_9236_().f_46443_ && m_6084_() && profile == Profile.IMUKO
&& !m_21525_() && f_19797_ % 10 == 0) {
startGiantConversion();
}
super.m_8107_();
if (CombatUpgrade.tick(this)) {
return;
}
if (this instanceof VoidCerberus cerberus) {
cerberus.nativeTick();
return;
}
if (this.m_9236_().f_46443_ || !this.m_6084_()) {
return;
}
// A NIDHOGG avatar follows its owner and stops here if m_213877_ reports true after following.
if (avatar() && profile == Profile.NIDHOGG) {
FruitAbility.follow(this);
if (m_213877_()) {
return;
}
}
this.initializeEquipment();
MinePieceBridge.applyBossBuffs(this);
		// A giant swing lands only after its clip has played 0.2 seconds, with no action running
		// and the target unchanged. The target must also still be alive, undamaged since the swing
		// began, within reach and pass the m_21574_ check. The flag is cleared first, so this is
		// judged only once.
		if (this.pendingContact && this.action() == 0 && this.combatAnimating()
&& this.combatTime(0) >= 0.2f && this.contactTarget != null
&& this.contactTarget == this.m_5448_() && MinePieceBridge.canContact(this, this.contactTarget)) {
this.pendingContact = false;
if (contactTarget != null && contactTarget.m_6084_()
&& contactTarget.m_21223_() >= contactHealth
&& (profile == Profile.LOKI ? MinePieceBridge.giantDistance(this)
<= reach() - m_20205_() * 0.5
: m_20280_(contactTarget) <= reach() * reach())
&& this.m_21574_().m_148306_(this.contactTarget)) {
MinePieceBridge.giantContact(this, this.contactTarget);
}
		}
		if (!this.combatAnimating() && !this.combatClip().isEmpty()) {
			this.f_19804_.m_135381_(MP_CLIP, "");
		}
		// When dragon time runs out, LOKI drops any action and reverts.
		if (profile == Profile.LOKI && this.dragon() && ++dragonTicks >= dragonDurationTicks) {
MinePieceBridge.clearAction(this);
this.f_19804_.m_135381_(ACTION, 0);
this.f_19804_.m_135381_(MP_CLIP, "");
this.pendingContact = false;
this.m_20256_(Vec3.f_82478_);
this.setDragonForm(false);
return;
}
// When the m_21525_ flag is set and this is no avatar, the mob only turns to face its target.
if (this.m_21525_() && !avatar()) {
this.m_6858_(false);
if (this.m_5448_() != null && this.m_5448_().m_6084_()) {
this.face(this.m_5448_());
}
return;
}
if (ExpansionCombat.tick(this)) {
return;
}
		// The running action is stepped by whole elapsed ticks. Horizontal motion is zeroed while
		// vertical motion stays, except the blast action, which hovers completely still.
		if (this.action() != 0) {
if (this.action() == 3 || this.action() == 4 || this.action() == 7) {
this.m_146922_(this.specialYaw);
this.f_20883_ = this.specialYaw;
this.m_5616_(this.specialYaw);
}
			this.m_21573_().m_26573_();
if (this.action() == 2) {
this.m_20242_(true);
this.m_20256_(Vec3.f_82478_);
} else {
this.m_20256_(this.m_20184_().m_82542_(0.0, 1.0, 0.0));
}
int elapsed = Math.round(this.actionTime(0) * 20.0f);
			if (this.action() == 2) {
				if (!blastFired && this.m_5448_() != null) {
					this.face(this.m_5448_());
				}
// The blast charges at the mouth every fourth tick before tick 60, fires once at 60 and ends at
// 84.
if (this.m_9236_() instanceof ServerLevel serverLevel && elapsed < 60 && elapsed % 4 == 0) {
Vec3 mouth = rigPoint("nidhogg", "nidhogg_charged_blast",
elapsed / 20.0f, "mouth");
serverLevel.m_8767_(ParticleTypes.f_123789_, mouth.f_82479_, mouth.f_82480_,
mouth.f_82481_, 30, 4.0, 4.0, 4.0, 0.15);
}
if (!this.blastFired && elapsed >= 60) {
this.blastFired = true;
launchBlast();
}
if (elapsed >= 84) {
this.f_19804_.m_135381_(ACTION, 0);
}
} else if (this.action() == 6) {
if (!beamFired && this.m_5448_() != null && this.m_5448_().m_6084_()) {
this.face(this.m_5448_());
}
if (this.m_9236_() instanceof ServerLevel serverLevel && elapsed < 60 && elapsed % 5 == 0) {
Vec3 head = rigPoint("loki", "ragnir_lightning_beam", elapsed / 20.0f, "hammer_head");
// The particle spread grows from 0.35 to 12 with the square of progress: at tick 30 it is 0.35 +
// 11.65 × 0.25, about 3.26. The beam fires at 60, the yaw is locked from then on, and the action
// ends at 90.
double radius = 0.35 + 11.65 * Math.pow(elapsed / 60.0, 2.0);
serverLevel.m_8767_(ParticleTypes.f_175830_, head.f_82479_, head.f_82480_, head.f_82481_,
20, radius, radius, radius, 0.25);
}
if (!this.beamFired && elapsed >= 60) {
this.beamFired = true;
this.fireRagnirBeam();
this.specialYaw = this.f_20883_;
}
if (this.beamFired) {
this.m_146922_(this.specialYaw);
this.f_20883_ = this.specialYaw;
this.m_5616_(this.specialYaw);
}
if (elapsed >= 90) {
this.f_19804_.m_135381_(ACTION, 0);
}
} else if (this.action() == 7) {
// The portal appears at tick 18, and the action ends at 120.
if (!this.shotgunSummoned && elapsed >= 18) {
this.shotgunSummoned = true;
this.summonShotgun();
}
if (elapsed >= 120) {
this.f_19804_.m_135381_(ACTION, 0);
}
} else if (this.action() == 3) {
// The single slam hits at tick 44 and ends at 80. The conversion cast only waits out 120 ticks.
// The double slam hits at 32 and 56 and ends at 88.
if (this.slamHits == 0 && elapsed >= 44) {
this.hammerImpact(false, 0);
this.slamHits++;
}
if (elapsed >= 80) {
this.f_19804_.m_135381_(ACTION, 0);
}
} else if (this.action() == 5) {
if (elapsed >= 120) {
this.f_19804_.m_135381_(ACTION, 0);
}
} else if (this.action() == 4) {
if (this.slamHits == 0 && elapsed >= 32) {
this.hammerImpact(true, 0);
this.slamHits++;
}
				if (this.slamHits == 1 && elapsed >= 56) {
this.hammerImpact(true, 1);
this.slamHits++;
}
if (elapsed >= 88) {
this.f_19804_.m_135381_(ACTION, 0);
}
}
return;
}
// Every tenth tick, these profiles pick the nearest faction enemy that passes the m_21574_ check
// within the f_22277_ radius, if they lack a live target.
if ((profile == Profile.ROCKS || profile == Profile.LOKI
|| profile == Profile.IMUKO || profile.demonicGiant())
&& (this.m_5448_() == null || !this.m_5448_().m_6084_())
&& this.f_19797_ % 10 == 0) {
this.m_9236_().m_6443_(LivingEntity.class,
this.m_20191_().m_82400_(this.m_21133_(Attributes.f_22277_)),
candidate -> isFactionEnemy(candidate)
&& this.m_21574_()
.m_148306_(candidate))
.stream().min(Comparator.comparingDouble(this::m_20280_))
.ifPresent(this::m_6710_);
}
if (profile == Profile.IMUKO) {
LivingEntity enemy = m_5448_();
// "Recovering" means the bridge's skill effect is absent and the persistent skill value is 0,
// which lets a new attack cut a finishing clip short.
boolean recovering = !m_21023_(MinePieceBridge.effect("skill"))
&& this.getPersistentData().m_128459_("skill") == 0.0;
if (enemy != null && enemy.m_6084_() && !m_7307_(enemy)
&& f_19797_ >= nextShotgun && (!combatAnimating() || recovering)
&& !m_21023_(MinePieceBridge.effect("stun"))
&& m_20280_(enemy) < 160 * 160 && m_21574_().m_148306_(enemy)
&& m_21205_().m_150930_(DemonicLegends.TRIDENT.get())) {
beginShotgunSummon();
return;
}
}
if (profile == Profile.LOKI && !dragon()) {
LivingEntity enemy = m_5448_();
boolean nativeRecovery = !m_21023_(MinePieceBridge.effect("skill"))
&& this.getPersistentData().m_128459_("skill") == 0.0;
boolean free = (!combatAnimating() || nativeRecovery)
&& !m_21023_(MinePieceBridge.effect("stun"));
// LOKI's priorities run in order: transformation (below 60% health or after 200 combat ticks), the
// beam against a target beyond reach, the slam within reach, then the bridge's own giant tick.
if (enemy != null && enemy.m_6084_() && free
&& LegendsConfig.AUTO_TRANSFORM.get() && f_19797_ >= nextTransformation
&& (m_21223_() < m_21233_() * 0.6f || combatTicks > 200)) {
startTransformation(true);
return;
}
if (enemy != null && enemy.m_6084_() && !m_7307_(enemy) && free
&& f_19797_ >= nextBeam && m_20280_(enemy) > reach() * reach()
&& m_20280_(enemy) < 160 * 160 && canAimRagnir(enemy)) {
beginRagnirBeam();
return;
}
if (enemy != null && enemy.m_6084_() && free
&& f_19797_ >= nextSpecial && MinePieceBridge.giantDistance(this)
< reach() - m_20205_() * 0.5) {
beginHammerSlam((getPersistentData().m_128451_("HammerSlams") & 1) == 1);
return;
}
MinePieceBridge.giantTick(this);
// A skill value of 1060 makes the bridge's move stop, and the beam is started in its place when
// ready and aimable.
if (getPersistentData().m_128459_("skill")
== 1060.0 && m_5448_() != null) {
MinePieceBridge.clearAction(this);
this.f_19804_.m_135381_(MP_CLIP, "");
if (f_19797_ >= nextBeam && canAimRagnir(m_5448_())) {
beginRagnirBeam();
return;
}
}
} else {
MinePieceBridge.activeTick(this);
}
LivingEntity target = this.m_5448_();
		if (target == null || !target.m_6084_()) {
			this.combatTicks = 0;
			++this.idleTicks;
this.m_6858_(false);
if (dragon()) {
this.m_20242_(false);
}
			return;
		}
		this.idleTicks = 0;
		++this.combatTicks;
		this.face(target);
		// m_6858_ is set true only while the target is beyond reach and the bridge is idle.
		this.m_6858_(this.m_20280_(target) > this.reach()
				* this.reach() && !MinePieceBridge.busy(this));
		if (this.dragon()) {
if (this.f_19797_ >= this.nextBlast && !MinePieceBridge.busy(this)
&& this.m_21574_().m_148306_(target)) {
this.startBlast();
return;
}
// Out of reach, a dragon steers toward a point 18 blocks above the target. Velocity becomes 0.9 of
// itself plus 0.13 along the direction, which settles at speed 1.3. Within reach, it only damps by
// 0.8.
if (this.m_20280_(target) > this.reach() * this.reach()) {
Vec3 desired = target.m_20182_().m_82520_(
0, 18, 0).m_82546_(this.m_20182_()).m_82541_()
.m_82490_(1.3);
this.m_20242_(true);
this.m_20256_(this.m_20184_().m_82490_(
0.9).m_82549_(desired.m_82490_(0.1)));
				this.m_21573_().m_26573_();
			} else {
this.m_20242_(true);
this.m_20256_(this.m_20184_().m_82490_(0.8));
			}
		} else if (profile == Profile.LOKI) {
this.moveGiantToward(target);
// This fallback fires the beam only beyond twice the reach, since the squared distance must exceed
// 4 × reach². The slam needs the target within 40 blocks (1600 squared).
if (this.f_19797_ >= this.nextBeam
&& this.m_20280_(target) > this.reach()
* this.reach() * 4.0 && this.m_20280_(target) < 160 * 160
&& this.startRagnirBeam()) {
return;
}
if (LegendsConfig.AUTO_TRANSFORM.get()
&& this.f_19797_ >= this.nextTransformation
&& (this.m_21223_() < this.m_21233_() * 0.6f
|| this.combatTicks > 200)
&& !MinePieceBridge.busy(this)) {
this.startTransformation(true);
return;
}
if (this.f_19797_ >= this.nextSpecial && this.m_20280_(target) < 1600) {
this.startHammerSlam((getPersistentData().m_128451_("HammerSlams") & 1) == 1);
return;
}
		} else if (profile.demonicGiant()) {
this.moveGiantToward(target);
		} else if ((profile == Profile.ROCKS || profile == Profile.IMUKO)
				&& this.f_19797_ >= this.nextSpecial
				&& this.m_20280_(target) < 576
				&& !MinePieceBridge.busy(this)) {
MinePieceBridge.rogerTechnique(this);
this.nextSpecial = this.f_19797_ + 220;
		}
	}

	private void moveGiantToward(LivingEntity entity) {
		CombatUpgrade.pursue(this, entity);
	}

	/**
	 * Direct relationships are checked with the entity as given. The type check uses a hit part's
	 * parent, so striking a part of an ally's body counts as striking that ally.
	 */
	private boolean isProtectedAlly(Entity entity) {
if (entity == null) {
return false;
}
		if (DemonConversion.allied(this, entity)
|| ExpansionHooks.summonAlly(this, entity)
|| this.avatarOwner() == entity) {
return true;
}
		if (entity instanceof PartEntity<?> part) {
			entity = part.getParent();
		}
		return this.protectedAllyType(entity.m_6095_());
	}

/**
 * ROCKS protects tagged types and the Imu types. Demonic giants protect the two demonic giant
 * types and the Imu types. IMUKO protects only the two demonic giant types. Every other profile
 * protects no type.
 */
private boolean protectedAllyType(EntityType<?> type) {
if (profile == null) {
return false;
}
if (profile == Profile.ROCKS) {
return protectedImuType(type);
}
ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
boolean giant = id != null && id.m_135827_().equals("demoniclegends")
&& (id.m_135815_().equals("dorry_demonic")
|| id.m_135815_().equals("broggy_demonic"));
return profile.demonicGiant() && (giant || id != null
&& IMU_TYPES.contains(id)) || profile == Profile.IMUKO && giant;
}

private static boolean protectedImuType(EntityType<?> type) {
ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
return type.m_204039_(ROCKS_ALLIES) || id != null && IMU_TYPES.contains(id);
}

	@Override
	public boolean m_6549_(EntityType<?> type) {
		return !this.protectedAllyType(type) && super.m_6549_(type);
	}

	@Override
	public void m_6710_(LivingEntity target) {
		super.m_6710_(this.isProtectedAlly(target) ? null : target);
	}

	/**
	 * Self, dead entities, protected allies, armor stands, and players for whom m_7500_ or m_5833_
	 * holds are never enemies. ROCKS and demonic giants treat everything else as an enemy,
	 * KAIDO_FLAMING spares only its owner, and other profiles choose by faction.
	 */
	public boolean isFactionEnemy(LivingEntity other) {
if (other == this || !other.m_6084_()
|| isProtectedAlly(other)
|| other instanceof ArmorStand
|| other instanceof Player player
&& (player.m_7500_() || player.m_5833_())) {
return false;
}
return profile == Profile.ROCKS
|| profile.demonicGiant()
|| profile == Profile.CERBERUS && MinePieceFactions.rebel(other)
|| profile == Profile.RAGNIR && MinePieceFactions.government(other)
|| profile == Profile.MARS && MinePieceFactions.rebel(other)
|| profile == Profile.KAIDO_FLAMING && other != this.avatarOwner()
|| profile == Profile.LOKI && MinePieceFactions.government(other)
|| profile == Profile.IMUKO && MinePieceFactions.rebel(other);
	}

	public int dragonDurationTicks() {
		return this.dragonDurationTicks;
	}

	public int dragonRemainingTicks() {
		return dragon() ? Math.max(0, dragonDurationTicks - dragonTicks) : 0;
	}

	@Override
	public boolean m_7307_(Entity other) {
		if (other == this || this.isProtectedAlly(other)) {
			return true;
		}
		if (profile == Profile.ROCKS) {
			return false;
		}
		boolean provoked = other == m_5448_()
				|| other == this.m_21188_() && this.f_19797_ - this.m_21213_() <= 200;
		// Expansion profiles other than KAIDO_FLAMING ally with government entities, except
		// RAGNIR, which allies with rebels. LOKI allies with rebels and IMUKO with government.
		if (!provoked && profile.expansion()
&& profile != Profile.KAIDO_FLAMING
&& (profile == Profile.RAGNIR ? MinePieceFactions.rebel(other)
: MinePieceFactions.government(other))) {
return true;
		}
if (!provoked && (profile == Profile.LOKI
&& MinePieceFactions.rebel(other)
|| profile == Profile.IMUKO
&& MinePieceFactions.government(other))) {
return true;
}
		return super.m_7307_(other);
	}

private long lastPartTick = Long.MIN_VALUE;

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// The entity's own damage carrying the DamageTypeTags.f_268415_ tag is ignored.
		if (source.m_7639_() == this && source.m_269533_(DamageTypeTags.f_268415_)) {
			return false;
		}
		if (this.lastPartSource == source && this.lastPartTick == this.m_9236_().m_46467_()) {
			return false;
		}
		this.lastPartSource = source;
		this.lastPartTick = this.m_9236_().m_46467_();
		// An avatar passes all damage to its owner through FruitAbility. Without an owner it takes
		// the damage itself.
		LivingEntity owner = avatarOwner();
		return owner != null ? FruitAbility.redirectDamage(owner, source, amount) : super.m_6469_(source, amount);
	}

	@Override
	public boolean m_142535_(float distance, float multiplier, DamageSource source) {
		// Dragons and giants always return false here.
		return !this.dragon() && !profile.giant() && super.m_142535_(distance, multiplier, source);
	}

	@Override
	protected float m_6431_(Pose pose, EntityDimensions dimensions) {
		return this.dragon() ? 35.0f : dimensions.f_20378_ * 0.87f;
	}

	@Override
	public boolean m_142391_() {
		return !avatar() && super.m_142391_();
	}

	@Override
	public boolean m_6785_(double distance) {
		return false;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return this.dragon() ? SoundEvents.f_11895_ : SoundEvents.f_12323_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return this.dragon() ? SoundEvents.f_11891_ : SoundEvents.f_12322_;
	}

	@Override
	public AABB m_6921_() {
double r = profile == Profile.KAIDO_FLAMING ? 145 : yokai() ? 30
: profile == Profile.CERBERUS || profile == Profile.RAGNIR ? 18
: dragon() ? 140 : profile == Profile.LOKI ? 85
: profile.demonicGiant() ? 35 : 7;
return new AABB(this.m_20185_() - r, this.m_20186_() - 2, this.m_20189_() - r,
this.m_20185_() + r, this.m_20186_() + (dragon() ? 95F : profile == Profile.LOKI
? 110F : profile.demonicGiant() ? 38F : profile.height + 8F), this.m_20189_() + r);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128379_("NidhoggForm", this.f_19804_.m_135370_(DRAGON));
		tag.m_128379_("EquipmentInitialized", this.initialized);
		tag.m_128405_("DragonTicks", this.dragonTicks);
tag.m_128405_("DragonDurationTicks", dragonDurationTicks);
tag.m_128405_("LegendsBalanceVersion", 180);
tag.m_128379_("MarsYokai", yokai());
tag.m_128379_("VolleyActive", volleyActive);
tag.m_128405_("VolleyShots", volleyShots);
tag.m_128405_("BlastDelay", Math.max(0, nextBlast - f_19797_));
tag.m_128405_("TransformationDelay", Math.max(0, nextTransformation - f_19797_));
tag.m_128405_("RagnirBeamDelay", Math.max(0, nextBeam - f_19797_));
tag.m_128405_("PentagramShotgunDelay", Math.max(0, nextShotgun - f_19797_));
if (volleyAim != null) {
tag.m_128347_("VolleyAimX", volleyAim.f_82479_);
tag.m_128347_("VolleyAimY", volleyAim.f_82480_);
tag.m_128347_("VolleyAimZ", volleyAim.f_82481_);
}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// The health fraction is taken before max health is reset. If the maximum reads 0, it
		// counts as full health.
		float ratio = this.m_21233_() > 0.0f ? this.m_21223_() / this.m_21233_() : 1.0f;
// KAIDO_FLAMING restores a persisted NativeMaxHealth when present. Every other profile uses its
// profile health.
double max = profile == Profile.KAIDO_FLAMING
&& this.getPersistentData().m_128441_("NativeMaxHealth")
? this.getPersistentData().m_128459_("NativeMaxHealth")
: profile.health;
this.m_21051_(Attributes.f_22276_).m_22100_(max);
this.m_21153_((float) (max * ratio));
this.m_21051_(Attributes.f_22284_).m_22100_(30.0);
this.m_21051_(Attributes.f_22281_).m_22100_(1.0);
this.m_21051_(Attributes.f_22279_).m_22100_(0.3);
this.m_21051_(Attributes.f_22282_).m_22100_(0.5);
this.initialized = tag.m_128471_("EquipmentInitialized");
// ROCKS saved before balance version 110, or saved with no version at all (which reads as 0), is
// handed the sword again.
if (profile == Profile.ROCKS && tag.m_128451_("LegendsBalanceVersion") < 110) {
this.m_8061_(EquipmentSlot.MAINHAND, AceSword.stack());
}
// Saved form flags are accepted only for the profile that can hold them.
this.f_19804_.m_135381_(YOKAI, tag.m_128471_("MarsYokai") && profile == Profile.MARS);
		this.f_19804_.m_135381_(DRAGON, tag.m_128471_("NidhoggForm")
				&& profile == Profile.LOKI);
		this.dragonTicks = tag.m_128451_("DragonTicks");
		// Loading never resumes an action, clip or bridge activity.
		this.f_19804_.m_135381_(ACTION, 0);
this.f_19804_.m_135381_(MP_CLIP, "");
MinePieceBridge.clearAction(this);
MinePieceBridge.applyBossBuffs(this);
this.m_6210_();
// The saved delays are added to the current tick. The blast delay is not clamped and defaults to
// 10 ticks, and the slam always waits 140.
this.nextBlast = this.f_19797_
+ (tag.m_128441_("BlastDelay") ? tag.m_128451_("BlastDelay") : 10);
this.nextSpecial = this.f_19797_ + 140;
// A saved duration is clamped to 200 to 500, a missing one is redrawn, and elapsed dragon time is
// clamped to that duration.
this.dragonDurationTicks = tag.m_128441_("DragonDurationTicks")
? Mth.m_14045_(tag.m_128451_("DragonDurationTicks"), 200, 500)
: 200 + f_19796_.m_188503_(301);
this.dragonTicks = Mth.m_14045_(this.dragonTicks, 0, this.dragonDurationTicks);
// The volley is re-armed for LOKI in dragon form, and the saved shot count decides how much of it
// remains.
this.volleyActive = profile == Profile.LOKI && dragon();
this.volleyShots = Math.max(0, tag.m_128451_("VolleyShots"));
this.nextTransformation = this.f_19797_ + tag.m_128451_("TransformationDelay");
this.volleyAim = tag.m_128441_("VolleyAimX") ? new Vec3(tag.m_128459_("VolleyAimX"),
tag.m_128459_("VolleyAimY"), tag.m_128459_("VolleyAimZ")) : null;
// The beam delay is clamped to 0 to 360 and the shotgun delay to 0 to 480, with defaults of 120
// and 80. A missing transformation delay reads as 0.
this.nextBeam = this.f_19797_ + (tag.m_128441_("RagnirBeamDelay")
? Mth.m_14045_(tag.m_128451_("RagnirBeamDelay"), 0, 360) : 120);
this.nextShotgun = this.f_19797_ + (tag.m_128441_("PentagramShotgunDelay")
? Mth.m_14045_(tag.m_128451_("PentagramShotgunDelay"), 0, 480) : 80);
	}
}
