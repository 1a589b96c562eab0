/*
 * Runs a boss mob whose behaviour is chosen by a Profile. Combat state lives in synced entity data
 * (form flags, a numbered action with its start time, and a combat clip with its start time) and
 * in private cooldown deadlines compared against f_19797_. Each m_8107_ pass can be taken over by
 * PlayerDragonCombat, CombatUpgrade, ExpansionCombat or MinePieceBridge. If none takes it, the
 * pass either plays the running numbered action on a fixed tick schedule or picks a new one from
 * distance, health and cooldowns. Hitbox parts take the ids after the body's own, movement, block
 * contact and damage intake are specialised for dragon and giant forms, and cooldowns are saved as
 * remaining delays and rebuilt on load.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19821.FlameScale80;
import com.obtevan.demoniclegends.update19831.FishForms90;
import com.obtevan.demoniclegends.update19859.Hybrid119;
import com.obtevan.demoniclegends.update19864.FormPolicy124;
import com.obtevan.demoniclegends.update19880.Bounds152;
import com.obtevan.demoniclegends.update19882.HybridGrip154;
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

public class LegendEntity extends PathfinderMob implements GeoEntity {


    /**
     * Returns an anonymous control that reads action() on every step, so the yaw lock applies only
     * while ACTION holds 20 or 21; any other value uses the inherited rotation step.
     */
    @Override
    protected BodyRotationControl m_7560_() {
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                LegendEntity actor = LegendEntity.this;
                // Actions 20 and 21 lock the body and head to the current yaw.
                if (actor.action() == 20 || actor.action() == 21) {
                    actor.f_20883_ = actor.m_146908_();
                    actor.m_5616_(actor.m_146908_());
                } else {
                    super.m_8121_();
                }
            }
        };
    }

    /**
     * Mirrors MP_CLIP as a plain string: m_7350_ copies the synced clip here whenever it changes,
     * and writes "empty" when the clip is the empty string.
     */
    public String animationprocedure = "empty";
    /**
     * Set only by setDragonForm and on load, and only for the LOKI profile; dragon() also reports
     * true for the NIDHOGG profile whatever this flag holds.
     */
    private static final EntityDataAccessor<Boolean> DRAGON =
            SynchedEntityData.m_135353_(LegendEntity.class,
                    EntityDataSerializers.f_135035_);
    /**
     * Number of the running special action, with 0 meaning none; startAction sets it together with
     * ACTION_START, and m_8107_ puts it back to 0 once the action's last tick is reached.
     */
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.m_135353_(LegendEntity.class,
                    EntityDataSerializers.f_135028_);
    /**
     * Game time, cut to int, at which the current numbered action began; actionTime measures from
     * it.
     */
    private static final EntityDataAccessor<Integer> ACTION_START =
            SynchedEntityData.m_135353_(LegendEntity.class,
                    EntityDataSerializers.f_135028_);
    /**
     * Name of the combat clip now playing, or empty when none; triggerAnim sets it, and m_8107_
     * clears it once combatAnimating() turns false.
     */
    private static final EntityDataAccessor<String> MP_CLIP =
            SynchedEntityData.m_135353_(LegendEntity.class,
                    EntityDataSerializers.f_135030_);
    /**
     * Game time at which MP_CLIP was last set; combatTime measures from it.
     */
    private static final EntityDataAccessor<Integer> MP_START =
            SynchedEntityData.m_135353_(LegendEntity.class,
                    EntityDataSerializers.f_135028_);
    /**
     * Fixed at construction; most branches below switch on it, and several checks allow for it
     * being null.
     */
    private final Profile profile;
    /**
     * Only meaningful for MARS: yokai() ignores it for other profiles, and setYokai refuses to
     * change it.
     */
    private static final EntityDataAccessor<Boolean> YOKAI = SynchedEntityData.m_135353_(
            LegendEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Entity id of the owner while this mob acts as an avatar; the default -1 from m_8097_ means
     * no owner, since avatar() tests for 0 or more.
     */
    private static final EntityDataAccessor<Integer> AVATAR_OWNER = SynchedEntityData.m_135353_(
            LegendEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Hitbox parts built by LegendHitboxes in the constructor; m_20234_ gives them the ids that
     * follow this entity's own id.
     */
    private LegendPart[] hitParts;
    /**
     * Per-entity state used by LegendHitboxes and reached through hitboxState().
     */
    private final LegendHitboxes.State hitboxState = new LegendHitboxes.State();
    /**
     * Counts the moves that took the collision-free path in m_6478_.
     */
    private int freeFlightMoves;
    /**
     * Entity type tag read by protectedImuType; the ROCKS profile never targets or harms types
     * that carry it.
     */
    private static final TagKey<EntityType<?>> ROCKS_ALLIES =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("demoniclegends",
                    "rocks_allies"));
    /**
     * Entity type ids that ROCKS and the demonic giants treat as allies in protectedAllyType.
     */
    private static final Set<ResourceLocation> IMU_TYPES = Set.of(
            new ResourceLocation("demoniclegends", "imuko"),
            new ResourceLocation("neronaimu", "imu"),
            new ResourceLocation("minepiece", "imu"));
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set by m_7327_ when a giant starts a melee clip: the target, its health at that moment, and
     * a flag that m_8107_ consumes to decide on a delayed contact hit.
     */
    private LivingEntity contactTarget;
    private float contactHealth;
    private boolean pendingContact;
    /**
     * Body yaw captured by startAction; slam, shotgun and beam actions pin rotation to it, and
     * summonShotgun rotates the portal offset by it.
     */
    private float specialYaw;
    private boolean initialized;
    /**
     * Makes action 2 launch its blast only once.
     */
    private boolean blastFired;
    /**
     * How many hammer impacts of the current slam have landed, so action 3 strikes once and action
     * 4 strikes twice.
     */
    private int slamHits;
    /**
     * combatTicks grows on each pass with a living target and returns to 0 without one; above 200
     * it lets LOKI transform even at high health.
     */
    private int combatTicks;
    private int idleTicks;
    /**
     * Time spent in LOKI's dragon form and the length drawn for it, 200 to 500; m_8107_ reverts
     * the form once the first reaches the second.
     */
    private int dragonTicks;
    private int dragonDurationTicks;
    /**
     * Cooldown deadlines compared with f_19797_; each action sets its own deadline when it starts,
     * and saving stores them as remaining delays.
     */
    private int nextBlast = 100;
    private int nextSpecial = 140;
    private int nextTransformation;
    private int nextConversion;
    private int nextShotgun = 80;
    /**
     * Makes action 7 spawn its portal only once.
     */
    private boolean shotgunSummoned;
    private int nextBeam = 120;
    private boolean beamFired;
    /**
     * Tracks the opening volley after LOKI becomes a dragon: formVolleyPending stays true until
     * two blasts have left, and volleyAim keeps the last aim point so a blast can still fire after
     * the target is gone.
     */
    private boolean volleyActive;
    private int volleyShots;
    private Vec3 volleyAim;
    /**
     * With lastPartTick, remembers the damage source and game time last accepted by m_6469_.
     */
    private DamageSource lastPartSource;

    /**
     * Giant profiles get 200 for f_21364_ and 6.0 for m_274367_, others 75 and 1.0. The parts
     * exist before m_20234_ is called with this entity's own id, so the override numbers them at
     * once, and m_6210_ then recomputes the size from the profile.
     */
    public LegendEntity(EntityType<? extends PathfinderMob> type, Level level,
                        Profile profile) {
        super(type, level);
        this.profile = profile;
        this.f_21364_ = profile.giant() ? 200 : 75;
        this.m_21530_();
        this.m_274367_(profile.giant() ? 6.0F : 1.0F);
        this.hitParts = LegendHitboxes.create(this);
        this.m_20234_(this.m_19879_());
        this.m_6210_();
    }

    public Profile profile() {
        return profile;
    }

    public boolean dragon() {
        return profile == Profile.NIDHOGG || f_19804_.m_135370_(DRAGON);
    }

    /**
     * Chooses the model in priority order: LOKI hybrid as an avatar, LOKI hybrid outside dragon
     * form, any fish form from FishForms90, then dragon, Mars yokai, and last the profile's own
     * id.
     */
    public String modelId() {
        if (lokiHybrid119() && avatar()) return "loki_hybrid_player153";
        if (lokiHybrid119() && !dragon()) return "loki_hybrid119";
        String fish = FishForms90.model(this);
        if (fish != null) return fish;
        return dragon() ? "nidhogg" : yokai() ? "mars_yokai" : profile.id;
    }

    public boolean yokai() { return profile == Profile.MARS && f_19804_.m_135370_(YOKAI); }

    /**
     * Ignored for every profile but MARS; m_6210_ runs straight after so the 8 by 14 yokai size
     * takes effect here, while m_7350_ does the same wherever the synced change arrives.
     */
    public void setYokai(boolean active) {
        if (profile != Profile.MARS) return;
        f_19804_.m_135381_(YOKAI, active);
        m_6210_();
    }

    public void setAvatarOwner(int id) { f_19804_.m_135381_(AVATAR_OWNER, id); }

    /**
     * Returns null unless the synced id resolves, through FormSupport.resolveId, to a
     * LivingEntity.
     */
    public LivingEntity avatarOwner() {
        Entity entity = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(AVATAR_OWNER));
        return entity instanceof LivingEntity living ? living : null;
    }

    public boolean avatar() { return f_19804_.m_135370_(AVATAR_OWNER) >= 0; }

    public String actionClip() { return CombatUpgrade.clip(this); }

    /**
     * Clears only ACTION; ACTION_START and the combat clip are left as they are.
     */
    public void finishExpansionAction() { f_19804_.m_135381_(ACTION, 0); }

    /**
     * Dragon form reports a fixed 10; otherwise the profile's haki value is used.
     */
    public int hakiLevel() { return dragon() ? 10 : profile.haki; }

    /**
     * Base reach is 65 in dragon form and the profile value otherwise, and FormPolicy124 gets the
     * final say.
     */
    public double reach() {
        return FormPolicy124.reach(dragon() ? 65.0 : profile.reach, this);
    }

    public int action() { return f_19804_.m_135370_(ACTION); }

    /**
     * Converts the game time elapsed since ACTION_START into seconds at 20 per second, with
     * partial adding part of a tick; started at 1000, now 1030 and partial 0.5 gives 30.5 / 20 =
     * 1.525.
     */
    public float actionTime(float partial) {
        return ((int) m_9236_().m_46467_() - f_19804_.m_135370_(ACTION_START) + partial) / 20.0F;
    }

    public String combatClip() { return f_19804_.m_135370_(MP_CLIP); }

    /**
     * Same arithmetic as actionTime, measured from MP_START.
     */
    public float combatTime(float partial) {
        return ((int) m_9236_().m_46467_() - f_19804_.m_135370_(MP_START) + partial) / 20.0F;
    }

    /**
     * True while a clip is set and fewer seconds have passed than MinePieceBridge.duration gives
     * for it; an empty clip never counts as animating.
     */
    public boolean combatAnimating() {
        return !combatClip().isEmpty() && combatTime(0F) < MinePieceBridge.duration(combatClip());
    }

    /**
     * Registers the default of each synced key: no yokai, no avatar owner (-1), human form, action
     * 0 at time 0, an empty clip and no hybrid; FishForms90.define adds its own entries in the
     * same pass.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(YOKAI, false);
        f_19804_.m_135372_(AVATAR_OWNER, -1);
        f_19804_.m_135372_(DRAGON, false);
        f_19804_.m_135372_(ACTION, 0);
        f_19804_.m_135372_(ACTION_START, 0);
        f_19804_.m_135372_(MP_CLIP, "");
        f_19804_.m_135372_(MP_START, 0);
        FishForms90.define(this);
        f_19804_.m_135372_(V119_HYBRID, false);
    }

    /**
     * Builds the attribute set for a profile: f_22276_ from the profile's health, f_22277_ at 256
     * for giants and 48 otherwise, f_22278_ at 1.0 or 0.5, and fixed values for the rest. Three
     * more attributes are looked up by name in the minepiece namespace and set to 0.0. If any of
     * them is not registered, an IllegalStateException is thrown instead of returning a builder
     * without it.
     */
    public static AttributeSupplier.Builder attributes(Profile profile) {
        AttributeSupplier.Builder builder = m_21552_()
                .m_22268_(Attributes.f_22276_, profile.health)
                .m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, profile.giant() ? 256.0 : 48.0)
                .m_22268_(Attributes.f_22278_, profile.giant() ? 1.0 : 0.5)
                .m_22268_(Attributes.f_22284_, 30.0)
                .m_22268_(Attributes.f_22282_, 0.5);
        for (String key : new String[]{"animation_1", "animation_2", "form"}) {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(
                    new ResourceLocation("minepiece", key));
            if (attribute == null) throw new IllegalStateException(
                    "MinePiece v14 animation attribute missing: " + key);
            builder.m_22268_(attribute, 0.0);
        }
        return builder;
    }

    /**
     * Starts from a 30.45 by 40.83 box in dragon form, 8 by 14 as yokai, or the inherited size,
     * then passes it through GiantMovement, NidhoggPhysics, FlameScale80, FormPolicy124 and
     * Bounds152 in that order, each taking the previous result.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return Bounds152.dimensions(this,
                FormPolicy124.dimensions(this,
                FlameScale80.dimensions(this, NidhoggPhysics.dimensions(this, GiantMovement.dimensions(
                this, dragon() ? EntityDimensions.m_20395_(30.45F, 40.83F)
                : yokai() ? EntityDimensions.m_20395_(8F, 14F) : super.m_6972_(pose))))));
    }

    /**
     * Reports multipart only when parts exist; hitParts stays null until the constructor assigns
     * it after the superclass constructor.
     */
    @Override
    public boolean isMultipartEntity() { return hitParts != null && hitParts.length > 0; }

    @Override
    public LegendPart[] getParts() { return hitParts; }

    LegendHitboxes.State hitboxState() { return hitboxState; }

    /**
     * Gives part i the id this entity's id plus i plus 1, so with id 500 and three parts they get
     * 501, 502 and 503; the null check covers calls made before the parts exist.
     */
    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        if (hitParts != null)
            for (int i = 0; i < hitParts.length; i++) hitParts[i].m_20234_(id + i + 1);
    }

    /**
     * Giants that are not demonic giants return false; every other case, including a null profile,
     * keeps the inherited result.
     */
    @Override
    public boolean m_6087_() { return profile != null && profile.giant()
            && !profile.demonicGiant() ? false : super.m_6087_(); }

    /**
     * Parts are updated after the inherited step, so LegendHitboxes.update sees this tick's state.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (hitParts != null) LegendHitboxes.update(this, hitParts);
    }

    int freeFlightMoves() { return freeFlightMoves; }

    /**
     * The fast path only takes a MoverType.SELF move with a squared length of at most 64, so at
     * most 8 blocks, and only while f_19794_ is not already set and f_19865_ has a squared length
     * below 1e-7.
     */
    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
        // A flying dragon moves through fully loaded, empty air without block collision checks.
        if (profile != null && dragon() && m_20068_() && !f_19794_
                && type == MoverType.SELF && movement.m_82556_() <= 64.0
                && f_19865_.m_82556_() < 0.0000001) {
            // Grows the box along the move and pads it by 1e-6; the normal move runs instead
            // unless that box passes the world border check, lies in loaded air-only sections and
            // m_183134_ returns no shapes for it.
            AABB box = m_20191_().m_82369_(movement).m_82400_(0.000001);
            if (!m_9236_().m_6857_().m_61935_(box) || !loadedAirSections(box)
                    || !m_9236_().m_183134_(this, box).isEmpty()) {
                super.m_6478_(type, movement);
                return;
            }
            // f_19794_ is raised only for the inherited move and restored in finally, so an
            // exception thrown inside the move cannot leave it set.
            f_19794_ = true;
            try {
                super.m_6478_(type, movement);
            } finally { f_19794_ = false; }
            // The checks above found only air, so the four collision flags are reset and
            // m_6853_(false) is applied after the move.
            f_185931_ = false;
            f_201939_ = false;
            f_19863_ = false;
            f_19862_ = false;
            m_6853_(false);
            freeFlightMoves++;
            return;
        }
        super.m_6478_(type, movement);
    }

    // True when every chunk section touched by the box is loaded and contains only air.
    private boolean loadedAirSections(AABB box) {
        int lowerY = Mth.m_14107_(box.f_82289_);
        int upperY = Mth.m_14107_(box.f_82292_);
        // A box reaching below m_141937_, or to m_151558_ or above, fails, so moves near the
        // vertical limits take the normal path.
        if (lowerY < m_9236_().m_141937_() || upperY >= m_9236_().m_151558_()) return false;
        // Floored block coordinates shifted right by 4 give chunk coordinates; x = -1 maps to
        // chunk -1 and x = 31 to chunk 1.
        for (int chunkX = Mth.m_14107_(box.f_82288_) >> 4;
                chunkX <= Mth.m_14107_(box.f_82291_) >> 4; chunkX++) {
            for (int chunkZ = Mth.m_14107_(box.f_82290_) >> 4;
                    chunkZ <= Mth.m_14107_(box.f_82293_) >> 4; chunkZ++) {
                // With false as the last argument the chunk is only looked up, never loaded, and a
                // null result rejects the box.
                ChunkAccess chunk = m_9236_().m_6522_(chunkX, chunkZ, ChunkStatus.f_62326_, false);
                if (chunk == null) return false;
                // Each Y section index is shifted back by 4 to a block Y for m_151564_; one
                // section holding anything but air rejects the box.
                for (int section = lowerY >> 4; section <= upperY >> 4; section++)
                    if (!chunk.m_183278_(chunk.m_151564_(section << 4)).m_188008_()) return false;
            }
        }
        return true;
    }

    @Override
    protected void m_20101_() {
        // Giants scan only non-empty sections of loaded chunks when checking block contacts.
        if (profile != null && profile.giant()) {
            AABB box = m_20191_();
            // Each face is pulled in by 1e-7 before taking block positions, so a face lying
            // exactly on a block boundary does not bring in the neighbouring block.
            BlockPos min = BlockPos.m_274561_(box.f_82288_ + 1.0E-7D, box.f_82289_ + 1.0E-7D,
                    box.f_82290_ + 1.0E-7D);
            BlockPos max = BlockPos.m_274561_(box.f_82291_ - 1.0E-7D, box.f_82292_ - 1.0E-7D,
                    box.f_82293_ - 1.0E-7D);
            // When any chunk in the range is not loaded, the whole check is skipped for this call
            // rather than done in part.
            if (!m_9236_().m_46832_(min, max)) return;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // The Y range is clamped to the build limits so every section lookup stays in range.
            int lowerY = Math.max(min.m_123342_(), m_9236_().m_141937_());
            int upperY = Math.min(max.m_123342_(), m_9236_().m_151558_() - 1);
            for (int chunkX = min.m_123341_() >> 4; chunkX <= max.m_123341_() >> 4; chunkX++)
                for (int chunkZ = min.m_123343_() >> 4; chunkZ <= max.m_123343_() >> 4; chunkZ++) {
                    ChunkAccess chunk = m_9236_().m_6522_(chunkX, chunkZ,
                            ChunkStatus.f_62326_, false);
                    // Chunks missing at the required status are skipped one by one, unlike the air
                    // test in m_6478_, which rejects outright.
                    if (chunk == null) continue;
                    for (int section = lowerY >> 4; section <= upperY >> 4; section++) {
                        LevelChunkSection sectionData = chunk.m_183278_(
                                chunk.m_151564_(section << 4));
                        // Air-only sections are skipped whole; inside a section only the overlap
                        // between the box and that 16 by 16 by 16 cube is walked.
                        if (sectionData.m_188008_()) continue;
                        for (int x = Math.max(min.m_123341_(), chunkX << 4);
                                x <= Math.min(max.m_123341_(), (chunkX << 4) + 15); x++)
                            for (int y = Math.max(lowerY, section << 4);
                                    y <= Math.min(upperY, (section << 4) + 15); y++)
                                for (int z = Math.max(min.m_123343_(), chunkZ << 4);
                                        z <= Math.min(max.m_123343_(), (chunkZ << 4) + 15); z++) {
                                    // Coordinates are masked with 15 to index inside the section.
                                    BlockState state = sectionData.m_62982_(x & 15, y & 15, z & 15);
                                    if (state.m_60795_()) continue;
                                    pos.m_122178_(x, y, z);
                                    // Any throwable from the block handlers is wrapped in a crash
                                    // report that records the block state and position, then
                                    // rethrown as ReportedException.
                                    try {
                                        state.m_60682_(m_9236_(), pos, this);
                                        m_6763_(state);
                                    } catch (Throwable throwable) {
                                        CrashReport report = CrashReport.m_127521_(throwable,
                                                "Colliding entity with block");
                                        CrashReportCategory category = report.m_127514_(
                                                "Block being collided with");
                                        CrashReportCategory.m_178950_(category, m_9236_(), pos,
                                                state);
                                        throw new ReportedException(report);
                                    }
                                }
                    }
                }
            return;
        }
        super.m_20101_();
    }

    /**
     * Changes to V119_HYBRID, DRAGON or YOKAI refresh the size because m_6972_ and the policies it
     * calls read those flags; MP_CLIP changes are copied into animationprocedure.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        if (key == V119_HYBRID) m_6210_();
        super.m_7350_(key);
        if (DRAGON.equals(key) || YOKAI.equals(key)) m_6210_();
        if (MP_CLIP.equals(key))
            animationprocedure = f_19804_.m_135370_(MP_CLIP).isEmpty() ? "empty"
                    : f_19804_.m_135370_(MP_CLIP);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.35D, true) {
            // Giants start chasing whenever the target is alive, and LOKI in human form also needs
            // MinePieceBridge.giantCanPursue to agree; non-giants use the inherited check.
            public boolean m_8036_() {
                return profile != null && profile.giant()
                        ? m_5448_() != null && m_5448_().m_6084_()
                                && (profile != Profile.LOKI || dragon()
                                || MinePieceBridge.giantCanPursue(LegendEntity.this))
                        : super.m_8036_();
            }

            public boolean m_8045_() {
                return profile != null && profile.giant()
                        ? m_5448_() != null && m_5448_().m_6084_()
                        : super.m_8045_();
            }

            // Giants skip the inherited start, so no path is set up for them.
            public void m_8056_() {
                if (profile == null || !profile.giant()) super.m_8056_();
            }

            // For giants the goal stops navigation and strikes directly, but only outside actions,
            // dragon form and expansion profiles, and only when f_19797_ is a multiple of 10. LOKI
            // measures with MinePieceBridge.giantDistance against reach minus half its width;
            // others compare squared distance with reach squared, which is 400 for a reach of 20.
            public void m_8037_() {
                if (profile == null || !profile.giant()) { super.m_8037_(); return; }
                LivingEntity target = m_5448_();
                if (target == null) return;
                m_21573_().m_26573_();
                if (action() != 0 || dragon() || profile.expansion()) return;
                if ((profile == Profile.LOKI
                        ? MinePieceBridge.giantDistance(LegendEntity.this)
                            <= reach() - m_20205_() * 0.5
                        : LegendEntity.this.m_20280_(target)
                            <= reach() * reach()) && f_19797_ % 10 == 0)
                    LegendEntity.this.m_7327_(target);
            }

            // The attack range is reach squared; a reach of 6 gives 36.
            @Override protected double m_6639_(LivingEntity target) {
                return Math.pow(reach(), 2.0);
            }

            // Strikes once the m_25565_ cooldown has run out and the target is inside that squared
            // range, and restarts the cooldown before calling m_7327_.
            @Override protected void m_6739_(LivingEntity target, double distanceToTarget) {
                if (distanceToTarget <= m_6639_(target) && m_25565_() <= 0) {
                    m_25563_();
                    m_7327_(target);
                }
            }
        });
        // Giants never start a random stroll.
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.65) {
            @Override
            public boolean m_8036_() {
                return profile != null && !profile.giant() && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<LivingEntity>(
                this, LivingEntity.class, 5, true, false,
                e -> isFactionEnemy(e)) {
            // Looks for a new target only when there is no living one, and only for ROCKS, LOKI,
            // IMUKO and demonic giants; other profiles never start this goal.
            @Override
            public boolean m_8036_() {
                return (m_5448_() == null || !m_5448_().m_6084_())
                        && profile != null && (profile == Profile.ROCKS
                        || profile == Profile.LOKI || profile == Profile.IMUKO
                        || profile.demonicGiant()) && super.m_8036_();
            }
        });
    }

    /**
     * Registers no animation controllers.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public double getTick(Object object) { return f_19797_; }

    /**
     * Works only on the server and never while a numbered action runs. A null, "cancel" or "empty"
     * name clears the clip, RAGNIR swaps unknown clips and any punch_, sword_ or kick_ clip for
     * ice_pounce, and unknown clips are dropped. Re-triggering the clip already playing is
     * ignored, so its start time is kept. Each accepted clip bumps counters in persistent data,
     * and LOKI in human form also counts its melee clips.
     */
    public void triggerAnim(String controller, String animation) {
        if (m_9236_().f_46443_ || action() != 0) return;
        if (animation == null || animation.equals("cancel") || animation.equals("empty")) {
            f_19804_.m_135381_(MP_CLIP, ""); return; }
        if (profile == Profile.RAGNIR && (!MinePieceBridge.hasClip(animation)
                || animation.startsWith("punch_") || animation.startsWith("sword_")
                || animation.startsWith("kick_"))) animation = "ice_pounce";
        if (!MinePieceBridge.hasClip(animation)) return;
        if (animation.equals(combatClip()) && combatAnimating()) return;
        f_19804_.m_135381_(MP_CLIP, animation);
        f_19804_.m_135381_(MP_START, (int) m_9236_().m_46467_());
        if (profile == Profile.LOKI && !dragon() && (animation.startsWith("sword_")
                || animation.startsWith("punch_") || animation.startsWith("kick_")
                || animation.equals("ragnaraku2")))
            getPersistentData().m_128405_("MinePieceGiantMeleeAnimations", getPersistentData()
                    .m_128451_("MinePieceGiantMeleeAnimations") + 1);
        getPersistentData().m_128405_("MinePieceAnimationTriggers",
                getPersistentData().m_128451_("MinePieceAnimationTriggers") + 1);
        getPersistentData().m_128359_("LastMinePieceAnimation", animation);
    }

    /**
     * Clears the clip only on the server, and only when the name is null or matches the clip now
     * playing, so stopping a clip that has already been replaced does nothing.
     */
    public void stopTriggeredAnimation(String controller, String animation) {
        if (m_9236_().f_46443_ || animation != null && !animation.equals(combatClip())) return;
        f_19804_.m_135381_(MP_CLIP, "");
    }

    public void setAnimation(String procedure) { triggerAnim("procedure", procedure); }

    /**
     * Runs once per entity; initialized is saved and reloaded, so a reloaded mob is not equipped
     * again. It sets faction flags in persistent data and picks the main-hand weapon by profile.
     * Demonic giants look up big_sword for DORRY and big_axe otherwise, and get nothing if that
     * item is not registered. m_21409_ sets 0.0 for the main hand whatever the profile.
     */
    public void initializeEquipment() {
        if (initialized) return;
        initialized = true;
        if (profile == Profile.CERBERUS || profile == Profile.MARS) getPersistentData()
                .m_128379_("Marine", true);
        if (profile == Profile.RAGNIR) getPersistentData().m_128379_("Pirate", true);
        if (profile == Profile.LOKI) m_8061_(EquipmentSlot.MAINHAND,
                weapon(DemonicLegends.HAMMER.get(), 36.0));
        else if (profile == Profile.IMUKO)
            m_8061_(EquipmentSlot.MAINHAND, weapon(DemonicLegends.TRIDENT.get(), 2.2));
        else if (profile.demonicGiant()) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(
                    "minepiece", profile == Profile.DORRY ? "big_sword" : "big_axe"));
            if (item != null) m_8061_(EquipmentSlot.MAINHAND, weapon(item, profile.reach));
        } else if (profile == Profile.ROCKS) m_8061_(EquipmentSlot.MAINHAND, AceSword.stack());
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Stores the reach as a "Range" double in the stack's tag.
     */
    private ItemStack weapon(net.minecraft.world.item.Item item, double reach) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128347_("Range", reach);
        return stack;
    }

    /**
     * Refuses on the client, during an action, while MinePieceBridge.busy, and against dead,
     * non-living or protected targets. Dragons and expansion profiles hand the strike to
     * ExpansionCombat. Otherwise the mob turns toward the target and starts a clip through
     * MinePieceBridge.attack; for a giant, a started attack records the target and its health so
     * m_8107_ can add contact damage later.
     */
    @Override
    public boolean m_7327_(Entity entity) {
        if (m_9236_().f_46443_ || action() != 0 || MinePieceBridge.busy(this)
                || !(entity instanceof LivingEntity target) || !target.m_6084_()
                || isProtectedAlly(target)) return false;
        if (dragon() || profile.expansion())
            return ExpansionCombat.melee(this, target);
        m_6710_(target); face(target);
        float healthBefore = target.m_21223_();
        boolean started = MinePieceBridge.attack(this);
        if (started && profile.giant()) {
            contactTarget = target; contactHealth = healthBefore; pendingContact = true;
        }
        return started;
    }

    /**
     * Aims from three quarters of GiantBody.visualHeight for giants, or from m_20192_ otherwise,
     * toward the centre of the target's box. Yaw is atan2(dz, dx) in degrees minus 90, so a target
     * straight along +z gives 90 - 90 = 0. Giants pass that yaw through Mth.m_14148_ from the
     * current body yaw with a step of 12. Pitch is the negated elevation angle, so a target above
     * gives a negative value.
     */
    void face(LivingEntity target) {
        Vec3 delta = target.m_20191_().m_82399_().m_82546_(m_20182_().m_82520_(0,
                profile.giant() ? GiantBody.visualHeight(this) * 0.75 : m_20192_(), 0));
        float yaw = (float) (Math.atan2(delta.f_82481_, delta.f_82479_) * 180 / Math.PI) - 90;
        yaw = profile.giant() ? Mth.m_14148_(f_20883_, yaw, 12.0F) : yaw;
        m_146922_(yaw); f_20883_ = yaw; m_5616_(yaw);
        m_146926_((float) (-Math.atan2(delta.f_82480_, Math.sqrt(delta.f_82479_ * delta.f_82479_
                + delta.f_82481_ * delta.f_82481_)) * 180 / Math.PI));
    }

    /**
     * Every numbered action starts here: it tells LokiHaki, cancels a pending giant contact,
     * captures the body yaw, records the action and its start time, clears the clip, stops
     * navigation and calls m_6858_(false). The number passed must be non-zero, since m_8107_ reads
     * 0 as no action.
     */
    public void startAction(int action) {
        LokiHaki.started(this, action);
        pendingContact = false;
        specialYaw = f_20883_;
        f_19804_.m_135381_(ACTION, action);
        f_19804_.m_135381_(ACTION_START, (int) m_9236_().m_46467_());
        f_19804_.m_135381_(MP_CLIP, "");
        m_21573_().m_26573_();
        m_6858_(false);
    }

    /**
     * Applies the yaw captured by startAction to the entity, body and head.
     */
    void holdActionFacing() { m_146922_(specialYaw); f_20883_ = specialYaw;
        m_5616_(specialYaw); }

    /**
     * Allowed only for IMUKO on the server with m_21525_ false, no action, not busy and past its
     * cooldown, and ConversionPentagram.beginNearby must also succeed; success runs action 5 and
     * pushes the next attempt 3600 ticks out.
     */
    public boolean startGiantConversion() {
        if (m_9236_().f_46443_ || profile != Profile.IMUKO || m_21525_()
                || action() != 0 || MinePieceBridge.busy(this)
                || f_19797_ < nextConversion) return false;
        if (!ConversionPentagram.beginNearby(this)) return false;
        startAction(5); nextConversion = f_19797_ + 3600;
        m_5496_(SoundEvents.f_11868_, 4.0F, 0.5F);
        getPersistentData().m_128405_("GiantConversionCasts",
                getPersistentData().m_128451_("GiantConversionCasts") + 1);
        return true;
    }

    /**
     * Needs IMUKO with m_21525_ false, no action, the cooldown passed, a living non-allied target
     * within 160 blocks (squared 25600) and the trident in the main hand.
     */
    public boolean startShotgunSummon() {
        LivingEntity target = m_5448_();
        if (!m_9236_().f_46443_ && profile == Profile.IMUKO && !m_21525_()
                && action() == 0 && f_19797_ >= nextShotgun
                && target != null && target.m_6084_() && !m_7307_(target)
                && m_20280_(target) <= 160.0 * 160.0
                && m_21205_().m_150930_(DemonicLegends.TRIDENT.get())
                && !MinePieceBridge.busy(this)) { beginShotgunSummon(); return true; }
        return false;
    }

    /**
     * Faces the target before startAction so specialYaw stores that heading, then starts action 7
     * with a 480-tick cooldown; the portal itself appears at tick 18 of the action.
     */
    private void beginShotgunSummon() {
        MinePieceBridge.clearAction(this); face(m_5448_()); shotgunSummoned = false;
        startAction(7); nextShotgun = f_19797_ + 480;
        m_5496_(SoundEvents.f_11868_, 5.0F, 0.5F);
        getPersistentData().m_128405_("PentagramShotgunCasts",
                getPersistentData().m_128451_("PentagramShotgunCasts") + 1);
    }

    /**
     * PORTAL_CENTER is an offset in the mob's own frame, turned by 180 minus specialYaw degrees
     * about the vertical axis so it follows the heading captured at the start. Nothing spawns if
     * the target is gone or allied, or if the chunk at the centre is not loaded.
     */
    private void summonShotgun() {
        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_() || m_7307_(target)) return;
        Vec3 center = m_20182_().m_82549_(ShotgunPentagram.PORTAL_CENTER.m_82524_(
                (float) Math.toRadians(180F - specialYaw)));
        if (!m_9236_().m_46805_(BlockPos.m_274446_(center))) return;
        ShotgunPentagram portal = DemonicLegends.SHOTGUN_PORTAL.get().m_20615_(m_9236_());
        portal.initialize(this, target, center);
        m_9236_().m_7967_(portal);
    }

    /**
     * Hybrid119 decides first: 1 means it took the request, any other non-zero value refuses it,
     * and 0 falls through. After that only LOKI on the server, with no action and an actual change
     * of form, transforms, and any clip, pending contact and motion are cleared before
     * setDragonForm.
     */
    public boolean startTransformation(boolean dragon) {
        int hybridAction = Hybrid119.beforeNpcStart(this, dragon);
        if (hybridAction == 1) return true;
        if (hybridAction != 0) return false;
        if (m_9236_().f_46443_ || profile != Profile.LOKI || action() != 0 || dragon == dragon())
            return false;
        MinePieceBridge.clearAction(this);
        f_19804_.m_135381_(MP_CLIP, ""); pendingContact = false;
        m_20256_(Vec3.f_82478_);
        setDragonForm(dragon);
        m_5496_(SoundEvents.f_11894_, 8.0F, 0.6F);
        return true;
    }

    /**
     * Health is set back to the same fraction of m_21233_ it had before the flag changed, capped
     * at m_21233_. Dragon form empties the hand, draws a duration of 200 to 500 ticks, schedules
     * the first blast 10 ticks out and opens a two-shot volley. Human form restores the hammer and
     * gravity, then sets cooldowns of 600 ticks for transforming and 100 for specials. Non-LOKI
     * profiles only notify CombatUpgrade.
     */
    public void setDragonForm(boolean dragonForm) {
        setLokiHybrid119(false);
        if (profile != Profile.LOKI) { CombatUpgrade.formChanged(this, dragonForm); return; }
        float fraction = m_21223_() / m_21233_();
        f_19804_.m_135381_(DRAGON, dragonForm);
        m_21153_(Math.min(m_21233_(), m_21233_() * fraction));
        m_6210_();
        if (dragonForm) {
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            dragonTicks = 0;
            dragonDurationTicks = 200 + f_19796_.m_188503_(301);
            nextBlast = f_19797_ + 10;
            volleyActive = true; volleyShots = 0; volleyAim = null;
        } else {
            m_8061_(EquipmentSlot.MAINHAND, weapon(DemonicLegends.HAMMER.get(), 36.0));
            m_20242_(false); volleyActive = false; volleyShots = 0; volleyAim = null;
            combatTicks = 0; nextTransformation = f_19797_ + 600; nextSpecial = f_19797_ + 100;
        }
        MinePieceBridge.applyBossBuffs(this);
        getPersistentData().m_128405_("FormChanges", getPersistentData().m_128451_("FormChanges") + 1);
        if (hitParts != null) LegendHitboxes.update(this, hitParts);
        CombatUpgrade.formChanged(this, dragonForm);
    }

    /**
     * True only during the dragon's opening volley, until two blasts have been launched;
     * startBlast then uses a 104-tick cooldown instead of 160.
     */
    public boolean formVolleyPending() {
        return profile == Profile.LOKI && dragon() && volleyActive && volleyShots < 2;
    }

    /**
     * Faces the target and starts action 2; m_8107_ launches the blast at tick 60 of the action.
     */
    public boolean startBlast() {
        if (m_9236_().f_46443_ || !dragon() || action() != 0 || MinePieceBridge.busy(this)) return false;
        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_()) return false;
        if (target != null && target.m_6084_()) face(target);
        blastFired = false; startAction(2); nextBlast = f_19797_ + (formVolleyPending() ? 104 : 160); return true;
    }

    public boolean startHammerSlam() { return startHammerSlam(false); }

    /**
     * A double swing runs action 4, which strikes twice; a single swing runs action 3.
     */
    public boolean startHammerSlam(boolean doubleSwing) {
        if (m_9236_().f_46443_ || profile != Profile.LOKI || dragon() || action() != 0
                || MinePieceBridge.busy(this)) return false;
        if (m_5448_() != null) face(m_5448_()); beginHammerSlam(doubleSwing); return true;
    }

    /**
     * Faces the target before startAction so specialYaw holds that heading, resets the hit count
     * and sets a 180-tick special cooldown.
     */
    private void beginHammerSlam(boolean doubleSwing) {
        MinePieceBridge.clearAction(this);
        if (m_5448_() != null) face(m_5448_()); slamHits = 0;
        startAction(doubleSwing ? 4 : 3);
        nextSpecial = f_19797_ + 180;
    }

    /**
     * Needs the LokiHaki beam to be ready, LOKI in human form, no action, not busy, and a living
     * non-allied target accepted by canAimRagnir; nextBeam is checked by the m_8107_ callers, not
     * here.
     */
    public boolean startRagnirBeam() {
        if (!LokiHaki.beamReady(this)) return false;
        LivingEntity target = m_5448_();
        if (!m_9236_().f_46443_ && profile == Profile.LOKI && !dragon() && action() == 0
                && !MinePieceBridge.busy(this) && target != null && target.m_6084_()
                && !m_7307_(target) && canAimRagnir(target)) { beginRagnirBeam(); return true; }
        return false;
    }

    /**
     * Checks beamReady again because m_8107_ also calls this directly, then starts action 6 with a
     * 360-tick beam cooldown.
     */
    private void beginRagnirBeam() {
        if (!LokiHaki.beamReady(this)) return;
        MinePieceBridge.clearAction(this);
        face(m_5448_()); beamFired = false; startAction(6);
        nextBeam = f_19797_ + 360;
        m_5496_(SoundEvents.f_12521_, 8.0F, 0.5F);
    }

    // The beam needs the target within 160 blocks, both ends loaded and a clear line of sight.
    private boolean canAimRagnir(LivingEntity target) {
        // Uses the same locator and clip time as fireRagnirBeam, so the aim test matches the point
        // the beam will leave from.
        Vec3 origin = rigPoint("loki", "ragnir_lightning_beam", 3.0F, "hammer_head");
        Vec3 chest = target.m_20191_().m_82399_();
        // The ray uses block collider shapes and ignores fluids; any block hit between the two
        // points fails the test.
        return origin.m_82557_(chest) <= 160.0D * 160.0D
                && m_9236_().m_46832_(BlockPos.m_274446_(origin), BlockPos.m_274446_(chest))
                && m_9236_().m_45547_(new ClipContext(origin, chest, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Aims at the centre of the target's box at the moment of firing, not where it stood when the
     * action began.
     */
    private void fireRagnirBeam() {
        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_() || m_7307_(target)) return;
        Vec3 origin = rigPoint("loki", "ragnir_lightning_beam", 3.0F, "hammer_head");
        RagnirBeam beam = DemonicLegends.RAGNIR_BEAM.get().m_20615_(m_9236_());
        beam.initialize(this, origin, target.m_20191_().m_82399_());
        m_9236_().m_7967_(beam);
        getPersistentData().m_128405_("RagnirBeamsFired",
                getPersistentData().m_128451_("RagnirBeamsFired") + 1);
        m_5496_(SoundEvents.f_12090_, 12.0F, 0.7F);
    }

    /**
     * Leads the target by eight times its current motion; with motion (0.5, 0, 0) the aim sits 4
     * blocks ahead along x. If the target is gone the previous volleyAim is reused, and with none
     * the blast is skipped. The projectile leaves the mouth locator with speed 3.2 along the
     * normalised aim direction.
     */
    private void launchBlast() {
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_())
            volleyAim = target.m_20191_().m_82399_().m_82549_(target.m_20184_().m_82490_(8.0));
        if (volleyAim == null) return;
        Vec3 mouth = rigPoint("nidhogg", "nidhogg_charged_blast", 3.0F, "mouth");
        Vec3 aim = volleyAim;
        NidhoggBlast blast = DemonicLegends.BLAST.get().m_20615_(m_9236_());
        blast.m_5602_(this);
        blast.m_146884_(mouth);
        blast.m_20256_(aim.m_82546_(mouth).m_82541_().m_82490_(3.2));
        m_9236_().m_7967_(blast);
        if (volleyActive) volleyShots++;
        m_5496_(SoundEvents.f_11896_, 8.0F, 0.5F);
        getPersistentData().m_128405_("NidhoggBlastsFired", getPersistentData().m_128451_("NidhoggBlastsFired") + 1);
    }

    /**
     * Reads a locator from the named model and clip at a time in seconds through
     * HybridGrip154.point, turns it by 180 minus the body yaw about the vertical axis, adds the
     * entity position and lets NidhoggScaling adjust the world point.
     */
    public Vec3 rigPoint(String model, String clip, float time, String locator) {
        Vector3f local = HybridGrip154.point(SpecialRig.get(model), clip, time, locator, this);
        return NidhoggScaling.point(this, m_20182_().m_82549_(new Vec3(local.x, local.y, local.z)
                .m_82524_((float) Math.toRadians(180F - f_20883_))));
    }

    /**
     * Takes the hammer head's horizontal position at the impact time of the clip (2.2 s for a
     * single swing, 1.6 s and 2.8 s for the two strikes of a double swing) and a height 1 above
     * m_20186_.
     */
    public Vec3 hammerImpactPosition(boolean doubleSwing, int strike) {
        Vec3 anchor = rigPoint("loki", doubleSwing ? "hammer_double_slam" : "hammer_ground_slam",
                doubleSwing ? strike == 0 ? 1.6F : 2.8F : 2.2F, "hammer_head");
        return new Vec3(anchor.f_82479_, m_20186_() + 1.0, anchor.f_82481_);
    }

    /**
     * Off a ServerLevel only the slam counter moves. On the server, each living non-allied entity
     * within 32 blocks takes base times (1 - distance / 32), so with base 40 a target 8 blocks
     * away takes 30, and double swings use three quarters of the configured base. An explosion,
     * six bolts 60 degrees apart at 8 to 18 blocks, particles and a sound follow. The server
     * counter rises only on strike 0, so a double swing counts once.
     */
    private void hammerImpact(boolean doubleSwing, int strike) {
        Vec3 impact = hammerImpactPosition(doubleSwing, strike);
        if (!(m_9236_() instanceof ServerLevel server)) {
            getPersistentData().m_128405_("HammerSlams", getPersistentData().m_128451_("HammerSlams") + 1);
            return;
        }
        double radius = 32.0;
        double base = LegendsConfig.HAMMER_DAMAGE.get() * (doubleSwing ? 0.75 : 1.0);
        for (LivingEntity target : server.m_6443_(LivingEntity.class, new AABB(impact, impact).m_82400_(radius),
                candidate -> candidate != this && candidate.m_6084_() && !m_7307_(candidate))) {
            double distance = target.m_20191_().m_82399_().m_82554_(impact);
            if (distance < radius) target.m_6469_(m_269291_().m_269333_(this), (float) (base * (1.0 - distance / radius)));
        }
        TerrainRules.explode(server, this, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                LegendsConfig.HAMMER_POWER.get().floatValue(),
                LegendsConfig.BLAST_BLOCKS.get() ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3, d = 8 + f_19796_.m_188500_() * 10;
            LightningBolt bolt = EntityType.f_20465_.m_20615_(server);
            bolt.m_6027_(impact.f_82479_ + Math.cos(a) * d, impact.f_82480_, impact.f_82481_ + Math.sin(a) * d);
            bolt.m_20874_(true);
            TerrainRules.addEntity(server, bolt);
        }
        CosmeticParticles.send(server, ParticleTypes.f_123812_, impact.f_82479_, impact.f_82480_ + 2, impact.f_82481_, 12, 12, 3, 12, 0.1);
        CosmeticParticles.send(server, ParticleTypes.f_175830_, impact.f_82479_, impact.f_82480_ + 3, impact.f_82481_, 240, 20, 5, 20, 0.6);
        server.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                SoundEvents.f_12090_, SoundSource.HOSTILE, 12.0F, 0.65F);
        getPersistentData().m_128405_("HammerLightningBolts",
                getPersistentData().m_128451_("HammerLightningBolts") + 6);
        if (strike == 0)
            getPersistentData().m_128405_("HammerSlams", getPersistentData().m_128451_("HammerSlams") + 1);
    }

    @Override
    public void m_8107_() {
        // PlayerDragonCombat can take over the whole step, before even the inherited logic runs.
        if (PlayerDragonCombat.tick(this)) return;
        // IMUKO tries its conversion every 10 ticks ahead of the inherited step;
        // startGiantConversion applies its own cooldown and conditions.
        if (!m_9236_().f_46443_ && m_6084_() && profile == Profile.IMUKO && !m_21525_()
                && f_19797_ % 10 == 0) startGiantConversion();
        super.m_8107_();
        // CombatUpgrade and the VoidCerberus subclass can each end the step after the inherited
        // logic has run.
        if (CombatUpgrade.tick(this)) return;
        if (this instanceof VoidCerberus cerberus) { cerberus.nativeTick(); return; }
        if (m_9236_().f_46443_ || !m_6084_()) return;
        // A NIDHOGG avatar follows its owner first and stops here if FruitAbility.follow removed
        // it.
        if (avatar() && profile == Profile.NIDHOGG) {
            FruitAbility.follow(this);
            if (m_213877_()) return; }
        // Equipment and boss buffs are applied on every server step; initializeEquipment returns
        // at once after its first run.
        initializeEquipment();
        MinePieceBridge.applyBossBuffs(this);
        // Delivers the delayed giant contact once the clip has run 0.20 seconds (4 ticks), while
        // the target is still the current one and MinePieceBridge.canContact agrees; the flag is
        // cleared before the inner checks, so each attack tries contact at most once.
        if (pendingContact && action() == 0 && combatAnimating() && combatTime(0) >= 0.20F
                && contactTarget != null && contactTarget == m_5448_()
                && MinePieceBridge.canContact(this, contactTarget)) {
            pendingContact = false;
            // Contact applies only if the target's health has not fallen below its value at the
            // swing, it is still in reach by the same measures the melee goal uses, and it is in
            // line of sight.
            if (contactTarget != null && contactTarget.m_6084_()
                    && contactTarget.m_21223_() >= contactHealth
                    && (profile == Profile.LOKI
                    ? MinePieceBridge.giantDistance(this) <= reach() - m_20205_() * 0.5
                    : m_20280_(contactTarget) <= reach() * reach())
                    && m_21574_().m_148306_(contactTarget))
                MinePieceBridge.giantContact(this, contactTarget);
        }
        // A finished clip is cleared so combatClip() only names one still playing.
        if (!combatAnimating() && !combatClip().isEmpty()) f_19804_.m_135381_(MP_CLIP, "");
        // LOKI's dragon form ends once dragonTicks reaches the drawn duration, and any action,
        // clip, pending contact and motion are cancelled before reverting.
        if (profile == Profile.LOKI && dragon() && ++dragonTicks >= dragonDurationTicks) {
            MinePieceBridge.clearAction(this); f_19804_.m_135381_(ACTION, 0);
            f_19804_.m_135381_(MP_CLIP, ""); pendingContact = false;
            m_20256_(Vec3.f_82478_); setDragonForm(false);
            return;
        }
        // With m_21525_ set and no avatar owner, the mob only keeps facing its target.
        if (m_21525_() && !avatar()) { m_6858_(false);
            if (m_5448_() != null && m_5448_().m_6084_()) face(m_5448_()); return; }
        if (ExpansionCombat.tick(this)) return;
        // While a numbered action runs, this block plays its timeline and returns, so no new
        // decision is made until ACTION is back to 0.
        if (action() != 0) {
            // Slam and shotgun actions keep the yaw captured at their start.
            if (action() == 3 || action() == 4 || action() == 7) {
                m_146922_(specialYaw); f_20883_ = specialYaw; m_5616_(specialYaw); }
            m_21573_().m_26573_();
            // The blast action hovers with gravity off and no motion; every other action keeps
            // only vertical motion, so the mob cannot drift sideways.
            if (action() == 2) { m_20242_(true); m_20256_(Vec3.f_82478_); }
            else m_20256_(m_20184_().m_82542_(0, 1, 0));
            // Converts actionTime back to whole ticks; 1.5 seconds gives tick 30.
            int tick = Math.round(actionTime(0) * 20);
            if (action() == 2) {
                if (!blastFired && m_5448_() != null) face(m_5448_());
                // Charge particles appear at the mouth every 4 ticks during the first 60,
                // following the clip's animation time.
                if (m_9236_() instanceof ServerLevel server && tick < 60 && tick % 4 == 0) {
                    Vec3 mouth = rigPoint("nidhogg", "nidhogg_charged_blast", tick / 20.0F, "mouth");
                    CosmeticParticles.send(server, ParticleTypes.f_123789_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 30, 4.0, 4.0, 4.0, 0.15);
                }
                // The blast launches once at tick 60 and the action ends at tick 84.
                if (!blastFired && tick >= 60) { blastFired = true; launchBlast(); }
                if (tick >= 84) f_19804_.m_135381_(ACTION, 0);
            } else if (action() == 6) {
                if (!beamFired && m_5448_() != null && m_5448_().m_6084_()) face(m_5448_());
                // Particles spread with the square of charge progress: 0.35 at tick 0, 0.35 +
                // 11.65 * 0.25 = 3.26 at tick 30, and about 10.14 at tick 55, the last tick that
                // emits.
                if (m_9236_() instanceof ServerLevel server && tick < 60 && tick % 5 == 0) {
                    Vec3 muzzle = rigPoint("loki", "ragnir_lightning_beam", tick / 20.0F,
                            "hammer_head");
                    double radius = 0.35 + 11.65 * Math.pow(tick / 60.0, 2.0);
                    CosmeticParticles.send(server, ParticleTypes.f_175830_, muzzle.f_82479_,
                            muzzle.f_82480_, muzzle.f_82481_, 20, radius, radius, radius, 0.25);
                }
                // After firing at tick 60 the yaw is captured again and held, so the beam's
                // heading stays fixed until the action ends at tick 90.
                if (!beamFired && tick >= 60) { beamFired = true; fireRagnirBeam();
                    specialYaw = f_20883_; }
                if (beamFired) { m_146922_(specialYaw); f_20883_ = specialYaw;
                    m_5616_(specialYaw); }
                if (tick >= 90) f_19804_.m_135381_(ACTION, 0);
            } else if (action() == 7) {
                // Action 7 spawns its portal at tick 18 and lasts 120 ticks.
                if (!shotgunSummoned && tick >= 18) { shotgunSummoned = true; summonShotgun(); }
                if (tick >= 120) f_19804_.m_135381_(ACTION, 0);
            } else if (action() == 3) {
                // A single slam strikes at tick 44 and ends at tick 80.
                if (slamHits == 0 && tick >= 44) { hammerImpact(false, 0); slamHits++; }
                if (tick >= 80) f_19804_.m_135381_(ACTION, 0);
            } else if (action() == 5) {
                // Action 5 has no timed events here and ends at tick 120.
                if (tick >= 120) f_19804_.m_135381_(ACTION, 0);
            } else if (action() == 4) {
                // A double slam strikes at ticks 32 and 56 and ends at tick 88.
                if (slamHits == 0 && tick >= 32) { hammerImpact(true, 0); slamHits++; }
                if (slamHits == 1 && tick >= 56) { hammerImpact(true, 1); slamHits++; }
                if (tick >= 88) f_19804_.m_135381_(ACTION, 0);
            }
            return;
        }
        // Faction profiles without a living target search every 10 ticks inside a box grown by
        // their f_22277_ value and take the nearest visible enemy by squared distance; m_6710_
        // still filters out protected allies.
        if ((profile == Profile.ROCKS || profile == Profile.LOKI || profile == Profile.IMUKO
                || profile.demonicGiant())
                && (m_5448_() == null || !m_5448_().m_6084_()) && f_19797_ % 10 == 0)
            m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(m_21133_(Attributes.f_22277_)),
                    e -> isFactionEnemy(e) && m_21574_().m_148306_(e))
                    .stream().min(Comparator.comparingDouble(this::m_20280_)).ifPresent(this::m_6710_);
        if (profile == Profile.IMUKO) {
            LivingEntity target = m_5448_();
            // recovered is true when the skill effect is absent and the saved skill value is 0,
            // which lets the shotgun start even while a clip is still playing.
            boolean recovered = !m_21023_(MinePieceBridge.effect("skill"))
                    && getPersistentData().m_128459_("skill") == 0;
            if (target != null && target.m_6084_() && !m_7307_(target) && f_19797_ >= nextShotgun
                    && (!combatAnimating() || recovered) && !m_21023_(MinePieceBridge.effect("stun"))
                    && m_20280_(target) < 160.0 * 160.0
                    && m_21574_().m_148306_(target)
                    && m_21205_().m_150930_(DemonicLegends.TRIDENT.get())) {
                beginShotgunSummon(); return; }
        }
        // Human-form LOKI decides in priority order: transform if AUTO_TRANSFORM is on and health
        // is below 60% or combat has run over 200 ticks, then the beam, then a hammer slam within
        // reach; otherwise MinePieceBridge.giantTick runs normal fighting.
        if (profile == Profile.LOKI && !dragon()) {
            LivingEntity target = m_5448_();
            boolean recovered = !m_21023_(MinePieceBridge.effect("skill"))
                    && getPersistentData().m_128459_("skill") == 0;
            boolean ready = (!combatAnimating() || recovered)
                    && !m_21023_(MinePieceBridge.effect("stun"));
            if (target != null && target.m_6084_() && ready
                    && Boolean.TRUE.equals(LegendsConfig.AUTO_TRANSFORM.get())
                    && f_19797_ >= nextTransformation && (m_21223_() < m_21233_() * 0.60F
                    || combatTicks > 200)) { startTransformation(true); return; }
            // The beam here needs the target beyond melee reach (squared distance above reach
            // squared) and within 160 blocks.
            if (target != null && target.m_6084_() && !m_7307_(target) && ready
                    && f_19797_ >= nextBeam && m_20280_(target) > reach() * reach()
                    && m_20280_(target) < 160.0 * 160.0
                    && canAimRagnir(target)) { beginRagnirBeam(); return; }
            if (target != null && target.m_6084_() && ready
                    && f_19797_ >= nextSpecial
                    && MinePieceBridge.giantDistance(this) < reach() - m_20205_() * 0.5) {
                // The parity of the saved HammerSlams count alternates the swings: after an even
                // count (0, 2, ...) a single swing, after an odd count a double.
                beginHammerSlam((getPersistentData().m_128451_("HammerSlams") & 1) == 1);
                return; }
            MinePieceBridge.giantTick(this);
            // A saved skill value of 1060 cancels the current clip and switches to the beam when
            // it is ready.
            if (getPersistentData().m_128459_("skill") == 1060 && m_5448_() != null) {
                MinePieceBridge.clearAction(this); f_19804_.m_135381_(MP_CLIP, "");
                if (f_19797_ >= nextBeam && canAimRagnir(m_5448_())) { beginRagnirBeam(); return; }
            }
        }
        else MinePieceBridge.activeTick(this);
        // With a living target the mob resets idle time, counts combat time, faces the target, and
        // m_6858_ is true while it is outside reach and not busy.
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) {
            idleTicks = 0; combatTicks++; face(target);
            m_6858_(m_20280_(target) > reach() * reach() && !MinePieceBridge.busy(this));
            if (dragon()) {
                // Dragons fire a blast when the cooldown has passed and the target is visible;
                // otherwise they keep flying.
                if (f_19797_ >= nextBlast && !MinePieceBridge.busy(this)
                        && m_21574_().m_148306_(target)) { startBlast(); return; }
                if (m_20280_(target) > reach() * reach()) {
                    // Steer toward a point 18 blocks above the target.
                    Vec3 seek = target.m_20182_().m_82520_(0, 18, 0)
                            .m_82546_(m_20182_()).m_82541_().m_82490_(1.3);
                    m_20242_(true);
                    // Each step keeps 90% of the old motion and adds a tenth of a vector of length
                    // 1.3 toward the seek point, so speed settles near 0.13 / (1 - 0.9) = 1.3.
                    m_20256_(m_20184_().m_82490_(0.9).m_82549_(seek.m_82490_(0.1))); m_21573_().m_26573_();
                } else {
                    m_20242_(true);
                    // Within reach it hovers and loses 20% of its motion each step.
                    m_20256_(m_20184_().m_82490_(0.8)); }
            } else if (profile == Profile.LOKI) {
                moveGiantToward(target);
                // Here the beam needs more than twice the reach, since the squared distance must
                // exceed four times reach squared; with reach 20 that is beyond 40 blocks.
                if (f_19797_ >= nextBeam && m_20280_(target) > reach() * reach() * 4
                        && m_20280_(target) < 160.0 * 160.0 && startRagnirBeam()) return;
                if (Boolean.TRUE.equals(LegendsConfig.AUTO_TRANSFORM.get())
                        && f_19797_ >= nextTransformation
                        && (m_21223_() < m_21233_() * 0.60F || combatTicks > 200)
                        && !MinePieceBridge.busy(this)) { startTransformation(true); return; }
                // A slam is tried within 40 blocks (squared 1600).
                if (f_19797_ >= nextSpecial && m_20280_(target) < 1600)
                    { startHammerSlam((getPersistentData().m_128451_("HammerSlams") & 1) == 1); return; }
            } else if (profile.demonicGiant()) moveGiantToward(target);
            else if ((profile == Profile.ROCKS || profile == Profile.IMUKO)
                    && f_19797_ >= nextSpecial && m_20280_(target) < 576
                    && !MinePieceBridge.busy(this)) {
                MinePieceBridge.rogerTechnique(this);
                nextSpecial = f_19797_ + 220;
            }
            return;
        }
        // Without a target, combat time resets, sprinting stops, and a dragon gets gravity back.
        combatTicks = 0; idleTicks++; m_6858_(false);
        if (dragon()) m_20242_(false);
    }

    private void moveGiantToward(LivingEntity target) { CombatUpgrade.pursue(this, target); }

    /**
     * Null is never protected. A part is swapped for its parent before the type check, so a
     * protected mob's type is recognised through any of its hitbox parts.
     */
    private boolean isProtectedAlly(Entity entity) {
        if (entity == null) return false;
        if (DemonConversion.allied(this, entity) || ExpansionHooks.summonAlly(this, entity)
                || avatarOwner() == entity) return true;
        if (entity instanceof PartEntity<?> part) entity = part.getParent();
        return protectedAllyType(entity.m_6095_());
    }

    /**
     * ROCKS protects tagged types and the Imu ids; demonic giants protect the two demonic siblings
     * and the Imu ids; IMUKO protects only the siblings; any other profile protects no type.
     */
    private boolean protectedAllyType(EntityType<?> type) {
        if (profile == null) return false;
        if (profile == Profile.ROCKS) return protectedImuType(type);
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        boolean demonicSibling = id != null
                && id.m_135827_().equals("demoniclegends")
                && (id.m_135815_().equals("dorry_demonic")
                || id.m_135815_().equals("broggy_demonic"));
        return profile.demonicGiant()
                && (demonicSibling || id != null && IMU_TYPES.contains(id))
                || profile == Profile.IMUKO && demonicSibling;
    }

    private static boolean protectedImuType(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return type.m_204039_(ROCKS_ALLIES)
                || id != null && IMU_TYPES.contains(id);
    }

    /**
     * Protected ally types are excluded before the inherited check.
     */
    @Override
    public boolean m_6549_(EntityType<?> type) {
        return !protectedAllyType(type) && super.m_6549_(type);
    }

    /**
     * Any attempt to target a protected ally leaves the mob with no target instead, whichever code
     * makes the call.
     */
    @Override
    public void m_6710_(LivingEntity target) { super.m_6710_(isProtectedAlly(target) ? null : target); }

    /**
     * Self, dead entities, protected allies, armour stands and players for whom m_7500_ or m_5833_
     * is true are never enemies. ROCKS and demonic giants treat everything else as an enemy, and
     * KAIDO_FLAMING everything but its avatar owner. CERBERUS, MARS and IMUKO hunt rebels, and
     * RAGNIR and LOKI hunt the government side, through MinePieceFactions; all other profiles
     * return false.
     */
    public boolean isFactionEnemy(LivingEntity target) {
        if (target == this || !target.m_6084_() || isProtectedAlly(target)
                || target instanceof ArmorStand
                || target instanceof net.minecraft.world.entity.player.Player p
                && (p.m_7500_() || p.m_5833_())) return false;
        return profile == Profile.ROCKS || profile.demonicGiant()
                || profile == Profile.CERBERUS && MinePieceFactions.rebel(target)
                || profile == Profile.RAGNIR && MinePieceFactions.government(target)
                || profile == Profile.MARS && MinePieceFactions.rebel(target)
                || profile == Profile.KAIDO_FLAMING && target != avatarOwner()
                || profile == Profile.LOKI && MinePieceFactions.government(target)
                || profile == Profile.IMUKO && MinePieceFactions.rebel(target);
    }

    public int dragonDurationTicks() { return dragonDurationTicks; }
    /**
     * Zero outside dragon form, and never negative.
     */
    public int dragonRemainingTicks() { return dragon() ? Math.max(0, dragonDurationTicks - dragonTicks) : 0; }

    /**
     * Self and protected allies are always allied, and ROCKS has no other allies. Other profiles
     * count an entity as provoked if it is the current target, or the last attacker within 200
     * ticks. Unprovoked faction members are allies: RAGNIR sides with rebels, other expansion
     * profiles except KAIDO_FLAMING with the government, LOKI with rebels and IMUKO with the
     * government.
     */
    @Override
    public boolean m_7307_(Entity other) {
        if (other == this || isProtectedAlly(other)) return true;
        if (profile == Profile.ROCKS) return false;
        boolean provoked = other == m_5448_() || other == m_21188_()
                && f_19797_ - m_21213_() <= 200;
        if (!provoked && profile.expansion() && profile != Profile.KAIDO_FLAMING
                && (profile == Profile.RAGNIR ? MinePieceFactions.rebel(other)
                : MinePieceFactions.government(other))) return true;
        if (!provoked && (profile == Profile.LOKI && MinePieceFactions.rebel(other)
                || profile == Profile.IMUKO && MinePieceFactions.government(other))) return true;
        return super.m_7307_(other);
    }

    /**
     * Starts at Long.MIN_VALUE so the first hit can never match a real game time and be taken as a
     * repeat.
     */
    private long lastPartTick = Long.MIN_VALUE;
    public static final EntityDataAccessor<Integer> FISH_PHASE19831 = SynchedEntityData.m_135353_(
            LegendEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Synced flag for the LOKI hybrid form; setDragonForm always clears it, and m_7350_ refreshes
     * the size when it changes.
     */
    private static final EntityDataAccessor<Boolean> V119_HYBRID =
            SynchedEntityData.m_135353_(LegendEntity.class, EntityDataSerializers.f_135035_);

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage this mob deals to itself through a source carrying the DamageTypeTags tag tested
        // here is refused.
        if (source.m_7639_() == this && source.m_269533_(DamageTypeTags.f_268415_)) return false;
        // Several hitbox parts hit by the same source in one tick count only once.
        if (lastPartSource == source && lastPartTick == m_9236_().m_46467_()) return false;
        // The source is compared by identity, so a different source object in the same tick counts
        // as a separate hit.
        lastPartSource = source;
        lastPartTick = m_9236_().m_46467_();
        LivingEntity owner = avatarOwner();
        // With an avatar owner the damage goes to FruitAbility.redirectDamage, and the inherited
        // handler is not called.
        return owner != null ? FruitAbility.redirectDamage(owner, source, amount)
                : super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142535_(float fall, float speed, DamageSource source) {
        // Dragons and giants return false without running the inherited handling.
        return !dragon() && !profile.giant() && super.m_142535_(fall, speed, source);
    }
    protected float m_6431_(Pose pose, EntityDimensions dimension) {
        // Dragon form uses a fixed 35; other forms take 87% of f_20378_, so 14 gives 12.18.
        return dragon() ? 35F : dimension.f_20378_ * 0.87F; }
    @Override
    public boolean m_142391_() {
        // Avatars always return false; others keep the inherited result.
        return !avatar() && super.m_142391_();
    }
    /**
     * Always false, whatever the distance.
     */
    public boolean m_6785_(double distance) { return false; }
    protected SoundEvent m_7975_(DamageSource source) { return dragon() ? SoundEvents.f_11895_ : SoundEvents.f_12323_; }
    protected SoundEvent m_5592_() { return dragon() ? SoundEvents.f_11891_ : SoundEvents.f_12322_; }
    @Override
    public AABB m_6921_() {
        double radius = profile == Profile.KAIDO_FLAMING ? 145.0
                : yokai() ? 30.0
                : profile == Profile.CERBERUS || profile == Profile.RAGNIR ? 18.0
                : dragon() ? 140.0 : profile == Profile.LOKI ? 85.0
                : profile.demonicGiant() ? 35.0 : 7.0;
        return FlameScale80.bounds(this, new AABB(
                m_20185_() - radius, m_20186_() - 2D, m_20189_() - radius,
                m_20185_() + radius,
                m_20186_()
                        + (dragon() ? 95F : profile == Profile.LOKI ? 110F
                        : profile.demonicGiant() ? 38F : profile.height + 8F),
                m_20189_() + radius));
    }
    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override
    public void m_7380_(CompoundTag tag) {
        // Cooldowns are stored as time left relative to f_19797_ and never negative, and m_7378_
        // adds them back to the f_19797_ current at load; a deadline 50 ticks out is saved as 50,
        // one already passed as 0.
        super.m_7380_(tag);
        tag.m_128379_("NidhoggForm", f_19804_.m_135370_(DRAGON)); tag.m_128379_("EquipmentInitialized", initialized);
        tag.m_128405_("DragonTicks", dragonTicks); tag.m_128405_("DragonDurationTicks", dragonDurationTicks);
        tag.m_128405_("LegendsBalanceVersion", 180); tag.m_128379_("MarsYokai", yokai());
        tag.m_128379_("VolleyActive", volleyActive); tag.m_128405_("VolleyShots", volleyShots);
        tag.m_128405_("BlastDelay", Math.max(0, nextBlast - f_19797_));
        tag.m_128405_("TransformationDelay", Math.max(0, nextTransformation - f_19797_));
        tag.m_128405_("RagnirBeamDelay", Math.max(0, nextBeam - f_19797_));
        tag.m_128405_("PentagramShotgunDelay", Math.max(0, nextShotgun - f_19797_));
        if (volleyAim != null) { tag.m_128347_("VolleyAimX", volleyAim.f_82479_);
            tag.m_128347_("VolleyAimY", volleyAim.f_82480_); tag.m_128347_("VolleyAimZ", volleyAim.f_82481_); }
        Hybrid119.save(this, tag);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        // Rebuilds max health from the profile, or from a saved NativeMaxHealth for KAIDO_FLAMING,
        // and keeps the fraction loaded by super: 300 of 600 with a new maximum of 800 becomes
        // 400. A zero maximum counts as full health. Fixed attributes are reapplied, any running
        // action or clip is dropped, and form flags come back only for the profiles that own them.
        super.m_7378_(tag);
        float healthFraction = m_21233_() > 0F ? m_21223_() / m_21233_() : 1F;
        double maxHealth = profile == Profile.KAIDO_FLAMING
                && getPersistentData().m_128441_("NativeMaxHealth")
                ? getPersistentData().m_128459_("NativeMaxHealth") : profile.health;
        m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        m_21153_((float) (maxHealth * healthFraction));
        m_21051_(Attributes.f_22284_).m_22100_(30.0);
        m_21051_(Attributes.f_22281_).m_22100_(1.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.3);
        m_21051_(Attributes.f_22282_).m_22100_(0.5);
        initialized = tag.m_128471_("EquipmentInitialized");
        // Saves written before balance version 110 give ROCKS the AceSword.
        if (profile == Profile.ROCKS && tag.m_128451_("LegendsBalanceVersion") < 110)
            m_8061_(EquipmentSlot.MAINHAND, AceSword.stack());
        f_19804_.m_135381_(YOKAI, tag.m_128471_("MarsYokai") && profile == Profile.MARS);
        f_19804_.m_135381_(DRAGON, tag.m_128471_("NidhoggForm") && profile == Profile.LOKI);
        dragonTicks = tag.m_128451_("DragonTicks");
        f_19804_.m_135381_(ACTION, 0); f_19804_.m_135381_(MP_CLIP, ""); MinePieceBridge.clearAction(this);
        MinePieceBridge.applyBossBuffs(this); m_6210_();
        // Missing delays fall back to 10 for the blast, 120 for the beam, 80 for the shotgun and a
        // freshly drawn dragon duration; present ones are clamped to 0..360 for the beam, 0..480
        // for the shotgun and 200..500 for the duration.
        nextBlast = f_19797_ + (tag.m_128441_("BlastDelay") ? tag.m_128451_("BlastDelay") : 10);
        // nextSpecial is not saved and always restarts 140 ticks out.
        nextSpecial = f_19797_ + 140;
        dragonDurationTicks = tag.m_128441_("DragonDurationTicks")
                ? Mth.m_14045_(tag.m_128451_("DragonDurationTicks"), 200, 500)
                : 200 + f_19796_.m_188503_(301);
        // dragonTicks is clamped only after the duration is known, so a loaded dragon never starts
        // past its duration.
        dragonTicks = Mth.m_14045_(dragonTicks, 0, dragonDurationTicks);
        // volleyActive is worked out from the current form rather than read back, while the shot
        // count is loaded.
        volleyActive = profile == Profile.LOKI && dragon();
        volleyShots = Math.max(0, tag.m_128451_("VolleyShots"));
        nextTransformation = f_19797_ + tag.m_128451_("TransformationDelay");
        volleyAim = tag.m_128441_("VolleyAimX") ? new Vec3(tag.m_128459_("VolleyAimX"),
                tag.m_128459_("VolleyAimY"), tag.m_128459_("VolleyAimZ")) : null;
        nextBeam = f_19797_ + (tag.m_128441_("RagnirBeamDelay")
                ? Mth.m_14045_(tag.m_128451_("RagnirBeamDelay"), 0, 360) : 120);
        nextShotgun = f_19797_ + (tag.m_128441_("PentagramShotgunDelay")
                ? Mth.m_14045_(tag.m_128451_("PentagramShotgunDelay"), 0, 480) : 80);
        Hybrid119.load(this, tag);
    }

    /**
     * True once the transformation cooldown has passed.
     */
    public boolean newera$autoDragonReady1957() { return f_19797_ >= nextTransformation; }

    public boolean lokiHybrid119() { return f_19804_.m_135370_(V119_HYBRID); }
    /**
     * Turning the hybrid on equips the hammer with range 36, turning it off leaves the hand alone,
     * and the size is refreshed in both cases.
     */
    public void setLokiHybrid119(boolean hybrid) {
        f_19804_.m_135381_(V119_HYBRID, hybrid);
        if (hybrid) m_8061_(EquipmentSlot.MAINHAND, weapon(DemonicLegends.HAMMER.get(), 36.0));
        m_6210_();
    }

    /**
     * Returns alwaysRender unchanged unless self is a LegendEntity in the LOKI hybrid state, in
     * which case it returns false.
     */
    public static boolean allowOwnSkin119(boolean alwaysRender,
            LivingEntity self) {
        return alwaysRender && !(self instanceof LegendEntity entity
                && entity.lokiHybrid119());
    }
}
