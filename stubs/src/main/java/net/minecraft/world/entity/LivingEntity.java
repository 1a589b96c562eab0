// Stand-in for Minecraft: net.minecraft.world.entity.LivingEntity (health, attributes, effects, equipment, hurt and death with Forge's living events, ai step and travel).
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.*;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health, absorption, lastHurt, speed;
    protected boolean f_20890_;
    public float f_20883_, f_20884_, f_20885_, f_20886_, f_20900_, f_20901_, f_20902_, f_20920_, f_20921_;
    public int f_20916_, f_20917_, f_20919_, f_20913_;
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    protected Player f_20888_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type != null && DefaultAttributes.m_22301_(type) ? DefaultAttributes.m_22297_(type) : m_21183_().m_22265_();
        this.attributes = new AttributeMap(supplier);
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, ItemStack.f_41583_);
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_)
            .m_22266_(ForgeMod.SWIM_SPEED.get()).m_22266_(ForgeMod.NAMETAG_DISTANCE.get()).m_22266_(ForgeMod.ENTITY_GRAVITY.get()).m_22266_(ForgeMod.STEP_HEIGHT_ADDITION.get()); // Forge's patch
    }

    @Override protected void m_8097_() {}

    // health
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0, Math.min(value, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_5634_(float amount) {
        amount = net.minecraftforge.event.ForgeEventFactory.onLivingHeal(this, amount);
        if (amount > 0 && m_21223_() > 0) m_21153_(m_21223_() + amount);
    }
    public float m_6103_() { return absorption; }
    public void m_7911_(float value) { absorption = Math.max(0, value); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    // attributes
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    // effects
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        if (!m_7301_(instance)) return false;
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        if (old == null) { activeEffects.put(instance.m_19544_(), instance); instance.m_19544_().m_6385_(this, attributes, instance.m_19564_()); return true; }
        if (old.m_19558_(instance)) { old.m_19544_().m_6386_(this, attributes, old.m_19564_()); old.m_19544_().m_6385_(this, attributes, old.m_19564_()); return true; }
        return false;
    }
    /**
     * Only a DENY result refuses here; with a DEFAULT result the game also refuses regeneration
     * and poison for undead mobs.
     */
    public boolean m_7301_(MobEffectInstance instance) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() != net.minecraftforge.eventbus.api.Event.Result.DENY;
    }
    public boolean m_21195_(MobEffect effect) {
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effect.m_6386_(this, attributes, removed.m_19564_());
        return true;
    }
    /** An effect's tick that adds or removes effects ends this tick's pass over them (the game's does the same). */
    protected void m_21217_() {
        Iterator<MobEffect> it = activeEffects.keySet().iterator();
        try {
            while (it.hasNext()) {
                MobEffect effect = it.next();
                MobEffectInstance instance = activeEffects.get(effect);
                if (!instance.m_19552_(this, () -> {})) {
                    if (!MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance))) { it.remove(); effect.m_6386_(this, attributes, instance.m_19564_()); }
                }
            }
        } catch (java.util.ConcurrentModificationException e) { }
    }

    // equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    public Iterable<ItemStack> m_6168_() { return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /** Tells watching clients the held item broke; the stand-in has no clients. */
    public void m_21190_(InteractionHand hand) {}
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /**
     * Restarts only when no swing runs or the time is negative, and ignores the update flag; the
     * game also restarts once half the swing duration has passed, and first lets the held item's
     * onEntitySwing cancel the swing.
     */
    public void m_21011_(InteractionHand hand, boolean update) { if (!f_20911_ || f_20913_ < 0) { f_20913_ = -1; f_20911_ = true; f_20912_ = hand; } }
    public float m_21324_(float partial) { float d = f_20921_ - f_20920_; if (d < 0) d++; return f_20920_ + d * partial; }
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
        useItem = stack; useItemRemaining = start.getDuration(); useHand = hand;
    }
    /** Counts the use down; at the end the item finishes (eating, drinking) and its result goes to the hand. */
    private void updateUsingItem() {
        if (!m_6117_()) return;
        if (m_21120_(useHand) != useItem) { m_5810_(); return; }
        LivingEntityUseItemEvent.Tick tick = new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining);
        useItemRemaining = MinecraftForge.EVENT_BUS.post(tick) ? -1 : tick.getDuration();
        if (useItemRemaining < 0) { m_5810_(); return; }
        if (--useItemRemaining == 0 && !m_9236_().f_46443_) {
            ItemStack before = useItem.m_41777_();
            ItemStack result = useItem.m_41671_(m_9236_(), this);
            LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, before, 0, result);
            MinecraftForge.EVENT_BUS.post(finish);
            InteractionHand hand = useHand;
            m_5810_();
            m_21008_(hand, finish.getResultStack());
        }
    }
    /** Any held use counts as a guard: the stand-in's items have no use animations. */
    public boolean m_21254_() { return m_6117_(); }
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; }
    /** The use button let go early: Forge's LivingEntityUseItemEvent.Stop, then the item's releaseUsing (a bow shoots) unless canceled. */
    public void m_21253_() {
        if (m_6117_() && !net.minecraftforge.event.ForgeEventFactory.onUseItemStop(this, useItem, useItemRemaining)) useItem.m_41674_(m_9236_(), this, useItemRemaining);
        m_5810_();
    }

    // combat memory
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = f_19797_; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public void m_21335_(Entity mob) { lastHurtMob = mob instanceof LivingEntity l ? l : null; lastHurtMobTimestamp = f_19797_; }
    /**
     * Peaceful difficulty is not checked here; the game refuses any player target on peaceful.
     */
    public boolean m_6779_(LivingEntity target) { return !(target instanceof Player p && (p.m_5833_() || p.m_7500_())) && target.m_6084_(); }
    public boolean m_6549_(EntityType<?> type) { return true; }
    /**
     * No ray is traced here, so blocks never hide one entity from another; the game clips a ray
     * from eye to eye through the blocks between them.
     */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_() && m_20280_(other) < 128 * 128; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    // hurt and death
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (!ForgeHooks.onLivingAttack(this, source, amount)) return false;
        if (m_6673_(source) || m_9236_() != null && m_9236_().f_46443_ || m_21224_()) return false;
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt); lastHurt = amount; fresh = false;
        } else {
            lastHurt = amount; f_19802_ = 20; m_6475_(source, amount); f_20917_ = 10; f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker instanceof Player player) f_20888_ = player;
        if (attacker instanceof LivingEntity living) living.m_21335_(this);
        Entity direct = source.m_7640_();
        if (fresh && direct != null && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_)) {
            double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
            m_147240_(0.4, dx, dz);
        }
        // Dies at once; the game first lets a held totem of undying cancel the death.
        if (m_21224_()) m_6667_(source);
        return true;
    }
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        amount = ForgeHooks.onLivingHurt(this, source, amount);
        if (amount <= 0) return;
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        // Only resistance lowers the damage here; the game first applies armor and toughness, then
        // resistance and protection enchantments.
        if (resistance != null && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        float absorbed = Math.min(amount, absorption);
        m_7911_(absorption - absorbed);
        amount -= absorbed;
        amount = ForgeHooks.onLivingDamage(this, source, amount);
        if (amount != 0) m_21153_(m_21223_() - amount);
    }
    public void m_147240_(double strength, double dx, double dz) {
        // Forge's LivingKnockBackEvent is not posted here; in the game it can cancel the knockback
        // or change its strength and direction.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        double len = Math.sqrt(dx * dx + dz * dz);
        if (strength <= 0 || len < 1.0E-4) return;
        f_19812_ = true;
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ / 2 - dx / len * strength, m_20096_() ? Math.min(0.4, m.f_82480_ / 2 + strength) : m.f_82480_, m.f_82481_ / 2 - dz / len * strength);
    }
    public void m_6667_(DamageSource source) {
        if (ForgeHooks.onLivingDeath(this, source)) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity living) living.m_21335_(this);
        if (m_9236_() != null && !m_9236_().f_46443_) m_6668_(source);
        m_20124_(Pose.DYING);
    }
    /** Drops what the entity carries (the stand-in has no loot tables), through Forge's LivingDropsEvent. */
    protected void m_6668_(DamageSource source) {
        List<net.minecraft.world.entity.item.ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : equipmentDrops()) if (!stack.m_41619_()) drops.add(new net.minecraft.world.entity.item.ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack.m_41777_()));
        // Looting is passed as 0, and the recent-hit flag is true once any player has ever struck;
        // the game computes looting from the killer, counts only a recent player hit, and also
        // drops experience.
        if (!ForgeHooks.onLivingDrops(this, source, drops, 0, f_20888_ != null)) for (net.minecraft.world.entity.item.ItemEntity item : drops) m_9236_().m_7967_(item);
    }
    protected List<ItemStack> equipmentDrops() { return List.of(); }
    protected void m_6153_() { if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED); }
    @Override public void m_6074_() { m_6469_(m_269291_().m_269264_(), Float.MAX_VALUE); }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        float[] fall = ForgeHooks.onLivingFall(this, distance, multiplier);
        if (fall == null) return false;
        // The game also subtracts jump boost's amplifier plus one from the distance; here a
        // 10-block fall at multiplier 1 always deals ceil(7 × 1) = 7.
        int damage = (int) Math.ceil((fall[0] - 3.0F) * fall[1]);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    // tick
    @Override public void m_8119_() {
        if (!ForgeHooks.onLivingTick(this)) return;
        super.m_8119_();
        equipmentChanges();
        m_8107_();
        turnBodyAndHead();
    }
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    /** The attribute modifiers of what is worn and held follow the equipment, as the game's tick updates them (a held sword's damage). */
    private void equipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot), before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (ItemStack.m_41728_(now, before)) continue;
            before.m_41638_(slot).forEach((a, ms) -> { AttributeInstance i = m_21051_(a); if (i != null) ms.forEach(i::m_22130_); });
            now.m_41638_(slot).forEach((a, ms) -> { AttributeInstance i = m_21051_(a); if (i != null) ms.forEach(m -> { if (!i.m_22109_(m)) i.m_22118_(m); }); });
            lastEquipment.put(slot, now.m_41777_());
        }
    }
    /** Keeps body and head turned to the facing; mobs turn them through their look and body controls instead. */
    void turnBodyAndHead() { f_20885_ = m_146908_(); f_20883_ = m_146908_(); }
    @Override public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    @Override public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }
    @Override public void m_6075_() {
        f_20920_ = f_20921_;
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        super.m_6075_();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (m_21224_() && m_9236_() != null) m_6153_();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        m_21217_();
    }
    public void m_8107_() {
        if (m_9236_() != null) updateUsingItem();
        if (f_20911_) { if (++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; } } else f_20913_ = 0;
        f_20921_ = f_20913_ / 6.0F;
        if (m_21224_()) { f_20900_ = f_20902_ = 0; }
        boolean ai = m_9236_() != null && !m_9236_().f_46443_ && effectiveAi();
        if (ai && !m_21224_()) m_6140_();
        if (ai) m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        m_6138_();
        // Speed comes from the velocity here; the game uses the change in position since the last
        // tick.
        f_267362_.m_267566_((float) Math.min(1.0, Math.sqrt(m_20184_().f_82479_ * m_20184_().f_82479_ + m_20184_().f_82481_ * m_20184_().f_82481_) * 4.0F), 0.4F);
    }
    protected void m_6140_() {}
    /** Whether this side moves the entity (a mob without AI stays where it is, as in vanilla). */
    boolean effectiveAi() { return true; }
    protected void m_6138_() {
        if (m_9236_() == null || m_9236_().f_46443_) return;
        for (Entity e : m_9236_().m_6249_(this, m_20191_(), e -> e.m_6094_() && !e.m_20365_(this))) m_7324_(e);
    }
    protected void m_7324_(Entity other) { other.m_7334_(this); }
    public void m_7339_(Entity other) { m_7324_(other); }
    public float m_6113_() { return speed; }
    public void m_7910_(float speed) { this.speed = speed; }
    public void m_21564_(float zza) { f_20902_ = zza; }
    public void m_21567_(float yya) { f_20901_ = yya; }
    public void m_7023_(Vec3 input) {
        // Gravity is fixed at 0.08 here; the game reads Forge's gravity attribute (0.08 by
        // default) instead, so modifiers on that attribute have no effect in this stub.
        double gravity = m_20184_().f_82480_ <= 0 && m_21023_(MobEffects.f_19591_) ? 0.01 : 0.08;
        // 0.546 is 0.6 × 0.91, the default block friction; the game uses the friction of the block
        // underfoot, so ice slides further, and it also moves differently in water, in lava and
        // while gliding.
        float friction = m_20096_() ? 0.546F : 0.91F;
        float moveSpeed = m_20096_() ? m_6113_() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        double len = input.m_82556_();
        if (len >= 1.0E-7) {
            Vec3 in = (len > 1 ? input.m_82541_() : input).m_82490_(moveSpeed);
            double sin = Math.sin(m_146908_() * (Math.PI / 180)), cos = Math.cos(m_146908_() * (Math.PI / 180));
            m_20256_(m_20184_().m_82520_(in.f_82479_ * cos - in.f_82481_ * sin, in.f_82480_, in.f_82481_ * cos + in.f_82479_ * sin));
        }
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 m = m_20184_();
        double dy = m.f_82480_;
        MobEffectInstance levitation = m_21124_(MobEffects.f_19620_);
        if (levitation != null) dy += (0.05 * (levitation.m_19564_() + 1) - dy) * 0.2;
        else if (!m_20068_()) dy -= gravity;
        m_20334_(m.f_82479_ * friction, dy * 0.98, m.f_82481_ * friction);
    }

    // saving
    @Override public CompoundTag m_20240_(CompoundTag tag) {
        // Only Health and effects are saved; the game also stores absorption, hurt and death
        // times, and attribute modifiers.
        tag.m_128350_("Health", health);
        net.minecraft.nbt.ListTag effects = new net.minecraft.nbt.ListTag();
        for (MobEffectInstance e : activeEffects.values()) effects.add(e.m_19555_(new CompoundTag()));
        if (!effects.isEmpty()) tag.m_128365_("ActiveEffects", effects);
        return super.m_20240_(tag);
    }
    @Override public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        if (tag.m_128441_("ActiveEffects")) {
            net.minecraft.nbt.ListTag effects = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < effects.size(); i++) { MobEffectInstance e = MobEffectInstance.m_19560_(effects.m_128728_(i)); if (e != null) activeEffects.put(e.m_19544_(), e); }
        }
    }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
