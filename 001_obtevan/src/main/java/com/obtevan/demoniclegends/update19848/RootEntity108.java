/*
 * Links a caster to a victim with a short-lived root. attach stores both entity ids and the start
 * time in synced data. On the server, each update in a new game tick checks that the link still
 * holds and discards the root if it does not; on pulse ages it hands a drain amount to
 * Forest118.hit. When the root is kept, both sides then place it at its growing tip and lay six
 * Segment parts along a curve from the caster to that tip. Damage to any segment reaches the root,
 * which ignores its owner's allies and repeats of one hit within a tick.
 */
package com.obtevan.demoniclegends.update19848;

import com.obtevan.demoniclegends.update19858.Forest118;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

public final class RootEntity108 extends LivingEntity {

    /**
     * Entity ids of the caster and the victim, held in synced data so both sides can look them up;
     * -1 until attach sets them.
     */
    public static final EntityDataAccessor<Integer> ROOT_OWNER = SynchedEntityData.m_135353_(RootEntity108.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> ROOT_TARGET = SynchedEntityData.m_135353_(RootEntity108.class, EntityDataSerializers.f_135028_);
    /**
     * Game time of attach, cut to an int; age() counts ticks from it.
     */
    public static final EntityDataAccessor<Integer> ROOT_START = SynchedEntityData.m_135353_(RootEntity108.class, EntityDataSerializers.f_135028_);

    private UUID ownerId;
    private UUID targetId;
    /**
     * Victim's maximum health at attach, the base passed to ForestRules108.drain.
     */
    private float maximum;
    /**
     * Game time of the last server update, so a second update in the same game tick skips the
     * checks and the pulse.
     */
    private long tick = Long.MIN_VALUE;
    /**
     * Together with hurtBy and hurtAmount, remembers the last accepted hit so exact repeats in the
     * same tick can be dropped.
     */
    private long lastHurt = Long.MIN_VALUE;
    private Entity hurtBy;
    private int hurtAmount;
    /**
     * Set when loaded from a save; the next server update then discards the root.
     */
    private boolean stale;
    /**
     * Six hit parts; this count sets how finely the curve is split.
     */
    private final Segment[] parts = new Segment[6];

    public RootEntity108(EntityType<? extends RootEntity108> type, Level level) {
        super(type, level);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new Segment(this);
        }
        // No gravity and no physics, so the root keeps the position set each update instead of
        // falling or colliding.
        m_20242_(true);
        f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ROOT_OWNER, -1);
        f_19804_.m_135372_(ROOT_TARGET, -1);
        f_19804_.m_135372_(ROOT_START, 0);
    }

    /**
     * Ticks since attach; a root started at game time 1000 and read at 1030 gives 30.
     */
    public int age() {
        return (int) m_9236_().m_46467_() - f_19804_.m_135370_(ROOT_START);
    }

    public LivingEntity owner() {
        return m_9236_().m_6815_(f_19804_.m_135370_(ROOT_OWNER)) instanceof LivingEntity living ? living : null;
    }

    public LivingEntity target() {
        return m_9236_().m_6815_(f_19804_.m_135370_(ROOT_TARGET)) instanceof LivingEntity living ? living : null;
    }

    /**
     * Must run once after spawning. Without it the ids stay -1, owner() and target() find no
     * entity, and the first server update discards the root. Health is set to 100 and the root is
     * moved to origin().
     */
    public void attach(LivingEntity caster, LivingEntity victim) {
        ownerId = caster.m_20148_();
        targetId = victim.m_20148_();
        maximum = victim.m_21233_();
        f_19804_.m_135381_(ROOT_OWNER, caster.m_19879_());
        f_19804_.m_135381_(ROOT_TARGET, victim.m_19879_());
        f_19804_.m_135381_(ROOT_START, (int) m_9236_().m_46467_());
        getPersistentData().m_128362_("OwnerUUID", ownerId);
        m_21153_(100);
        m_146884_(origin());
    }

    /**
     * Caster's position raised by half its height, capped at 12: a caster 30 tall is raised by 12,
     * one 2 tall by 1. With no caster it falls back to the root's own position.
     */
    public Vec3 origin() {
        LivingEntity caster = owner();
        return caster == null ? m_20182_() : caster.m_20182_().m_82520_(0, Math.min(12, caster.m_20206_() * 0.5), 0);
    }

    /**
     * Tip point, which moves from origin() toward the victim's centre (half its height, capped at
     * 2). The fraction of the way is ForestRules108.smooth of the age divided by 20, so age 10
     * passes 0.5.
     */
    public Vec3 end() {
        LivingEntity victim = target();
        Vec3 v = victim == null ? m_20182_() : victim.m_20182_().m_82520_(0, Math.min(2, victim.m_20206_() * 0.5), 0);
        return origin().m_82549_(v.m_82546_(origin()).m_82490_(ForestRules108.smooth(age() / 20.0)));
    }

    /**
     * Point at fraction f along ForestRules108.curve, where 0 is origin() and 1 is the tip. The
     * bend term sin(id) * 0.8 stays fixed for each root and lies in [-0.8, 0.8].
     */
    public Vec3 point(double f) {
        Vec3 v1 = origin();
        Vec3 v2 = end();
        double[] d = ForestRules108.curve(new double[]{v1.f_82479_, v1.f_82480_, v1.f_82481_}, new double[]{v2.f_82479_, v2.f_82480_, v2.f_82481_}, f, Math.sin(m_19879_()) * 0.8);
        return new Vec3(d[0], d[1], d[2]);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity is zeroed every update; position comes only from end().
        m_20256_(Vec3.f_82478_);
        if (!m_9236_().f_46443_) {
            long now = m_9236_().m_46467_();
            // An update at the same game time only refreshes the floating target, so it cannot
            // pulse twice.
            if (now == tick) {
                Forest118.floatTarget(this);
                return;
            }
            tick = now;
            LivingEntity caster = owner();
            LivingEntity victim = target();
            // Discard if loaded from a save, outside ages 0 to 139, or dead. Also discard without
            // a live caster and victim in one level, if the caster is blocked, frozen, stunned or
            // no longer hostile, beyond 48 blocks (2304 is 48 squared), or neither active nor in
            // tree form.
            if (stale || age() < 0 || age() >= 140 || !m_6084_() || caster == null || victim == null || !caster.m_6084_() || !victim.m_6084_() || caster.m_9236_() != victim.m_9236_()
                    || SeaWeakness.blocked(caster) || IcePrison.frozen(caster) || caster.m_21023_(MinepieceModMobEffects.STUN.get())
                    || !Forest108.enemy(caster, victim) || caster.m_20280_(victim) > 2304
                    || !Forest108.active(caster) && !NpcForms108.tree(caster)) {
                m_146870_();
                Forest118.floatTarget(this);
                return;
            }
            // Damage lands only on pulse ages; the amount derives from the victim's maximum health
            // stored at attach.
            if (ForestRules108.pulse(age())) {
                Forest118.hit(caster, this, victim, ForestRules108.drain(maximum));
            }
        }
        // Runs on both sides, since the synced ids let the client compute the same curve.
        m_146884_(end());
        // Segment i spans point(i/6) to point((i+1)/6), so i = 0 covers 0 to about 0.167. Each
        // sits at the midpoint of its span, with a box around both ends grown by 0.4.
        for (int i = 0; i < parts.length; i++) {
            Vec3 a = point(i / (double) parts.length);
            Vec3 b = point((i + 1.0D) / parts.length);
            parts[i].m_146884_(a.m_82549_(b).m_82490_(0.5));
            parts[i].m_20011_(new AABB(a, b).m_82400_(0.4));
        }
        Forest118.floatTarget(this);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity e = source.m_7639_();
        // No damage from the root itself, its owner, or any living entity the owner does not count
        // as an enemy.
        if (e == this || e == owner() || e instanceof LivingEntity living && owner() != null && !Forest108.enemy(owner(), living)) {
            return false;
        }
        long now = m_9236_().m_46467_();
        // With no causing entity, the direct source counts as the attacker.
        Entity attacker = e == null ? source.m_7640_() : e;
        // Raw bits make the amount compare exactly, with NaN matching itself.
        int bits = Float.floatToIntBits(amount);
        // Ignore the same hit delivered again in the same tick (e.g. through several segments)
        if (now == lastHurt && attacker == hurtBy && bits == hurtAmount) {
            return false;
        }
        // Recorded before the base handling, so a repeat later in this tick is dropped.
        lastHurt = now;
        hurtBy = attacker;
        hurtAmount = bits;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_5825_() {
        return m_6084_();
    }

    /**
     * No equipment: an empty armour list, an empty stack in every slot, and writes ignored.
     */
    @Override
    public Iterable<ItemStack> m_6168_() {
        return List.of();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    /**
     * Segments take the ids that follow the root's, id + 1 to id + 6. The parts array is still
     * null if this runs inside the superclass constructor.
     */
    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        if (parts != null) {
            for (int j = 0; j < parts.length; j++) {
                parts[j].m_20234_(id + j + 1);
            }
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Roots are not restored: a loaded one is marked stale and removed on its next server
        // update.
        super.m_7378_(tag);
        stale = true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only a marker flag is added here; owner, target and start time are not written.
        tag.m_128379_("TemporaryForestRoot19848", true);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Culling box spans from origin to tip, grown by 3, so a long root stays drawn while its own
     * small box is out of view.
     */
    @Override
    public AABB m_6921_() {
        return new AABB(origin(), end()).m_82400_(3);
    }

    /**
     * Hit part that saves nothing and passes all damage to the root, whose same-tick check drops
     * one hit arriving through several parts.
     */
    public static final class Segment extends PartEntity<RootEntity108> {
        Segment(RootEntity108 parent) {
            super(parent);
        }

        @Override
        protected void m_8097_() {
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
        }

        @Override
        public boolean m_5825_() {
            return getParent().m_6084_();
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            return getParent().m_6469_(source, amount);
        }
    }
}
