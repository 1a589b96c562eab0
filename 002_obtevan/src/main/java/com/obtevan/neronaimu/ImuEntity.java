/*
 * Runs a boss mob's server-side fight loop and publishes its state through synced entity data, so
 * the client can compute animation times from the same values. Each tick the main loop either
 * advances the running action by its elapsed ticks or, when idle, picks a guard, a special or a
 * weapon draw. Cooldowns are absolute deadlines compared against f_19797_; they are saved as
 * remaining ticks and rebuilt on load. Casts and guards keep the previous hand items and put them
 * back when they end. Bodies scaled above 1.5 get their own steering, movement and block contact.
 * An avatar body is bound to an owner id, passes damage to that owner and is never saved.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.ConversionPentagram;
import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.GuardianHalo;
import com.obtevan.demoniclegends.ImuCombatRevision;
import com.obtevan.demoniclegends.ImuVsLoki;
import com.obtevan.demoniclegends.upgrade.CombatWork39;
import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.ImuCycle;
import com.obtevan.demoniclegends.upgrade.ImuUpgrade;
import com.obtevan.demoniclegends.upgrade.MorningStarAim;
import com.obtevan.demoniclegends.upgrade.NemesisSequence;
import com.obtevan.demoniclegends.upgrade.OmenHoming;
import com.obtevan.demoniclegends.upgrade.Revision22;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.minecraft.CrashReport;
import net.minecraft.CrashReportCategory;
import net.minecraft.ReportedException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Imu boss entity. The server drives state through synced entity data and
 * GeckoLib renders the same state on the client.
 */
public final class ImuEntity extends net.mcreator.minepiece.entity.ImuEntity implements GeoEntity, IAnimatableEntity {
	/**
	 * Becomes true once transform() runs and stays true; transformed() reads it to pick the
	 * shorter cooldowns, and it is saved as ImuForm.
	 */
	private static final EntityDataAccessor<Boolean> FORM =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * Raw size value. modelScale() passes it through Revision22.formScale, setModelScale clamps it
	 * to 1..32, and any change makes the entity recompute its dimensions.
	 */
	private static final EntityDataAccessor<Float> SIZE =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * Current action id: 0 is idle, 1 is a weapon summon, and the constants below name the rest.
	 * The tick loop checks it before any new choice.
	 */
	private static final EntityDataAccessor<Integer> ACTION =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Level time when the current action began. actionTime turns it into seconds, and the tick
	 * loop turns that back into whole ticks.
	 */
	private static final EntityDataAccessor<Integer> ACTION_START =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Index into WorldWeaponPool of the weapon shown, or -1 for none. Casts and guards overwrite
	 * it and put back the stashed index afterwards.
	 */
	private static final EntityDataAccessor<Integer> WEAPON =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Level time at creation, stamped only on the server. renderAge measures the rotating rune
	 * ring from it, and it survives saves as ImuBirth.
	 */
	private static final EntityDataAccessor<Integer> BIRTH =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Rune index 0..13 chosen by summonWeapon. Every cast start sets it to 8, and the default 9 is
	 * also summonWeapon's fallback.
	 */
	private static final EntityDataAccessor<Integer> PORTAL_EYE =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Last name passed to setAnimation, returned by getSyncedAnimation; it is reset to "undefined"
	 * on load.
	 */
	private static final EntityDataAccessor<String> ANIMATION =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135030_);
	/**
	 * Name of the running combat clip, with the empty string meaning none. It is cleared when the
	 * clip's length has passed, when a new action starts, or on load.
	 */
	private static final EntityDataAccessor<String> COMBAT_CLIP =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135030_);
	/**
	 * Level time when COMBAT_CLIP was last set; combatTime measures from it.
	 */
	private static final EntityDataAccessor<Integer> CLIP_START =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Set from outside through setPlayerBlocking; normalBlocking reports it only while no sword
	 * guard is showing.
	 */
	private static final EntityDataAccessor<Boolean> PLAYER_BLOCK =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * Level time when a guard began outside GUARD_ACTION; guardTime uses it only when the action
	 * is not GUARD_ACTION.
	 */
	private static final EntityDataAccessor<Integer> GUARD_START =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135028_);
	/** Synced entity id of the owner while this body is an avatar; -1 when free. */
	private static final EntityDataAccessor<Integer> AVATAR_OWNER =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * GeckoLib per-instance cache handed back by getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Pending procedure name, "empty" when none. It is set to the clip name when a combat clip
	 * starts and reset whenever clips or actions are cleared.
	 */
	public String animationprocedure = "empty";

	/**
	 * Tick deadline for redrawing a weapon; summonWeapon pushes it 240 to 360 ticks ahead and load
	 * sets it 240 ahead.
	 */
	private int nextDrawTick;
	/**
	 * rawMelee33 refuses swings until f_19797_ reaches this, giving at least 20 ticks between
	 * basic attacks.
	 */
	private int nextMeleeTick;
	/**
	 * Cooldown deadlines in f_19797_ ticks. The starting values delay first use after spawn, and
	 * setAvatarOwner zeroes all of them so a bound body can act at once.
	 */
	private int nextHaloTick = 100;
	private int nextShadowTick = 200;
	/**
	 * Orbs fired in the current Nova, 0..6. Orb k launches once the action is 24 + 8k ticks old.
	 */
	private int novaShots;
	/**
	 * Keeps the shadow sword to one launch per Shadow Stigma; reset when the action starts.
	 */
	private boolean shadowFired;
	/**
	 * False after load, which forces the tick loop to apply the Roger effects on its next pass
	 * instead of waiting for the 100-tick beat.
	 */
	private boolean effectsReady;
	private int nextOmenTick = 140;
	private int nextNemesisTick = 60;
	private int nextGuardTick = 70;
	/** Ticks left in which fall damage is ignored. */
	private int fallGrace;
	/** Forms above 1.5x are gigantic. */
	public static final int MAX_GIANT_TICKS = 200, GIANT_COOLDOWN = 400;
	/**
	 * giantTicks counts down once per tick from MAX_GIANT_TICKS, and reaching 0 ends the giant
	 * form. nextGiantTick then sits GIANT_COOLDOWN ticks past that end.
	 */
	private int giantTicks, nextGiantTick;
	/**
	 * Start and end scale for GIANT_ACTION; the tick loop blends from growFrom to growTo over
	 * GIANT_DURATION ticks.
	 */
	private float growFrom = 1f, growTo = 1f;
	/**
	 * One-shot flags so the Omen and the Nemesis launch happen once per action even though the
	 * time checks stay true on later ticks.
	 */
	private boolean omenFired, nemesisFired;
	/**
	 * nextSpecialTick is the shared gap before any special. startAction sets it to
	 * Integer.MAX_VALUE while a special runs, and finishSpecial sets a real deadline again.
	 * lastSpecial and specialCycle are only saved and loaded here.
	 */
	private int nextSpecialTick, nextMorningStarTick = 160, nextWrathTick = 120, lastSpecial, specialCycle;
	/**
	 * Projectile made at Morning Star start. It is discarded if still unthrown when the cast
	 * aborts or the giant form ends.
	 */
	private MorningStarEntity morningBall;
	/**
	 * Yaw fixed by faceCast and applied again every tick of a cast, so body and head keep facing
	 * the cast direction.
	 */
	private float castYaw;
	/**
	 * Cleared at each Wrath start and on load, then handed to WrathSweep.tick on every Wrath tick.
	 */
	private final Set<UUID> wrathVictims = new HashSet<>();
	/**
	 * True while castMain, castOff and castWeapon hold the items and weapon index from before a
	 * cast; castWeapon -1 and empty stacks are the idle values.
	 */
	private boolean castEquipment;
	private ItemStack castMain = ItemStack.f_41583_, castOff = ItemStack.f_41583_;
	private int castWeapon = -1;
	/**
	 * Morning Star and Sword of Wrath action ids with their lengths in ticks.
	 */
	public static final int MORNING_STAR_ACTION = 11, MORNING_STAR_DURATION = 68,
			WRATH_ACTION = 12, WRATH_DURATION = 52;
	/**
	 * wasGuarding is last tick's guard state, used to detect the tick a guard begins.
	 * guardEquipment marks that guardMain, guardOff and guardWeapon hold the pre-guard loadout.
	 */
	private boolean wasGuarding, guardEquipment;
	private ItemStack guardMain = ItemStack.f_41583_, guardOff = ItemStack.f_41583_;
	private int guardWeapon = -1;

	/**
	 * Action ids stored in ACTION with their lengths in ticks. startAction treats ids from
	 * NOVA_ACTION upward as specials, except GUARD_ACTION and GIANT_ACTION.
	 */
	public static final int NOVA_ACTION = 5, NOVA_DURATION = 88;
	public static final int SHADOW_ACTION = 6, SHADOW_DURATION = 64;
	public static final int GIANT_ACTION = 7, GIANT_DURATION = 40;
	public static final int NEMESIS_ACTION = 8, NEMESIS_DURATION = 112;
	public static final int OMEN_ACTION = 9, OMEN_DURATION = 42;
	public static final int GUARD_ACTION = 10, GUARD_DURATION = 24;
	public static final int DOMI_ACTION = 13;

	private static final EntityDataAccessor<Boolean> V18_FLIGHT =
			SynchedEntityData.m_135353_(ImuEntity.class, EntityDataSerializers.f_135035_);

	public int giantTicksRemaining() { return giantTicks; }

	@SuppressWarnings({"unchecked", "rawtypes"})
	public ImuEntity(EntityType<? extends PathfinderMob> type, Level level) {
		// BIRTH is written only on the server, because synced values flow from server to client.
		super((EntityType) type, level);
		// m_274367_(0.9f) is the same value setModelScale restores for a body that is not a giant.
		f_21364_ = 8;
		m_274367_(0.9f);
		m_21530_();
		if (!level.f_46443_)
			f_19804_.m_135381_(BIRTH, (int) level.m_46467_());
	}

	/**
	 * Gives every synced key its starting value. WEAPON -1 means the first idle tick summons a
	 * weapon, and AVATAR_OWNER -1 makes avatar() false.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(FORM, false);
		f_19804_.m_135372_(SIZE, 1f);
		f_19804_.m_135372_(ACTION, 0);
		f_19804_.m_135372_(ACTION_START, 0);
		f_19804_.m_135372_(WEAPON, -1);
		f_19804_.m_135372_(BIRTH, 0);
		f_19804_.m_135372_(PORTAL_EYE, 9);
		f_19804_.m_135372_(ANIMATION, "undefined");
		f_19804_.m_135372_(COMBAT_CLIP, "");
		f_19804_.m_135372_(CLIP_START, 0);
		f_19804_.m_135372_(GUARD_START, 0);
		f_19804_.m_135372_(PLAYER_BLOCK, false);
		f_19804_.m_135372_(AVATAR_OWNER, -1);
		this.m_20088_().m_135372_(V18_FLIGHT, false);
	}

	/**
	 * Base values. transform() later raises f_22281_ to 16 and f_22279_ to 0.30, setModelScale
	 * switches f_22277_ between 48 and 256, and the two MinePieceCombat attributes start at 0.
	 */
	public static AttributeSupplier.Builder attributes() {
		return m_21552_()
				.m_22268_(Attributes.f_22276_, 666)
				.m_22268_(Attributes.f_22284_, 8)
				.m_22268_(Attributes.f_22281_, 10)
				.m_22268_(Attributes.f_22279_, 0.25)
				.m_22268_(Attributes.f_22277_, 48)
				.m_22268_(MinePieceCombat.attribute("animation_1"), 0)
				.m_22268_(MinePieceCombat.attribute("animation_2"), 0);
	}

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(0, new FloatGoal(this));
		// While giant, this goal stays active for as long as the target lives, never starts a
		// path, and stops navigation each tick. It attacks only on every tenth tick when no action
		// is running and the target is in reach.
		f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true) {
			@Override
			public boolean m_8036_() {
				return giant() ? (m_5448_() != null && m_5448_().m_6084_()) : super.m_8036_();
			}

			@Override
			public boolean m_8045_() {
				return giant() ? (m_5448_() != null && m_5448_().m_6084_()) : super.m_8045_();
			}

			@Override
			public void m_8056_() {
				if (!giant())
					super.m_8056_();
			}

			@Override
			public void m_8037_() {
				if (!giant()) {
					super.m_8037_();
					return;
				}
				m_21573_().m_26573_();
				LivingEntity target = m_5448_();
				if (action() == 0 && target != null && f_19797_ % 10 == 0
						&& m_20280_(target) <= m_6639_(target))
					ImuEntity.this.m_7327_(target);
			}

			// Reach grows with model scale plus half the target's width, and the squared value is
			// returned to match squared distances. For example, a pool reach of 3 at scale 2
			// against a 0.6-wide target gives 6.3, so 39.69.
			@Override
			protected double m_6639_(LivingEntity target) {
				double reach = WorldWeaponPool.reach(weaponIndex()) * modelScale()
						+ target.m_20205_() * 0.5;
				return reach * reach;
			}

			// Attacks only in reach and once the goal's timer reads zero or less; m_25563_ is
			// called before the swing.
			@Override
			protected void m_6739_(LivingEntity target, double distance) {
				if (distance <= m_6639_(target) && m_25565_() <= 0) {
					m_25563_();
					ImuEntity.this.m_7327_(target);
				}
			}
		});
		// Giants never wander; steerGiant moves them instead.
		f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.72) {
			@Override
			public boolean m_8036_() {
				return !giant() && super.m_8036_();
			}
		});
		f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
		f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
		f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		// New targets come only from isFactionEnemy, and the search runs only when the current
		// target is missing or dead, so a live target is never swapped out here.
		f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 5, true, false,
				this::isFactionEnemy) {
			@Override
			public boolean m_8036_() {
				return (m_5448_() == null || !m_5448_().m_6084_()) && super.m_8036_();
			}
		});
	}

	/** True while this body is bound to an owner. */
	public boolean avatar() { return f_19804_.m_135370_(AVATAR_OWNER) >= 0; }

	/**
	 * Returns null when the stored id resolves to nothing or to something that is not a
	 * LivingEntity, and also for a free body whose id is -1.
	 */
	public LivingEntity avatarOwner() {
		Entity entity = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(AVATAR_OWNER));
		return entity instanceof LivingEntity living ? living : null;
	}

	/**
	 * Every cooldown deadline drops to 0, so the bound body can start any action on its first
	 * tick.
	 */
	public void setAvatarOwner(int playerId) {
		f_19804_.m_135381_(AVATAR_OWNER, playerId);
		nextSpecialTick = nextWrathTick = nextMorningStarTick = nextGuardTick
				= nextNemesisTick = nextOmenTick = nextShadowTick = nextHaloTick = 0;
	}

	/** Avatar bodies are never written to disk. */
	@Override
	public boolean m_142391_() {
		return !avatar() && super.m_142391_();
	}

	/**
	 * With a live owner, all damage goes to FruitAbility.redirectDamage and its result is
	 * returned. The body's own health is never reduced on that path.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		LivingEntity owner = avatarOwner();
		return owner != null ? FruitAbility.redirectDamage(owner, source, amount)
				: super.m_6469_(source, amount);
	}

	/**
	 * Self, dead entities, armor stands and players for whom m_7500_ or m_5833_ is true are never
	 * enemies. Otherwise only rebels and Loki-type entities are.
	 */
	public boolean isFactionEnemy(LivingEntity entity) {
		if (entity == this || !entity.m_6084_() || entity instanceof ArmorStand)
			return false;
		if (entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
			return false;
		return MinePieceFactions.rebel(entity) || isLoki(entity);
	}

	/**
	 * Self, the owner and DemonConversion allies count as allies first. An avatar then defers to
	 * its owner's alliances, returning false if the owner is gone.
	 */
	@Override
	public boolean m_7307_(Entity entity) {
		if (entity == this || entity == avatarOwner() || DemonConversion.allied(this, entity))
			return true;
		if (avatar())
			return avatarOwner() != null && avatarOwner().m_7307_(entity);
		// Government mobs count as allies unless they are the current target or
		// hurt this body within the last 200 ticks.
		boolean provoked = entity == m_5448_()
				|| (entity == m_21188_() && f_19797_ - m_21213_() <= 200);
		// Parsed as (!provoked && government) || super, so super can still mark a provoking entity
		// as an ally.
		return !provoked && MinePieceFactions.government(entity) || super.m_7307_(entity);
	}

	/**
	 * Refuses on the client, during any action, with no weapon index or an empty main hand, inside
	 * the 20-tick gate, during a MinePieceCombat cooldown, and for a free body with a special due.
	 * It returns skillActive after basicAttack, not whether a hit landed.
	 */
	public boolean rawMelee33(Entity target) {
		if (m_9236_().f_46443_ || action() != 0 || weaponIndex() < 0 || m_21205_().m_41619_()
				|| f_19797_ < nextMeleeTick || MinePieceCombat.coolingDown(this)
				|| !avatar() && specialDue())
			return false;
		if (!(target instanceof LivingEntity living) || !living.m_6084_())
			return false;
		m_6710_(living);
		nextMeleeTick = f_19797_ + 20;
		MinePieceCombat.basicAttack(this);
		return MinePieceCombat.skillActive(this);
	}

	public int action() { return f_19804_.m_135370_(ACTION); }
	public int weaponIndex() { return f_19804_.m_135370_(WEAPON); }
	public int portalEye() { return f_19804_.m_135370_(PORTAL_EYE); }
	/**
	 * These three timers convert tick differences to seconds plus the partial tick. For example,
	 * BIRTH 1000 at level time 1040 with pt 0.5 gives 40.5 / 20 = 2.025.
	 */
	public float renderAge(float pt) { return ((int) m_9236_().m_46467_() - f_19804_.m_135370_(BIRTH) + pt) / 20f; }
	public float actionTime(float pt) { return ((int) m_9236_().m_46467_() - f_19804_.m_135370_(ACTION_START) + pt) / 20f; }
	public String combatClip() { return f_19804_.m_135370_(COMBAT_CLIP); }
	public float combatTime(float pt) { return ((int) m_9236_().m_46467_() - f_19804_.m_135370_(CLIP_START) + pt) / 20f; }
	public boolean summoning() { return action() == 1; }
	public boolean novaEclipse() { return action() == NOVA_ACTION; }
	public boolean shadowStigma() { return action() == SHADOW_ACTION; }
	public boolean transformed() { return f_19804_.m_135370_(FORM); }
	/**
	 * giant() uses this scaled value, so Revision22.formScale decides when the 1.5 threshold is
	 * crossed.
	 */
	public float modelScale() { return Revision22.formScale(this, f_19804_.m_135370_(SIZE)); }
	public boolean giant() { return modelScale() > 1.5f; }
	public boolean nemesis() { return action() == NEMESIS_ACTION; }
	public boolean omen() { return action() == OMEN_ACTION; }
	public boolean morningStar() { return action() == MORNING_STAR_ACTION; }
	public boolean swordOfWrath() { return action() == WRATH_ACTION; }
	public boolean normalBlocking() { return f_19804_.m_135370_(PLAYER_BLOCK) && !swordGuard(); }
	public void setPlayerBlocking(boolean value) { f_19804_.m_135381_(PLAYER_BLOCK, value); }

	/**
	 * Only an avatar that is idle or already guarding accepts this. Each confirmation stamps
	 * GUARD_START again and restarts the 24-tick GUARD_ACTION, so repeated confirmations keep the
	 * guard up.
	 */
	public void confirmPlayerPerfectGuard() {
		if (!avatar() || action() != 0 && action() != GUARD_ACTION)
			return;
		equipGuardSwords();
		f_19804_.m_135381_(GUARD_START, (int) m_9236_().m_46467_());
		startAction(GUARD_ACTION);
		getPersistentData().m_128405_("PlayerPerfectGuards",
				getPersistentData().m_128451_("PlayerPerfectGuards") + 1);
	}

	/**
	 * A free body also shows the sword guard while idle if MinePieceCombat reports it guarding; an
	 * avatar shows it only during GUARD_ACTION.
	 */
	public boolean swordGuard() {
		return action() == GUARD_ACTION
				|| !avatar() && action() == 0 && MinePieceCombat.guarding(this);
	}

	public float guardTime(float pt) {
		return action() == GUARD_ACTION ? actionTime(pt)
				: ((int) m_9236_().m_46467_() - f_19804_.m_135370_(GUARD_START) + pt) / 20f;
	}

	/**
	 * Matches the registry path "loki" or any path starting with "loki_", in any namespace;
	 * unregistered types and null give false.
	 */
	public static boolean isLoki(LivingEntity target) {
		if (target == null)
			return false;
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
		return id != null && (id.m_135815_().equals("loki") || id.m_135815_().startsWith("loki_"));
	}

	/**
	 * Starts growth only for an idle server body that is not yet giant, is past its giant
	 * cooldown, has a valid live target and has no skill active. The target is 7 tall: 7 / 3.5 =
	 * 2, raised to the floor 6, times 0.85 gives 5.1; the cap gives at most 32 × 0.85 = 27.2.
	 */
	public boolean rawNemesisGrowth31() {
		if (SeaWeakness.blocked(this))
			return false;
		LivingEntity target = m_5448_();
		if (m_9236_().f_46443_ || action() != 0 || giant() || f_19797_ < nextGiantTick
				|| !NemesisSequence.validTarget(target) || !target.m_6084_() || MinePieceCombat.skillActive(this))
			return false;
		giantTicks = MAX_GIANT_TICKS;
		growFrom = modelScale();
		growTo = Mth.m_14036_(target.m_20206_() / 3.5f, 6f, 32f) * 0.85f;
		startAction(GIANT_ACTION);
		getPersistentData().m_128405_("ImuGiantCasts", getPersistentData().m_128451_("ImuGiantCasts") + 1);
		return true;
	}

	/**
	 * The size is clamped to 1..32 and written first, so the giant() checks below already see the
	 * new scale when they set follow range, m_274367_ and weapon reach.
	 */
	private void setModelScale(float scale) {
		f_19804_.m_135381_(SIZE, Mth.m_14036_(scale, 1f, 32f));
		m_21051_(Attributes.f_22277_).m_22100_(giant() ? 256.0 : 48.0);
		m_274367_(giant() ? 4f : 0.9f);
		updateWeaponReach();
	}

	/** Scales the held weapon's Range tag with the model size. */
	private void updateWeaponReach() {
		// Only a held weapon with an index gets the tag. Index 5 at scale 2 gets 4.4; any other
		// index gets 3.0.
		if (!m_21205_().m_41619_() && weaponIndex() >= 0)
			m_21205_().m_41784_().m_128347_("Range",
					(weaponIndex() == 5 ? 2.2 : 1.5) * modelScale());
	}

	/**
	 * Whenever SIZE changes, m_6210_ runs so the size from m_6972_ is recomputed at the new scale.
	 */
	@Override
	public void m_7350_(EntityDataAccessor<?> key) {
		super.m_7350_(key);
		if (SIZE.equals(key))
			m_6210_();
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		return super.m_6972_(pose).m_20388_(modelScale());
	}

	/**
	 * protectLanding runs before and after the shrink so fall distance is zeroed around the size
	 * change. It then cancels a ridden Nemesis sword, drops an unthrown ball and puts the items
	 * back. It also clears action and clip and starts the 400-tick giant cooldown.
	 */
	private void endGigantification() {
		protectLanding();
		if (m_20202_() instanceof NemesisEntity sword)
			sword.cancel();
		if (morningBall != null && !morningBall.thrown()) {
			morningBall.m_146870_();
			morningBall = null;
		}
		restoreCastEquipment();
		restoreGuardEquipment();
		f_19804_.m_135381_(ACTION, 0);
		f_19804_.m_135381_(COMBAT_CLIP, "");
		animationprocedure = "empty";
		MinePieceCombat.clearAction(this);
		giantTicks = 0;
		nextGiantTick = f_19797_ + GIANT_COOLDOWN;
		setModelScale(1f);
		protectLanding();
		nextSpecialTick = f_19797_ + 30;
		m_21573_().m_26573_();
	}

	/**
	 * Horizontal velocity moves 35% of the way toward the wanted velocity each tick, and vertical
	 * velocity is kept. A giant heads for the target only if the squared distance exceeds 0.6
	 * reach², at min(0.7, f_22279_ × 1.5): 0.375 at 0.25, or 0.45 after transform.
	 */
	private void steerGiant() {
		m_21573_().m_26573_();
		LivingEntity target = m_5448_();
		Vec3 old = m_20184_();
		Vec3 wanted = Vec3.f_82478_;
		if (action() == 0 && target != null && target.m_6084_() && !MinePieceCombat.skillActive(this)
				&& !m_21023_(MinePieceCombat.effect("stun"))) {
			Vec3 delta = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
			double reach = WorldWeaponPool.reach(weaponIndex()) * modelScale() + target.m_20205_() * 0.5;
			if (delta.m_82556_() > reach * reach * 0.6)
				wanted = delta.m_82541_().m_82490_(Math.min(0.7, m_21133_(Attributes.f_22279_) * 1.5));
		}
		m_20256_(new Vec3(Mth.m_14139_(0.35, old.f_82479_, wanted.f_82479_), old.f_82480_,
				Mth.m_14139_(0.35, old.f_82481_, wanted.f_82481_)));
	}

	/** A floating giant moving through loaded, empty air skips block collision
	 *  for its own movement; everything else uses the normal move. */
	@Override
	public void m_6478_(MoverType type, Vec3 movement) {
		// The fast path needs a floating giant moving itself by at most 8 blocks (squared length
		// 64), with f_19865_ effectively zero.
		if (modelScale() > 1.5f && m_20068_() && !f_19794_ && type == MoverType.SELF
				&& movement.m_82556_() <= 64.0 && f_19865_.m_82556_() < 1.0E-7) {
			AABB swept = m_20191_().m_82369_(movement).m_82400_(1.0E-6);
			// The swept box must stay inside the world border, touch only loaded all-air sections
			// and overlap no other entity.
			if (m_9236_().m_6857_().m_61935_(swept) && loadedAirSections(swept)
					&& m_9236_().m_183134_(this, swept).isEmpty()) {
				f_19794_ = true;
				// The finally block puts f_19794_ back even if the move throws, so the flag never
				// stays on.
				try {
					super.m_6478_(type, movement);
				} finally {
					f_19794_ = false;
				}
				// With no blocks touched, the collision and ground flags from this move are
				// cleared.
				f_185931_ = false;
				f_201939_ = false;
				f_19863_ = false;
				f_19862_ = false;
				m_6853_(false);
				return;
			}
		}
		super.m_6478_(type, movement);
	}

	/** True only when every chunk section the box touches is loaded and holds only air. */
	private boolean loadedAirSections(AABB box) {
		// Any box reaching outside the build height fails. Chunk coordinates come from floor >> 4,
		// so x = -1 maps to chunk -1, and the false argument means a chunk not already present
		// counts as unloaded.
		int bottom = Mth.m_14107_(box.f_82289_), top = Mth.m_14107_(box.f_82292_);
		if (bottom < m_9236_().m_141937_() || top >= m_9236_().m_151558_())
			return false;
		for (int chunkX = Mth.m_14107_(box.f_82288_) >> 4; chunkX <= Mth.m_14107_(box.f_82291_) >> 4; chunkX++)
			for (int chunkZ = Mth.m_14107_(box.f_82290_) >> 4; chunkZ <= Mth.m_14107_(box.f_82293_) >> 4; chunkZ++) {
				ChunkAccess chunk = m_9236_().m_6522_(chunkX, chunkZ, ChunkStatus.f_62326_, false);
				if (chunk == null)
					return false;
				for (int section = bottom >> 4; section <= top >> 4; section++)
					if (!chunk.m_183278_(chunk.m_151564_(section << 4)).m_188008_())
						return false;
			}
		return true;
	}

	/**
	 * Small bodies use the normal check. Giants scan CombatWork39's contact box instead, shrunk by
	 * 1e-7 so blocks only touching a face are excluded. Nothing runs unless the whole area is
	 * loaded.
	 */
	@Override
	protected void m_20101_() {
		if (modelScale() <= 1.5f) {
			super.m_20101_();
			return;
		}
		AABB box = CombatWork39.contactBox(this);
		BlockPos min = BlockPos.m_274561_(box.f_82288_ + 1.0E-7, box.f_82289_ + 1.0E-7, box.f_82290_ + 1.0E-7);
		BlockPos max = BlockPos.m_274561_(box.f_82291_ - 1.0E-7, box.f_82292_ - 1.0E-7, box.f_82293_ - 1.0E-7);
		if (!m_9236_().m_46832_(min, max))
			return;

		// Walk only loaded, non-air sections inside the contact box.
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// y is clamped to the build range, and missing chunks and all-air sections are skipped, so
		// only real blocks are visited.
		int bottom = Math.max(min.m_123342_(), m_9236_().m_141937_());
		int top = Math.min(max.m_123342_(), m_9236_().m_151558_() - 1);
		for (int chunkX = min.m_123341_() >> 4; chunkX <= max.m_123341_() >> 4; chunkX++) {
			for (int chunkZ = min.m_123343_() >> 4; chunkZ <= max.m_123343_() >> 4; chunkZ++) {
				ChunkAccess chunk = m_9236_().m_6522_(chunkX, chunkZ, ChunkStatus.f_62326_, false);
				if (chunk == null)
					continue;
				for (int section = bottom >> 4; section <= top >> 4; section++) {
					LevelChunkSection blocks = chunk.m_183278_(chunk.m_151564_(section << 4));
					if (blocks.m_188008_())
						continue;
					for (int x = Math.max(min.m_123341_(), chunkX << 4); x <= Math.min(max.m_123341_(), (chunkX << 4) + 15); x++)
						for (int y = Math.max(bottom, section << 4); y <= Math.min(top, (section << 4) + 15); y++)
							for (int z = Math.max(min.m_123343_(), chunkZ << 4); z <= Math.min(max.m_123343_(), (chunkZ << 4) + 15); z++) {
								BlockState state = blocks.m_62982_(x & 15, y & 15, z & 15);
								if (state.m_60795_())
									continue;
								pos.m_122178_(x, y, z);
								// Every non-air block gets m_60682_ and then m_6763_. Any
								// throwable is wrapped in a crash report naming the block and
								// position.
								try {
									state.m_60682_(m_9236_(), pos, this);
									m_6763_(state);
								} catch (Throwable throwable) {
									CrashReport report = CrashReport.m_127521_(throwable, "Colliding entity with block");
									CrashReportCategory category = report.m_127514_("Block being collided with");
									CrashReportCategory.m_178950_(category, m_9236_(), pos, state);
									throw new ReportedException(report);
								}
							}
				}
			}
		}
	}

	/** Bit n marks action n as available. */
	private int activeSpecialMask() {
		int mask = 32 | 64 | (1 << 9) | (1 << 11);
		if (WrathSweep.inRange(this, m_5448_()))
			mask |= 1 << 12;
		if (giant() && giantTicks >= 112 && isLoki(m_5448_()))
			mask |= 1 << 8;
		return mask;
	}

	private boolean pendingSpecial(int action) {
		return true;
	}

	private boolean specialDue() {
		return ImuCombatRevision.due(this);
	}

	private boolean canCast() {
		return MorningStarAim.canCast(this);
	}

	/**
	 * Yaw, f_20883_ and head yaw all take the same angle so body and head agree.
	 */
	private void faceCast() {
		castYaw = MorningStarAim.yaw(this);
		m_146922_(castYaw);
		f_20883_ = castYaw;
		m_5616_(castYaw);
	}

	/**
	 * Does nothing while a cast stash exists, so a second call cannot overwrite the stash with the
	 * cast item. The guard is put back first so the stash holds the real loadout. Copies are
	 * stored, and both drop chances are set to 0.
	 */
	private void equipCast(ItemStack cast, int visibleWeapon) {
		if (castEquipment)
			return;
		restoreGuardEquipment();
		castEquipment = true;
		castMain = m_21205_().m_41777_();
		castOff = m_21206_().m_41777_();
		castWeapon = weaponIndex();
		f_19804_.m_135381_(WEAPON, visibleWeapon);
		m_8061_(EquipmentSlot.MAINHAND, cast);
		m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
		m_21409_(EquipmentSlot.MAINHAND, 0f);
		m_21409_(EquipmentSlot.OFFHAND, 0f);
		updateWeaponReach();
	}

	/**
	 * Puts the stash back only if equipCast made one, then empties it so a later restore does
	 * nothing.
	 */
	private void restoreCastEquipment() {
		if (!castEquipment)
			return;
		m_8061_(EquipmentSlot.MAINHAND, castMain);
		m_8061_(EquipmentSlot.OFFHAND, castOff);
		f_19804_.m_135381_(WEAPON, castWeapon);
		castEquipment = false;
		castMain = ItemStack.f_41583_;
		castOff = ItemStack.f_41583_;
		updateWeaponReach();
	}

	/**
	 * The next Morning Star is 160 to 260 ticks away when transformed, otherwise 220 to 340. The
	 * ball is spawned now and released later by the tick loop.
	 */
	public boolean startMorningStar() {
		if (SeaWeakness.blocked(this))
			return false;
		if (!canCast())
			return false;
		faceCast();
		equipCast(new ItemStack(ImuMod.MORNING_STAR_FOCUS.get()), -1);
		f_19804_.m_135381_(PORTAL_EYE, 8);
		startAction(MORNING_STAR_ACTION);
		nextMorningStarTick = f_19797_ + (transformed() ? 160 : 220) + f_19796_.m_188503_(transformed() ? 101 : 121);
		morningBall = ImuMod.MORNING_STAR.get().m_20615_(m_9236_());
		morningBall.begin(this);
		m_9236_().m_7967_(morningBall);
		getPersistentData().m_128405_("ImuMorningStarCasts",
				getPersistentData().m_128451_("ImuMorningStarCasts") + 1);
		return true;
	}

	/**
	 * Also needs the target inside WrathSweep's range. The visible weapon becomes index 6, and the
	 * next Wrath is 140 or 180 ticks away plus 0 to 120.
	 */
	public boolean startSwordOfWrath() {
		if (SeaWeakness.blocked(this))
			return false;
		if (!canCast() || !WrathSweep.inRange(this, m_5448_()))
			return false;
		faceCast();
		equipCast(WorldWeaponPool.stack(6), 6);
		f_19804_.m_135381_(PORTAL_EYE, 8);
		wrathVictims.clear();
		startAction(WRATH_ACTION);
		nextWrathTick = f_19797_ + (transformed() ? 140 : 180) + f_19796_.m_188503_(121);
		getPersistentData().m_128405_("ImuWrathCasts",
				getPersistentData().m_128451_("ImuWrathCasts") + 1);
		return true;
	}

	private boolean chooseSpecial(LivingEntity target) {
		return ImuCombatRevision.choose(this, target);
	}

	/**
	 * Needs a giant body with at least 112 of its 200 giant ticks left, so only the first 88 ticks
	 * of the giant phase allow it. The cooldown is 240 ticks transformed, otherwise 320.
	 */
	public boolean rawNemesisStrike31() {
		if (SeaWeakness.blocked(this))
			return false;
		LivingEntity target = m_5448_();
		if (m_9236_().f_46443_ || action() != 0 || !giant() || giantTicks < 112
				|| !NemesisSequence.validTarget(target) || !target.m_6084_() || MinePieceCombat.skillActive(this))
			return false;
		nemesisFired = false;
		startAction(NEMESIS_ACTION);
		nextNemesisTick = f_19797_ + (transformed() ? 240 : 320);
		getPersistentData().m_128405_("ImuNemesisCasts", getPersistentData().m_128451_("ImuNemesisCasts") + 1);
		return true;
	}

	public boolean startOmen() {
		return OmenHoming.start(this);
	}

	private void fireOmen() {
		OmenHoming.fire(this);
	}

	/** Plays up to 0.65 seconds, holds there until five seconds, then runs the
	 *  rest of the clip over the following second. */
	public float domiPoseTime(float pt) {
		// At 3 s this returns 0.65; at 5.5 s it returns 0.65 + 0.5 × 1.45 = 1.375; from 6 s on it
		// stays at 2.1.
		float time = actionTime(pt);
		return time < 5f ? Math.min(0.65f, time) : 0.65f + Math.min(1f, time - 5f) * 1.45f;
	}

	/**
	 * The pentagram covers radius 18 at the target's position, and the action fails if beginArea
	 * returns null. No cooldown is set; the tick loop ends DOMI_ACTION after 120 ticks.
	 */
	public boolean startDomiReversi(LivingEntity caster, LivingEntity target) {
		if (SeaWeakness.blocked(this))
			return false;
		if (m_9236_().f_46443_ || action() != 0 || target == null || MinePieceCombat.skillActive(this))
			return false;
		if (ConversionPentagram.beginArea(caster, target.m_20182_(), 18f) == null)
			return false;
		startAction(DOMI_ACTION);
		return true;
	}

	/**
	 * The guard swords go on before MinePieceCombat.startGuard. If startGuard refuses, the old
	 * loadout comes back and nothing else changes. On success the next guard is 80 to 120 ticks
	 * away.
	 */
	public boolean startSwordGuard() {
		if (SeaWeakness.blocked(this))
			return false;
		if (m_9236_().f_46443_ || action() != 0 || f_19797_ < nextGuardTick || MinePieceCombat.skillActive(this))
			return false;
		equipGuardSwords();
		if (!MinePieceCombat.startGuard(this)) {
			restoreGuardEquipment();
			return false;
		}
		startAction(GUARD_ACTION);
		nextGuardTick = f_19797_ + 80 + f_19796_.m_188503_(41);
		getPersistentData().m_128405_("ImuSwordGuards", getPersistentData().m_128451_("ImuSwordGuards") + 1);
		return true;
	}

	/**
	 * Does nothing while a guard stash exists. It puts pool weapon 6 in the main hand and pool
	 * weapon 2 in the offhand, both with drop chance 0.
	 */
	private void equipGuardSwords() {
		if (guardEquipment)
			return;
		guardEquipment = true;
		guardMain = m_21205_().m_41777_();
		guardOff = m_21206_().m_41777_();
		guardWeapon = weaponIndex();
		f_19804_.m_135381_(WEAPON, 6);
		m_8061_(EquipmentSlot.MAINHAND, WorldWeaponPool.stack(6));
		m_8061_(EquipmentSlot.OFFHAND, WorldWeaponPool.stack(2));
		m_21409_(EquipmentSlot.MAINHAND, 0f);
		m_21409_(EquipmentSlot.OFFHAND, 0f);
		updateWeaponReach();
	}

	private void restoreGuardEquipment() {
		if (!guardEquipment)
			return;
		m_8061_(EquipmentSlot.MAINHAND, guardMain);
		m_8061_(EquipmentSlot.OFFHAND, guardOff);
		f_19804_.m_135381_(WEAPON, guardWeapon);
		guardMain = ItemStack.f_41583_;
		guardOff = ItemStack.f_41583_;
		guardEquipment = false;
		updateWeaponReach();
	}
	public float damageScale() { return HornedWarrior.damageScale(this); }

	/**
	 * Avatar bodies never transform. Math.min keeps the Halo and Shadow deadlines, moving them to
	 * 40 and 100 ticks ahead only when that is sooner.
	 */
	private void transform() {
		if (avatar())
			return;
		f_19804_.m_135381_(FORM, true);
		getPersistentData().m_128379_("ImuTransformed", true);
		m_21051_(Attributes.f_22281_).m_22100_(16.0);
		m_21051_(Attributes.f_22279_).m_22100_(0.30);
		MinePieceCombat.applyRogerEffects(this);
		effectsReady = true;
		nextHaloTick = Math.min(nextHaloTick, f_19797_ + 40);
		nextShadowTick = Math.min(nextShadowTick, f_19797_ + 100);
		if (m_9236_() instanceof ServerLevel server) {
			server.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 2.0, m_20189_(), 80, 1.6, 1.8, 1.6, 0.07);
			m_5496_(SoundEvents.f_12563_, 0.8f, 0.7f);
		}
	}

	/**
	 * Needs an idle server body with a live target and no skill active; the next Shadow Stigma is
	 * 180 ticks away transformed, otherwise 260.
	 */
	public boolean startShadowStigma() {
		if (SeaWeakness.blocked(this))
			return false;
		if (!m_9236_().f_46443_ && action() == 0 && !MinePieceCombat.skillActive(this) && m_5448_() != null
				&& m_5448_().m_6084_()) {
			shadowFired = false;
			startAction(SHADOW_ACTION);
			nextShadowTick = f_19797_ + (transformed() ? 180 : 260);
			CompoundTag data = getPersistentData();
			data.m_128405_("ImuShadowCasts", data.m_128451_("ImuShadowCasts") + 1);
			return true;
		}
		return false;
	}

	/**
	 * Launches nothing if the target died during the windup; otherwise the sword locks on with 45
	 * × damageScale damage.
	 */
	private void fireShadowSword() {
		LivingEntity target = m_5448_();
		if (target == null || !target.m_6084_())
			return;
		ShadowSwordEntity sword = ImuMod.SHADOW_SWORD.get().m_20615_(m_9236_());
		sword.m_5602_(this);
		sword.m_146884_(ShadowSwordEntity.origin(this, 1f));
		sword.lockOn(target, 45f * damageScale());
		m_9236_().m_7967_(sword);
	}

	/**
	 * Frees the body and schedules the next special 30 to 50 ticks later, replacing the
	 * Integer.MAX_VALUE hold from startAction.
	 */
	private void finishSpecial() {
		f_19804_.m_135381_(ACTION, 0);
		nextSpecialTick = f_19797_ + 30 + f_19796_.m_188503_(21);
	}

	/**
	 * The start time is written before the id, so any reader seeing the new id already measures
	 * from the new start.
	 */
	private void startAction(int action) {
		f_19804_.m_135381_(ACTION_START, (int) m_9236_().m_46467_());
		f_19804_.m_135381_(ACTION, action);
		// A new action clears any running combat clip and pending procedure.
		f_19804_.m_135381_(COMBAT_CLIP, "");
		animationprocedure = "empty";
		m_21573_().m_26573_();
		// Ids 5, 6, 8, 9, 11, 12 and 13 hold nextSpecialTick at Integer.MAX_VALUE until
		// finishSpecial; ids 1, 7 and 10 leave it alone.
		if (action >= NOVA_ACTION && action != GUARD_ACTION && action != GIANT_ACTION)
			nextSpecialTick = Integer.MAX_VALUE;
	}

	@Override public String getSyncedAnimation() { return f_19804_.m_135370_(ANIMATION); }
	/**
	 * "undefined" is stored but never passed on as a procedure.
	 */
	@Override public void setAnimation(String animation) { f_19804_.m_135381_(ANIMATION, animation); if (!animation.equals("undefined")) this.setAnimationProcedure(animation); }
	/**
	 * ImuCycle.repeatClip may take the request first. After that, only an idle server body starts
	 * a clip MinePieceClips knows. The same clip asked for again within 0.1 s (2 ticks) is
	 * ignored.
	 */
	@Override public void setAnimationProcedure(String animation) {
		if (ImuCycle.repeatClip(this, animation))
			return;
		if (!m_9236_().f_46443_ && action() == 0 && MinePieceClips.contains(animation)) {
			if (animation.equals(combatClip()) && combatTime(0f) < 0.1f)
				return;
			animationprocedure = animation;
			f_19804_.m_135381_(COMBAT_CLIP, animation);
			f_19804_.m_135381_(CLIP_START, (int) m_9236_().m_46467_());
			CompoundTag nbt = getPersistentData();
			nbt.m_128405_("ImuMinePieceAnimationTriggers", nbt.m_128451_("ImuMinePieceAnimationTriggers") + 1);
			nbt.m_128359_("ImuLastMinePieceAnimation", animation);
		}
	}

	/**
	 * The controller name is ignored, and calls on the client do nothing.
	 */
	@Override public void triggerAnim(String controller, String animation) { if (!m_9236_().f_46443_) setAnimation(animation); }
	/**
	 * No controllers are registered on this side.
	 */
	@Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
	@Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

	/**
	 * Out-of-range indices throw. The main hand is emptied now, and the tick loop fills it 30
	 * ticks into the summon.
	 */
	public void summonWeapon(int index) {
		if (index < 0 || index >= WorldWeaponPool.IDS.size())
			throw new IllegalArgumentException("Weapon index");
		f_19804_.m_135381_(WEAPON, index);
		m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
		m_21409_(EquipmentSlot.MAINHAND, 0f);

		// Pick the rotating portal eye nearest the summoning point.
		double best = Double.MAX_VALUE;
		int chosen = 9;
		for (int rune = 0; rune < 14; rune++) {
			double homeAngle = rune * Math.PI * 2 / 14;
			double angle = homeAngle + renderAge(0f) * Math.PI * 2 / 8.4 + 0.055;
			double x = 16.03 * Math.cos(angle);
			double y = 83.125 + 16.03 * Math.sin(angle);
			double score = (x + 12) * (x + 12) + (y - 70) * (y - 70);
			if (score < best) {
				best = score;
				chosen = rune;
			}
		}
		f_19804_.m_135381_(PORTAL_EYE, chosen);
		startAction(1);
		nextDrawTick = f_19797_ + 240 + f_19796_.m_188503_(121);
	}

	/**
	 * ImuUpgrade.beginNova hears about both success and refusal. On success the next Nova is 220
	 * ticks away transformed, otherwise 320.
	 */
	public boolean startNovaEclipse() {
		if (SeaWeakness.blocked(this))
			return false;
		if (!m_9236_().f_46443_ && action() == 0 && !MinePieceCombat.skillActive(this) && m_5448_() != null
				&& m_5448_().m_6084_()) {
			novaShots = 0;
			startAction(NOVA_ACTION);
			nextHaloTick = f_19797_ + (transformed() ? 220 : 320);
			CompoundTag data = getPersistentData();
			data.m_128405_("ImuNovaCasts", data.m_128451_("ImuNovaCasts") + 1);
			ImuUpgrade.beginNova(true, this);
			return true;
		}
		ImuUpgrade.beginNova(false, this);
		return false;
	}

	private void fireNovaOrb() {
		LivingEntity target = m_5448_();
		if (target == null || !target.m_6084_())
			return;

		// Orbs leave from six points on a ring that turns with the body's age.
		double theta = novaShots * Math.PI * 2 / 6 + renderAge(0f) * Math.PI * 2 / 8.4;
		DemonicOrbEntity orb = ImuMod.DEMONIC_ORB.get().m_20615_(m_9236_());
		orb.m_5602_(this);
		double size = modelScale();
		orb.m_6034_(m_20185_() + 4.8 * size * Math.cos(theta), m_20186_() + 6.65 * size,
				m_20189_() - 4.8 * size * Math.sin(theta));
		// Aims where the target will be after five ticks of its current velocity, at 45% of its
		// height.
		Vec3 aim = target.m_20182_().m_82549_(target.m_20184_().m_82490_(5))
				.m_82520_(0, target.m_20206_() * 0.45, 0);
		orb.setPower(25f * damageScale(), transformed() ? 10f : 8f);
		orb.aimAt(aim);
		m_9236_().m_7967_(orb);
		novaShots++;
		getPersistentData().m_128405_("ImuNovaProjectiles", getPersistentData().m_128451_("ImuNovaProjectiles") + 1);
	}

	@Override
	public void m_8107_() {
		// A paused body skips everything, including the base tick.
		if (Revision22.imuPaused(this))
			return;
		super.m_8107_();
		// ImuUpgrade.tick returning true ends this tick after the base update.
		if (ImuUpgrade.tick(this))
			return;
		if (m_9236_().f_46443_ || !m_6084_())
			return;

		// An avatar follows its owner first and stops if that removed it.
		if (avatar()) {
			FruitAbility.follow(this);
			if (m_213877_())
				return;
		}

		// The countdown ends the giant phase on the tick it reaches zero.
		if (giantTicks > 0 && --giantTicks == 0)
			endGigantification();
		if (giant() && !m_21525_() && !m_20159_())
			steerGiant();

		boolean guarding = MinePieceCombat.guarding(this);
		// Guarding is detected on its first tick only, and only when idle or already guarding.
		// That tick stamps GUARD_START, equips the swords and, if idle, starts GUARD_ACTION.
		if (guarding && !wasGuarding && (action() == 0 || action() == GUARD_ACTION)) {
			f_19804_.m_135381_(GUARD_START, (int) m_9236_().m_46467_());
			equipGuardSwords();
			if (action() == 0)
				startAction(GUARD_ACTION);
		}
		wasGuarding = guarding;
		// Guard swords are put back once neither the combat guard nor GUARD_ACTION holds them.
		if (!guarding && action() != GUARD_ACTION)
			restoreGuardEquipment();
		if (fallGrace > 0)
			fallGrace--;

		// Transformation happens once health is at or below 35% of maximum; at 666 maximum that is
		// 233.1.
		if (!transformed() && m_21223_() <= m_21233_() * 0.35f)
			transform();
		// Effects are applied again every 100 ticks, on ticks where the count mod 100 is 1, and
		// right after load.
		if (!effectsReady || f_19797_ % 100 == 1) {
			MinePieceCombat.applyRogerEffects(this);
			effectsReady = true;
		}
		String clip = combatClip();
		// A finished clip is cleared unless it is a hold clip while a skill is still active.
		if (!clip.isEmpty() && combatTime(0f) >= MinePieceClips.length(clip)
				&& (!MinePieceClips.hold(clip) || !MinePieceCombat.skillActive(this))) {
			f_19804_.m_135381_(COMBAT_CLIP, "");
			animationprocedure = "empty";
		}
		if (f_19797_ % 20 == 0)
			GuardianHalo.grantNearby(this);

		// With AI disabled, cancel any running action and put the equipment back.
		if (m_21525_() && !avatar()) {
			if (action() != 0) {
				f_19804_.m_135381_(ACTION, 0);
				nextSpecialTick = f_19797_ + 30;
			}
			if (!guarding)
				restoreGuardEquipment();
			restoreCastEquipment();
			return;
		}

		// Every 10 ticks a free body without a live target takes the nearest faction enemy that
		// passes the m_21574_ check, within 48 blocks, or 256 as a giant.
		if (!avatar() && (m_5448_() == null || !m_5448_().m_6084_()) && f_19797_ % 10 == 0)
			m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(giant() ? 256 : 48),
					entity -> isFactionEnemy(entity) && m_21574_().m_148306_(entity))
					.stream().min(Comparator.comparingDouble(this::m_20280_)).ifPresent(this::m_6710_);

		// The 0.001 keeps float error from losing a tick; 1.5 s × 20 may come out as 29.9999 and
		// would otherwise truncate to 29.
		int action = action(), time = (int) (actionTime(0f) * 20 + 0.001);
		if (action == 1) { // Weapon summon
			m_21573_().m_26573_();
			// The weapon appears at 30 ticks only if the hand is still empty, and the summon ends
			// at 40.
			if (time >= 30 && m_21205_().m_41619_()) {
				m_8061_(EquipmentSlot.MAINHAND, WorldWeaponPool.stack(weaponIndex()));
				updateWeaponReach();
			}
			if (time >= 40)
				f_19804_.m_135381_(ACTION, 0);
		} else if (action == NOVA_ACTION) { // Nova Eclipse: six staggered demonic orbs.
			m_21573_().m_26573_();
			// One orb per tick at most: at tick 24 the first, then every 8 ticks, the sixth at 64.
			// The action ends at 88.
			if (time >= 24 + novaShots * 8 && novaShots < 6)
				fireNovaOrb();
			if (time >= NOVA_DURATION)
				finishSpecial();
		} else if (action == SHADOW_ACTION) { // Shadow Stigma: one shadow sword after a short windup.
			m_21573_().m_26573_();
			// The sword leaves 4 ticks in, and the action ends at 64.
			if (time >= 4 && !shadowFired) {
				shadowFired = true;
				fireShadowSword();
			}
			if (time >= SHADOW_DURATION)
				finishSpecial();
		} else if (action == GIANT_ACTION) {
			m_21573_().m_26573_();
			// Smoothstep easing: at tick 20, u = 0.5 stays 0.5, so the scale is halfway. At tick
			// 40 the exact end scale is set and the body goes idle.
			float u = Mth.m_14036_(time / (float) GIANT_DURATION, 0f, 1f);
			u = u * u * (3f - 2f * u);
			setModelScale(Mth.m_14179_(u, growFrom, growTo));
			if (time >= GIANT_DURATION) {
				setModelScale(growTo);
				f_19804_.m_135381_(ACTION, 0);
			}
		} else if (action == OMEN_ACTION) {
			m_21573_().m_26573_();
			// The Omen fires 18 ticks in, and the action ends at 42.
			if (time >= 18 && !omenFired) {
				omenFired = true;
				fireOmen();
			}
			if (time >= OMEN_DURATION)
				finishSpecial();
		} else if (action == NEMESIS_ACTION) {
			m_21573_().m_26573_();
			// Clear fall distance and face along the ridden sword.
			f_19789_ = 0f;
			if (NemesisSequence.vehicle(this) instanceof NemesisEntity sword) {
				m_146922_(sword.facingYaw());
				f_20883_ = sword.facingYaw();
				m_5616_(sword.facingYaw());
			}
			// The sword spawns 12 ticks in and the body mounts it through ImuCycle. After 400
			// ticks the sword is cancelled, and the action ends only once the body has left the
			// sword and 112 ticks have passed.
			if (time >= 12 && !nemesisFired) {
				nemesisFired = true;
				LivingEntity target = m_5448_();
				if (target != null && target.m_6084_()) {
					NemesisEntity sword = ImuMod.NEMESIS.get().m_20615_(m_9236_());
					sword.begin(this, target, 100f * damageScale());
					m_9236_().m_7967_(sword);
					ImuCycle.mount(this, sword, true);
				}
			}
			if (time >= 20 * 20 && NemesisSequence.vehicle(this) instanceof NemesisEntity sword)
				sword.cancel();
			if (time >= NEMESIS_DURATION && !(NemesisSequence.vehicle(this) instanceof NemesisEntity))
				finishSpecial();
		} else if (action == MORNING_STAR_ACTION || action == WRATH_ACTION) {
			m_21573_().m_26573_();
			// The body is held at castYaw every tick of the cast.
			m_146922_(castYaw);
			f_20883_ = castYaw;
			m_5616_(castYaw);
			LivingEntity target = MorningStarAim.windupTarget(this);
			// Losing the windup target aborts the cast: an unthrown ball is discarded, the loadout
			// comes back and the special ends.
			if (target == null || !target.m_6084_()) {
				if (morningBall != null && !morningBall.thrown())
					morningBall.m_146870_();
				restoreCastEquipment();
				finishSpecial();
			} else if (action == MORNING_STAR_ACTION) {
				// The ball is released at tick 50 if it still exists unthrown, and the cast ends
				// at 68.
				if (time >= 50 && morningBall != null && !morningBall.m_213877_() && !morningBall.thrown())
					morningBall.release(target);
				if (time >= MORNING_STAR_DURATION) {
					restoreCastEquipment();
					finishSpecial();
					morningBall = null;
				}
			} else {
				// The sweep gets the elapsed seconds and the shared victim set each tick until
				// tick 52.
				WrathSweep.tick(this, actionTime(0f), wrathVictims);
				if (time >= WRATH_DURATION) {
					restoreCastEquipment();
					finishSpecial();
				}
			}
		} else if (action == DOMI_ACTION) {
			m_21573_().m_26573_();
			// Ends at 120 ticks, which is where domiPoseTime's timeline finishes at six seconds.
			if (time >= 120)
				finishSpecial();
		} else if (action == GUARD_ACTION) {
			m_21573_().m_26573_();
			// After 24 ticks the action ends, but the swords stay while the combat guard is still
			// on.
			if (time >= 24) {
				f_19804_.m_135381_(ACTION, 0);
				if (!MinePieceCombat.guarding(this))
					restoreGuardEquipment();
			}
		} else if (!avatar()) {
			LivingEntity target = m_5448_();
			// A live Loki target makes a non-giant body try gigantification before anything else.
			if (isLoki(target) && target.m_6084_() && !giant() && startGigantification())
				return;
			if (target == null || !target.m_6084_() || MinePieceCombat.skillActive(this)) {
				MinePieceCombat.rogerTick(this);
				return;
			}
			// Close in while Sword of Wrath is ready but out of range.
			if (!giant() && f_19797_ >= nextWrathTick && pendingSpecial(12)
					&& !WrathSweep.inRange(this, target) && m_20280_(target) < 48 * 48)
				CombatWork39.navigate(m_21573_(), target, 1.35, this);
			// A guard against an incoming attack is tried only when no special is due.
			if (!specialDue() && f_19797_ >= nextGuardTick
					&& MinePieceCombat.incomingAttack(this, target) && startSwordGuard())
				return;
			double range = giant() ? 256 : 48;
			// Specials are tried within 48 blocks, or 256 as a giant, once the shared gap has
			// passed.
			if (m_20280_(target) < range * range && f_19797_ >= nextSpecialTick && chooseSpecial(target))
				return;
			// A new weapon is drawn when there is none, the hand is empty or the draw deadline has
			// passed; otherwise normal combat runs.
			if (weaponIndex() < 0 || m_21205_().m_41619_() || f_19797_ >= nextDrawTick)
				summonWeapon(WorldWeaponPool.choose(f_19796_, weaponIndex()));
			else
				MinePieceCombat.rogerTick(this);
		} else {
			// An idle avatar only keeps an active skill running and makes no choices of its own.
			if (MinePieceCombat.skillActive(this))
				MinePieceCombat.rogerTick(this);
		}
	}

	/**
	 * Cooldowns are saved as remaining ticks, clamped at zero, so load can add them to the current
	 * f_19797_.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("ImuWeapon", weaponIndex());
		tag.m_128405_("ImuMorningStarCooldown", Math.max(0, nextMorningStarTick - f_19797_));
		tag.m_128405_("ImuWrathCooldown", Math.max(0, nextWrathTick - f_19797_));
		tag.m_128405_("ImuLastSpecial", lastSpecial);
		tag.m_128405_("ImuSpecialCycle", specialCycle);
		// Remaining special delay, capped at 50 ticks.
		tag.m_128405_("ImuSpecialWindow", Math.max(0, Math.min(50, nextSpecialTick - f_19797_)));
		if (castEquipment) {
			tag.m_128365_("ImuBeforeCastMain", castMain.m_41739_(new CompoundTag()));
			tag.m_128365_("ImuBeforeCastOff", castOff.m_41739_(new CompoundTag()));
			tag.m_128405_("ImuBeforeCastWeapon", castWeapon);
		}
		tag.m_128405_("ImuBirth", f_19804_.m_135370_(BIRTH));
		tag.m_128405_("ImuHaloCooldown", Math.max(0, nextHaloTick - f_19797_));
		tag.m_128405_("ImuShadowCooldown", Math.max(0, nextShadowTick - f_19797_));
		tag.m_128379_("ImuForm", transformed());
		tag.m_128350_("ImuScale", modelScale());
		tag.m_128405_("ImuOmenCooldown", Math.max(0, nextOmenTick - f_19797_));
		tag.m_128405_("ImuNemesisCooldown", Math.max(0, nextNemesisTick - f_19797_));
		tag.m_128405_("ImuGuardCooldown", Math.max(0, nextGuardTick - f_19797_));
		tag.m_128405_("ImuGiantTicks", giantTicks);
		tag.m_128405_("ImuGiantCooldown", Math.max(0, nextGiantTick - f_19797_));
		if (guardEquipment) {
			tag.m_128365_("ImuBeforeGuardMain", guardMain.m_41739_(new CompoundTag()));
			tag.m_128365_("ImuBeforeGuardOff", guardOff.m_41739_(new CompoundTag()));
			tag.m_128405_("ImuBeforeGuardWeapon", guardWeapon);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Without a saved index, the index is worked out from the held item.
		f_19804_.m_135381_(WEAPON, tag.m_128441_("ImuWeapon") ? tag.m_128451_("ImuWeapon") : WorldWeaponPool.index(m_21205_()));
		guardEquipment = false;
		// A saved guard stash puts the pre-guard items back and removes the guard effect, because
		// the running guard is not restored.
		if (tag.m_128441_("ImuBeforeGuardMain")) {
			m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(tag.m_128469_("ImuBeforeGuardMain")));
			m_8061_(EquipmentSlot.OFFHAND, ItemStack.m_41712_(tag.m_128469_("ImuBeforeGuardOff")));
			f_19804_.m_135381_(WEAPON, tag.m_128451_("ImuBeforeGuardWeapon"));
			m_21195_(MinePieceCombat.effect("guard"));
		}
		nextSpecialTick = f_19797_ + (tag.m_128441_("ImuSpecialWindow") ? tag.m_128451_("ImuSpecialWindow") : 30);
		castEquipment = false;
		morningBall = null;
		wrathVictims.clear();
		// A saved cast stash puts the pre-cast items back. Actions are not resumed, so morningBall
		// and the victim set are emptied.
		if (tag.m_128441_("ImuBeforeCastMain")) {
			m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(tag.m_128469_("ImuBeforeCastMain")));
			m_8061_(EquipmentSlot.OFFHAND, ItemStack.m_41712_(tag.m_128469_("ImuBeforeCastOff")));
			f_19804_.m_135381_(WEAPON, tag.m_128451_("ImuBeforeCastWeapon"));
		}
		nextMorningStarTick = f_19797_ + (tag.m_128441_("ImuMorningStarCooldown")
				? tag.m_128451_("ImuMorningStarCooldown") : 160);
		nextWrathTick = f_19797_ + (tag.m_128441_("ImuWrathCooldown") ? tag.m_128451_("ImuWrathCooldown") : 120);
		lastSpecial = tag.m_128451_("ImuLastSpecial");
		specialCycle = tag.m_128451_("ImuSpecialCycle");
		if (tag.m_128441_("ImuBirth"))
			f_19804_.m_135381_(BIRTH, tag.m_128451_("ImuBirth"));
		// Actions, clips and animation always restart idle after load.
		f_19804_.m_135381_(ACTION, 0);
		f_19804_.m_135381_(COMBAT_CLIP, "");
		f_19804_.m_135381_(ANIMATION, "undefined");
		animationprocedure = "empty";
		effectsReady = false;
		nextDrawTick = f_19797_ + 240;
		nextHaloTick = f_19797_ + (tag.m_128441_("ImuHaloCooldown") ? tag.m_128451_("ImuHaloCooldown") : 160);
		nextShadowTick = f_19797_ + (tag.m_128441_("ImuShadowCooldown") ? tag.m_128451_("ImuShadowCooldown") : 200);
		// The scale is applied before giantTicks is computed, because that line reads
		// modelScale().
		setModelScale(tag.m_128441_("ImuScale") ? tag.m_128457_("ImuScale") : 1f);
		nextOmenTick = f_19797_ + (tag.m_128441_("ImuOmenCooldown") ? tag.m_128451_("ImuOmenCooldown") : 140);
		nextNemesisTick = f_19797_ + (tag.m_128441_("ImuNemesisCooldown") ? tag.m_128451_("ImuNemesisCooldown") : 60);
		nextGuardTick = f_19797_ + (tag.m_128441_("ImuGuardCooldown") ? tag.m_128451_("ImuGuardCooldown") : 70);
		// Any scale above 1 gets its saved countdown clamped to 1..200, so a giant always ends by
		// countdown. 0 ticks at a large scale would otherwise never shrink; at scale 1 the
		// countdown is 0.
		giantTicks = modelScale() > 1f ? Mth.m_14045_(tag.m_128441_("ImuGiantTicks") ? tag.m_128451_("ImuGiantTicks") : MAX_GIANT_TICKS, 1, MAX_GIANT_TICKS) : 0;
		nextGiantTick = f_19797_ + Mth.m_14045_(tag.m_128451_("ImuGiantCooldown"), 0, GIANT_COOLDOWN);
		// Form is restored from the flag, or from low health alone.
		if (tag.m_128471_("ImuForm") || m_21223_() <= m_21233_() * 0.35f)
			transform();
		// Maximum health is raised to 666 if it loaded lower, and the body is then healed to 666.
		if (m_21051_(Attributes.f_22276_).m_22115_() < 666.0) {
			m_21051_(Attributes.f_22276_).m_22100_(666.0);
			m_21153_(666f);
		}
	}

	/**
	 * Gives 60 ticks without fall damage and drops the fall distance built up so far.
	 */
	public void protectLanding() {
		fallGrace = 60;
		f_19789_ = 0f;
	}

	/** No fall damage while riding or casting Nemesis, or during the landing grace. */
	@Override
	public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
		return !(m_20202_() instanceof NemesisEntity) && !nemesis()
				&& fallGrace <= 0 && super.m_142535_(distance, damageMultiplier, source);
	}

	@Override
	protected float m_6431_(Pose pose, EntityDimensions dimensions) {
		// Eye height grows with size: 3.1 at scale 1, 6.2 at scale 2.
		return 3.1f * modelScale();
	}

	@Override public boolean m_6785_(double distance) { return false; }
	@Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12323_; }
	@Override protected SoundEvent m_5592_() { return SoundEvents.f_12322_; }

	@Override public AABB m_6921_() {
		// Render bounds reach 7 × scale sideways, or 11 × scale during Wrath, from 0.2 × scale
		// below to 10 × scale above; at scale 2 that is 14 sideways.
		double scale = modelScale(), r = (swordOfWrath() ? 11 : 7) * scale;
		return new AABB(m_20185_() - r, m_20186_() - 0.2 * scale, m_20189_() - r, m_20185_() + r, m_20186_() + 10 * scale, m_20189_() + r);
	}

	@Override public boolean m_6783_(double distance) {
		// The threshold is 128 blocks, or 512 for giants, times m_20150_, and it is squared to
		// match the squared distance.
		double r = (giant() ? 512 : 128) * m_20150_();
		return distance < r * r;
	}

	/**
	 * NetworkHooks builds the spawn packet so the custom type spawns on clients.
	 */
	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

	private boolean isLastSpecial(final int[] actions, Integer index) {
		return (actions[(index).intValue()] == lastSpecial);
	}

	public boolean startGigantification() {
		return NemesisSequence.start(this);
	}

	public boolean startNemesis() {
		return NemesisSequence.start(this);
	}

	@Override
	public boolean m_7327_(Entity entity) {
		// When ImuVsLoki prefers abilities, no melee is attempted; otherwise rawMelee33 applies
		// all its gates.
		if (ImuVsLoki.preferAbilities(this))
			return false;
		return rawMelee33(entity);
	}

}
