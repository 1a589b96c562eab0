// Stand-in for Minecraft: net.minecraft.world.entity.Mob (goals, target, navigation and controls run in the server ai step).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.*;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected JumpControl f_21343_;
    private final BodyRotationControl bodyRotationControl;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean noAi, persistenceRequired, aggressive, spawnCancelled;
    private final float[] dropChances = new float[EquipmentSlot.values().length];

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21365_ = new LookControl(this);
        f_21342_ = new MoveControl(this);
        f_21343_ = new JumpControl(this);
        bodyRotationControl = m_7560_();
        f_21344_ = m_6037_(level);
        sensing = new Sensing(this);
        java.util.Arrays.fill(dropChances, 0.085F);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static boolean m_217057_(EntityType<? extends Mob> type, net.minecraft.world.level.LevelAccessor level, MobSpawnType reason, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Any non-air block below passes here; the game asks the block below whether this type may
        // spawn on it, so glass or barriers refuse.
        return reason == MobSpawnType.SPAWNER || !level.m_8055_(pos.m_7495_()).m_60795_();
    }
    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_); }
    protected void m_8099_() {}
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    protected BodyRotationControl m_7560_() { return new BodyRotationControl(this); }

    public PathNavigation m_21573_() { return f_21344_; }
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public JumpControl m_21569_() { return f_21343_; }
    public Sensing m_21574_() { return sensing; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) {
        var event = net.minecraftforge.common.ForgeHooks.onLivingChangeTarget(this, target, net.minecraftforge.event.entity.living.LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!event.isCanceled()) this.target = event.getNewTarget();
    }
    public boolean m_6549_(EntityType<?> type) { return true; }
    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21530_() { persistenceRequired = true; }
    public void setPersistenceRequired() { m_21530_(); }
    public boolean isSpawnCancelled() { return spawnCancelled; }
    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    public boolean m_5912_() { return aggressive; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; }
    public boolean m_6785_(double distanceSqr) { return true; }
    private net.minecraft.core.BlockPos restrictCenter;
    private float restrictRadius = -1.0F;
    public boolean m_21444_(net.minecraft.core.BlockPos pos) { return restrictRadius == -1.0F || restrictCenter.m_123331_(pos) < (double) (restrictRadius * restrictRadius); }
    public void m_21446_(net.minecraft.core.BlockPos pos, int radius) { restrictCenter = pos; restrictRadius = radius; }
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) { return data; }
    protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource source) { return null; }
    protected net.minecraft.sounds.SoundEvent m_5592_() { return null; }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6084_() ? m_6071_(player, hand) : InteractionResult.PASS; }

    public void m_21391_(Entity target, float maxYRot, float maxXRot) {
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
        double dy = (target instanceof LivingEntity l ? l.m_20188_() : (target.m_20191_().f_82289_ + target.m_20191_().f_82292_) / 2.0) - m_20188_();
        double h = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.atan2(dz, dx) * (180F / Math.PI)) - 90.0F, pitch = (float) -(Math.atan2(dy, h) * (180F / Math.PI));
        m_146926_(rotlerp(m_146909_(), pitch, maxXRot));
        m_146922_(rotlerp(m_146908_(), yaw, maxYRot));
    }
    private static float rotlerp(float from, float to, float max) { float d = ((to - from) % 360 + 540) % 360 - 180; return from + Math.max(-max, Math.min(max, d)); }

    public boolean m_7327_(Entity target) {
        // Only the attack damage attribute counts here; the game adds the weapon's enchantment
        // damage and knockback, applies fire aspect, and slows the attacker after a hit.
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) {
            double knockback = m_21204_().m_22171_(Attributes.f_22282_) ? m_21133_(Attributes.f_22282_) : 0;
            if (knockback > 0 && target instanceof LivingEntity living)
                living.m_147240_(knockback * 0.5, Math.sin(m_146908_() * (Math.PI / 180)), -Math.cos(m_146908_() * (Math.PI / 180)));
            m_21335_(target);
        }
        return hurt;
    }

    @Override public void m_8119_() { if (m_9236_() != null && !m_9236_().f_46443_) m_21456_(); super.m_8119_(); }
    /** The despawn check: a mob no one keeps goes in peaceful when it should, or when every player is far away. */
    public void m_21456_() {
        // The game tests peaceful before persistence, so even a kept mob goes there; it also posts
        // Forge's despawn event and randomly removes long-idle mobs beyond 32 blocks.
        if (persistenceRequired || m_213877_()) return;
        if (m_9236_().m_46791_() == net.minecraft.world.Difficulty.PEACEFUL && m_8028_()) { m_146870_(); return; }
        Player nearest = m_9236_().m_45930_(this, -1.0);
        if (nearest != null && m_20280_(nearest) > 128.0 * 128.0 && m_6785_(m_20280_(nearest))) m_146870_();
    }
    protected boolean m_8028_() { return false; }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { super.m_8061_(slot, stack); }
    @Override protected void m_6140_() {
        sensing.m_26789_();
        // Both selectors run a full pass every tick here; the game does that only every other tick
        // and otherwise just ticks the running goals.
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
        bodyRotationControl.m_8121_();
    }
    protected void m_8024_() {}
    @Override protected java.util.List<ItemStack> equipmentDrops() {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        // Any death may drop gear here; below chance 1, the game drops a slot only after a recent
        // player hit and damages that gear at random.
        for (EquipmentSlot slot : EquipmentSlot.values()) { float chance = dropChances[slot.ordinal()]; if (chance > 1.0F || m_217043_().m_188501_() < chance) out.add(m_6844_(slot)); }
        return out;
    }
    @Override void turnBodyAndHead() {}
    @Override boolean effectiveAi() { return !noAi; }

    @Override public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
        return super.m_20240_(tag);
    }
    @Override public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
