/*
 * Runs a timed, server-side conversion ritual. A single portal holds one ordinary Dorry or Broggy,
 * sinks it, swaps it at age 65 for a new LegendEntity and raises and frees that entity at 110. An
 * area portal does the same for every mob DemonConversion accepts, but hands them to
 * DemonConversion.convert instead of replacing them. Each held mob carries a compound tag under
 * the lock key, which records its earlier flags, anchor position and owning portal, so restore can
 * undo freeze. The two event handlers keep any tagged mob frozen and unhurt. Only age and radius
 * are synced to clients; the other fields travel through save and load.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the static handlers on the Forge event bus for this mod, so held mobs are handled on
 * their own ticks and not only through the portal.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ConversionPentagram extends Entity {
    /**
     * Persistent-data key that marks a mob as held. Its presence makes a mob ineligible for a
     * second capture and makes heldGiantDamage cancel every attack on it.
     */
    private static final String LOCK = "DemonicConversionLock";

    /**
     * Synced tick counter driving the timeline: sweep at 20, conversion at 65, release at 110,
     * particles stop at 140, removal at 160.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(
            ConversionPentagram.class, EntityDataSerializers.f_135028_);
    /**
     * Synced horizontal radius; the default is 18 and loaded values are clamped to 8..40.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(
            ConversionPentagram.class, EntityDataSerializers.f_135029_);

    /** True when this portal captures every eligible mob in an area. */
    private boolean area;
    /** Mobs picked up by the area sweep. */
    private final List<UUID> captured = new ArrayList<>();
    /**
     * UUID of the held mob for single portals; after conversion it points at the replacement
     * entity instead.
     */
    private UUID subject;
    private UUID caster;
    /**
     * Profile the subject becomes. It stays null for area portals, which never read it.
     */
    private Profile result;
    /**
     * Set once the replacement entity is spawned. It switches the depth curve to rising and
     * decides whether AI is forced back on when the portal is removed.
     */
    private boolean changed;
    /**
     * Once set, the subject is no longer frozen or moved, and removal skips restoring it.
     */
    private boolean released;
    /**
     * Consecutive ticks the subject could not be found; past 40 an unreleased portal removes
     * itself.
     */
    private int missingTicks;

    /**
     * Gives the portal the same no-physics and no-gravity flags that freeze gives held mobs.
     */
    public ConversionPentagram(EntityType<? extends ConversionPentagram> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(RADIUS, 18.0f);
    }

    public int age() { return f_19804_.m_135370_(AGE); }
    public float radius() { return f_19804_.m_135370_(RADIUS); }

    /**
     * Maps only entity types in the minepiece namespace. For example "minepiece:brogy" gives
     * BROGGY; any other path or namespace gives null.
     */
    public static Profile regularProfile(Entity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null || !id.m_135827_().equals("minepiece")) return null;
        if (id.m_135815_().equals("dorry")) return Profile.DORRY;
        if (id.m_135815_().equals("brogy")) return Profile.BROGGY;
        return null;
    }

    /**
     * Besides two state checks on the mob, this rejects any mob already carrying the lock tag, so
     * no mob is held by two portals at once.
     */
    public static boolean eligible(Entity entity) {
        return entity instanceof Mob mob && mob.m_6084_() && !mob.m_20159_() && !mob.m_20160_()
                && !mob.getPersistentData().m_128441_(LOCK) && regularProfile(mob) != null;
    }

    /** Captures up to eight nearby ordinary Broggy/Dorry, each with its own portal.
     *  If none of them could be started, one area portal is opened around the nearest
     *  mob that {@link DemonConversion} accepts. */
    public static boolean beginNearby(LegendEntity caster) {
        // The bounding-box query is filtered again by squared distance, so mobs in the box corners
        // beyond the range are left out.
        double range = LegendsConfig.CONVERSION_RANGE.get();
        boolean started = false;
        List<Mob> nearby = caster.m_9236_().m_6443_(Mob.class,
                caster.m_20191_().m_82400_(range),
                e -> eligible(e) && caster.m_20280_(e) <= range * range);
        nearby.sort(Comparator.comparingDouble(caster::m_20280_));
        // Only the eight nearest eligible mobs are tried; begin can still refuse each one.
        for (Mob subject : nearby.subList(0, Math.min(8, nearby.size()))) {
            // The or-assignment keeps started true once any single portal spawns.
            started |= begin(caster, subject) != null;
        }
        if (!started) {
            List<Mob> areaTargets = caster.m_9236_().m_6443_(Mob.class,
                    caster.m_20191_().m_82400_(range),
                    e -> DemonConversion.eligible(caster, e) && caster.m_20280_(e) <= range * range);
            areaTargets.sort(Comparator.comparingDouble(caster::m_20280_));
            if (!areaTargets.isEmpty()) {
                // The fallback area portal is centred on the nearest accepted mob with radius 18,
                // and beginArea checks again that something inside can be converted.
                started = beginArea(caster, areaTargets.get(0).m_20182_(), 18f) != null;
            }
        }
        return started;
    }

    static ConversionPentagram begin(LegendEntity caster, Mob subject) {
        // Only an IMUKO caster can start a single portal, and only on a server level shared with
        // the subject.
        if (caster.profile() != Profile.IMUKO
                || !(caster.m_9236_() instanceof ServerLevel level) || subject.m_9236_() != level
                || !eligible(subject)) return null;
        ConversionPentagram portal = DemonicLegends.PENTAGRAM.get().m_20615_(level);
        if (portal == null) return null;
        portal.result = regularProfile(subject);
        portal.subject = subject.m_20148_();
        portal.caster = caster.m_20148_();
        portal.m_146884_(subject.m_20182_());
        // The radius grows with the subject's width but never drops below 18; for example, a width
        // of 10 gives max(18, 20) = 20.
        portal.f_19804_.m_135381_(RADIUS, Math.max(18f, portal.result.width * 1.5f + 5f));
        // The portal is spawned before the mob is locked, so a failed spawn leaves the mob
        // untouched.
        if (!level.m_7967_(portal)) return null;
        // The lock records the portal's position as the anchor, so the mob sinks at the portal
        // centre and is restored there.
        lock(subject, portal);
        subject.m_6710_(null);
        return portal;
    }

    /**
     * Begins an area portal centred on the given point.  The radius is clamped to 8..40 and
     * no portal is spawned unless at least one mob inside it can be converted.
     */
    public static ConversionPentagram beginArea(LivingEntity caster, Vec3 center, float radius) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) return null;
        // Clamps the radius, so 50 becomes 40 and 3 becomes 8.
        float actual = Math.max(8f, Math.min(40f, radius));
        // The box reaches 32 blocks up and down, but within narrows the vertical band to 4 below
        // and 32 above.
        AABB box = new AABB(center, center).m_82377_(actual, 32, actual);
        List<Mob> targets = level.m_6443_(Mob.class, box,
                e -> within(center, actual, e) && DemonConversion.eligible(caster, e));
        // This is only a pre-check. The real capture sweep runs again at age 20, so the captured
        // set can differ.
        if (targets.isEmpty()) return null;
        ConversionPentagram portal = DemonicLegends.PENTAGRAM.get().m_20615_(level);
        if (portal == null) return null;
        portal.area = true;
        portal.caster = caster.m_20148_();
        portal.m_146884_(center);
        portal.f_19804_.m_135381_(RADIUS, actual);
        return level.m_7967_(portal) ? portal : null;
    }

    /**
     * Horizontal circle test plus a vertical band. With radius 10, a mob at dx 6 and dz 8 gives 36
     * + 64 = 100, so it is inside.
     */
    private static boolean within(Vec3 center, float radius, Mob mob) {
        Vec3 delta = mob.m_20182_().m_82546_(center);
        return delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_ <= radius * radius
                && delta.f_82480_ >= -4 && delta.f_82480_ <= 32;
    }

    private void tickArea(ServerLevel level) {
        int time = age();
        Entity caster = this.caster == null ? null : FormSupport.resolve(level, this.caster);
        // Without a living caster, the area portal removes itself and its removal hook frees what
        // it captured.
        if (!(caster instanceof LivingEntity livingCaster) || !livingCaster.m_6084_()) {
            m_146870_();
            return;
        }
        tickCaptured(level, livingCaster, time);
        // The sound plays at age 65, the same tick conversion starts for captured mobs.
        if (time == 65) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_11894_,
                    SoundSource.HOSTILE, 4f, 0.65f);
        }
        // At 110 the captured mobs are restored, so the portal counts as released.
        if (time >= 110) released = true;
        if (time >= 160) {
            m_146870_();
            return;
        }
        f_19804_.m_135381_(AGE, time + 1);
    }

    private void tickCaptured(ServerLevel level, LivingEntity livingCaster, int age) {
        // The sweep runs on one tick only. Single portals never fill captured, so for them the
        // loop below does nothing.
        if (area && age == 20) {
            List<Mob> targets = level.m_6443_(Mob.class,
                    new AABB(m_20182_(), m_20182_()).m_82377_(radius(), 32, radius()),
                    e -> within(m_20182_(), radius(), e)
                            && DemonConversion.eligible(livingCaster, e));
            targets.sort(Comparator.comparingDouble(this::m_20280_));
            for (Mob mob : targets) {
                // Overwrites the anchor that lock wrote, so each mob sinks and is later restored
                // at its own spot rather than the portal centre.
                Vec3 original = mob.m_20182_();
                lock(mob, this);
                CompoundTag tag = mob.getPersistentData().m_128469_(LOCK);
                tag.m_128347_("X", original.f_82479_);
                tag.m_128347_("Y", original.f_82480_);
                tag.m_128347_("Z", original.f_82481_);
                captured.add(mob.m_20148_());
                mob.m_6710_(null);
            }
        }
        // Runs every tick. Mobs that are dead, missing or already unlocked are skipped.
        for (UUID id : captured) {
            Entity entity = FormSupport.resolve(level, id);
            if (!(entity instanceof Mob mob) || !mob.m_6084_()
                    || !mob.getPersistentData().m_128441_(LOCK)) continue;
            CompoundTag tag = mob.getPersistentData().m_128469_(LOCK);
            freeze(mob);
            // A mob carrying DomiReversiDemon follows the rising curve and is never passed to
            // convert.
            boolean reversed = mob.getPersistentData().m_128471_("DomiReversiDemon");
            double depth = depth(age, reversed, mob.m_20206_());
            mob.m_6034_(tag.m_128459_("X"), tag.m_128459_("Y") - depth, tag.m_128459_("Z"));
            // Called on every tick from 65 until the restore at 110 removes the lock.
            if (age >= 65 && !reversed) DemonConversion.convert(livingCaster, mob);
            if (age >= 110) restore(mob, true);
        }
    }

    /**
     * Saves the mob's flags and yaw before freeze overwrites them; any earlier lock tag is
     * replaced.
     */
    private static void lock(Mob mob, ConversionPentagram portal) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Portal", portal.m_20148_());
        tag.m_128379_("NoAI", mob.m_21525_());
        tag.m_128379_("NoGravity", mob.m_20068_());
        tag.m_128379_("Invulnerable", mob.m_20147_());
        tag.m_128379_("NoPhysics", mob.f_19794_);
        tag.m_128347_("X", portal.m_20185_());
        tag.m_128347_("Y", portal.m_20186_());
        tag.m_128347_("Z", portal.m_20189_());
        tag.m_128350_("Yaw", mob.m_146908_());
        mob.getPersistentData().m_128365_(LOCK, tag);
        freeze(mob);
    }

    /**
     * Applied again every tick by the portal and by heldGiantTick, and it zeroes velocity, so the
     * mob stays wherever it was last placed.
     */
    private static void freeze(Mob mob) {
        mob.m_21557_(true);
        mob.m_20242_(true);
        mob.m_20331_(true);
        mob.f_19794_ = true;
        mob.m_20256_(Vec3.f_82478_);
        mob.m_21573_().m_26573_();
    }

    /**
     * With allowAi true, AI comes back on whatever was recorded; otherwise the recorded flag is
     * reapplied. Removing the lock ends the event handlers' hold.
     */
    private static void restore(Mob mob, boolean allowAi) {
        CompoundTag tag = mob.getPersistentData().m_128469_(LOCK);
        mob.m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        mob.m_20256_(Vec3.f_82478_);
        mob.f_19789_ = 0;
        mob.m_21557_(allowAi ? false : tag.m_128471_("NoAI"));
        mob.m_20242_(tag.m_128471_("NoGravity"));
        mob.m_20331_(tag.m_128471_("Invulnerable"));
        mob.f_19794_ = tag.m_128471_("NoPhysics");
        mob.getPersistentData().m_128473_(LOCK);
    }

    /**
     * Smoothstep on a value clamped to 0..1; for example 0.25 gives 0.0625 × 2.5 = 0.15625, and
     * 0.5 gives 0.5.
     */
    private static double smooth(double value) {
        value = Math.max(0, Math.min(1, value));
        return value * value * (3 - 2 * value);
    }

    /** How far below its anchor a held mob sits: sinking from age 20, or rising back out from age 70 when outbound. */
    public static double depth(int age, boolean outbound, double height) {
        double progress = outbound ? 1 - smooth((age - 70) / 40d) : smooth((age - 20) / 40d);
        return (height + 3.0) * progress;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only run the base tick; all ritual logic is server-side.
        if (m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) m_9236_();
        if (area) {
            tickArea(level);
            return;
        }
        Entity raw = subject == null ? null : FormSupport.resolve(level, subject);
        if (!(raw instanceof Mob mob) || !mob.m_6084_()) {
            // After release the subject may be gone, but the timeline still runs to 160; before
            // release, 40 missing ticks end the portal.
            if (released) {
                int age = age();
                if (age >= 160) m_146870_();
                else f_19804_.m_135381_(AGE, age + 1);
                return;
            }
            if (++missingTicks > 40) m_146870_();
            return;
        }
        missingTicks = 0;
        int age = age();
        // Captured mobs only move while the caster is alive, but an area portal never reaches this
        // point.
        if (caster != null && FormSupport.resolve(level, caster) instanceof LivingEntity livingCaster
                && livingCaster.m_6084_()) {
            tickCaptured(level, livingCaster, age);
        }
        if (!released) {
            // If something else removed the lock, such as the orphan restore, the portal ends.
            if (!mob.getPersistentData().m_128441_(LOCK)) {
                m_146870_();
                return;
            }
            freeze(mob);
            // Before the swap the depth uses at least 12; after it, 32. This makes the new entity
            // start fully sunk, since depth(65, true, 32) = 35, matching where it spawns.
            double originalHeight = changed ? 32 : Math.max(12, mob.m_20206_());
            double depth = depth(age, changed, originalHeight);
            mob.m_6034_(m_20185_(), m_20186_() - depth, m_20189_());

            if (age >= 65 && !changed) {
                LegendEntity converted = DemonicLegends.TYPES.get(result).get().m_20615_(level);
                if (converted == null) {
                    m_146870_();
                    return;
                }
                converted.initializeEquipment();
                converted.m_6593_(mob.m_7770_());
                converted.m_20340_(mob.m_20151_());
                // Keeps the health fraction; for example 30 of 40 on the old mob gives 150 of 200
                // on the new one.
                converted.m_21153_(converted.m_21233_() * mob.m_21223_() / mob.m_21233_());
                converted.m_146922_(mob.m_146908_());
                converted.f_20883_ = mob.m_146908_();
                converted.m_5616_(mob.m_146908_());
                converted.m_8061_(EquipmentSlot.MAINHAND, mob.m_21205_().m_41777_());
                if (!converted.m_21205_().m_41619_()) {
                    // Stores the profile's reach on the copied main-hand item under "Range".
                    converted.m_21205_().m_41784_().m_128347_("Range", result.reach);
                }
                // The new entity inherits the old lock tag, with its flags, anchor and portal
                // UUID, so the handlers hold it and restore reapplies the original flags.
                converted.getPersistentData().m_128365_(LOCK, mob.getPersistentData()
                        .m_128469_(LOCK).m_6426_());
                freeze(converted);
                converted.m_6034_(m_20185_(), m_20186_() - 35, m_20189_());
                // If the spawn fails the portal ends, and its removal hook restores the original,
                // which is still locked.
                if (!level.m_7967_(converted)) { m_146870_(); return; }
                // Unlocks the old mob before discarding it, and subject is switched so later ticks
                // move the new entity.
                mob.getPersistentData().m_128473_(LOCK);
                mob.m_146870_();
                subject = converted.m_20148_();
                changed = true;
                if (caster != null) converted.getPersistentData().m_128362_("ConvertedByImuko", caster);
                converted.getPersistentData().m_128379_("DemonicConversionComplete", true);
                level.m_5594_(null, m_20183_(), SoundEvents.f_11894_,
                        SoundSource.HOSTILE, 5f, 0.55f);
            } else if (age >= 110 && changed) {
                restore(mob, true);
                released = true;
                if (caster != null && FormSupport.resolve(level, caster) instanceof LegendEntity imuko) {
                    imuko.getPersistentData().m_128405_("GiantsConverted",
                            imuko.getPersistentData().m_128451_("GiantsConverted") + 1);
                }
            }
        }
        // Every fourth tick before 140, twelve particles 30 degrees apart are sent at 0.9 of the
        // radius, rotating 0.12 radians per tick.
        if (age % 4 == 0 && age < 140) {
            double angle = age * 0.12;
            for (int i = 0; i < 12; i++) {
                double theta = angle + i * Math.PI / 6.0;
                CosmeticParticles.send(level, ParticleTypes.f_123789_, m_20185_() + Math.cos(theta) * radius() * 0.9,
                        m_20186_() + 0.2, m_20189_() + Math.sin(theta) * radius() * 0.9, 1, 0.1, 0.4, 0.1, 0.025);
            }
        }
        if (age >= 160) {
            m_146870_();
            return;
        }
        f_19804_.m_135381_(AGE, age + 1);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // For removal reasons that pass the reason check, an unreleased, still-locked subject is
        // restored. A converted subject gets AI on; an unconverted one gets its recorded AI flag
        // back.
        if (!m_9236_().f_46443_ && reason.m_146965_() && !released && subject != null
                && m_9236_() instanceof ServerLevel level
                && FormSupport.resolve(level, subject) instanceof Mob mob
                && mob.getPersistentData().m_128441_(LOCK)) restore(mob, changed);
        if (!m_9236_().f_46443_ && reason.m_146965_()
                && m_9236_() instanceof ServerLevel level) {
            // Captured mobs still locked are restored; AI is forced on only for those carrying
            // DomiReversiDemon.
            for (UUID id : captured) {
                Entity entity = FormSupport.resolve(level, id);
                if (entity instanceof Mob mob && mob.getPersistentData().m_128441_(LOCK)) {
                    restore(mob, mob.getPersistentData().m_128471_("DomiReversiDemon"));
                }
            }
        }
        super.m_142687_(reason);
    }

    @SubscribeEvent
    public static void heldGiantTick(LivingEvent.LivingTickEvent event) {
        // Cancelling the tick event each tick stops a held mob's own tick logic.
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_
                || !mob.getPersistentData().m_128441_(LOCK)) return;
        var tag = mob.getPersistentData().m_128469_(LOCK);
        // A held mob whose portal no longer resolves counts orphan ticks in its lock tag; after 40
        // it is restored, and restoring deletes the counter along with the lock.
        if (!tag.m_128403_("Portal") || !(FormSupport.resolve((ServerLevel) mob.m_9236_(),
                tag.m_128342_("Portal")) instanceof ConversionPentagram)) {
            int orphanTicks = tag.m_128451_("OrphanTicks") + 1;
            tag.m_128405_("OrphanTicks", orphanTicks);
            freeze(mob);
            event.setCanceled(true);
            if (orphanTicks > 40) {
                restore(mob, mob.getPersistentData().m_128471_("DomiReversiDemon")
                        || mob instanceof LegendEntity giant && giant.profile().demonicGiant());
            }
            return;
        }
        // Once the portal resolves again, the orphan count starts over.
        tag.m_128473_("OrphanTicks");
        freeze(mob);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void heldGiantDamage(LivingAttackEvent event) {
        // Every attack on a locked entity is cancelled, whatever its source.
        if (event.getEntity().getPersistentData().m_128441_(LOCK)) event.setCanceled(true);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        // Loaded values are clamped the same way as live ones: age to 0..160 and radius to 8..40.
        f_19804_.m_135381_(AGE, Math.max(0, Math.min(160, tag.m_128451_("Age"))));
        f_19804_.m_135381_(RADIUS, Math.max(8f, Math.min(40f, tag.m_128457_("Radius"))));
        subject = tag.m_128403_("Subject") ? tag.m_128342_("Subject") : null;
        caster = tag.m_128403_("Caster") ? tag.m_128342_("Caster") : null;
        // An unknown or absent Result name leaves result null rather than failing the load.
        try { result = Profile.valueOf(tag.m_128461_("Result")); }
        catch (IllegalArgumentException ignored) { result = null; }
        changed = tag.m_128471_("Changed");
        released = tag.m_128471_("Released");
        area = tag.m_128471_("Area");
        captured.clear();
        // Reads only compound entries that hold a UUID; others are skipped.
        for (Tag value : tag.m_128437_("Captured", 10)) {
            if (value instanceof CompoundTag entry && entry.m_128403_("UUID")) {
                captured.add(entry.m_128342_("UUID"));
            }
        }
        // A single portal with no usable profile forgets its subject, so its tick treats the
        // subject as missing and, unless released, ends after 40 ticks.
        if (!area && (result == null || (result != Profile.DORRY
                && result != Profile.BROGGY))) subject = null;
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age());
        tag.m_128350_("Radius", radius());
        if (subject != null) tag.m_128362_("Subject", subject);
        if (caster != null) tag.m_128362_("Caster", caster);
        if (result != null) tag.m_128359_("Result", result.name());
        tag.m_128379_("Changed", changed);
        tag.m_128379_("Released", released);
        tag.m_128379_("Area", area);
        ListTag ids = new ListTag();
        for (UUID id : captured) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("UUID", id);
            ids.add(entry);
        }
        tag.m_128365_("Captured", ids);
    }

    /**
     * The render box spans the whole circle plus one block, from 1 below to 40 above, so the
     * ritual is not culled while its centre is off-screen.
     */
    @Override public AABB m_6921_() {
        return new AABB(m_20185_() - radius() - 1, m_20186_() - 1, m_20189_() - radius() - 1,
                m_20185_() + radius() + 1, m_20186_() + 40, m_20189_() + radius() + 1);
    }

    /** Full scale within 96 blocks; further away the ritual shrinks in proportion to distance. */
    public static float renderScale(double distanceToSquared) {
        return distanceToSquared <= 96.0 * 96.0 ? 1f
                : (float) (96.0 / Math.sqrt(distanceToSquared));
    }
    /**
     * Renders at any distance; renderScale handles the shrinking.
     */
    @Override public boolean m_6783_(double distance) { return true; }
    /**
     * Uses Forge's spawn packet so the modded entity appears on clients.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
