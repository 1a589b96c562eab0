/*
 * Runs the dormant Emeth boss, which sleeps until a qualifying player comes near, then follows and
 * fights for that player and fires a sealing wave when it dies. Its state lives in persistent
 * data: SLEEP marks dormancy, OWNER holds the waking player's UUID as text, and WAKE holds the
 * game tick when the wake animation ends. The synced phase value (0 none, 1 sleep, 2 wake) is what
 * clip reads to pick an animation. On death, died queues a Wave of nearby entity UUIDs into the
 * static WAVES list, and wave drains that list on later server ticks under a per-tick budget.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.update19546.CombatTargets19546;
import com.obtevan.demoniclegends.update19830.Combat89;
import com.obtevan.demoniclegends.update19830.Network89;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Emeth90 {
    /**
     * Persistent-data keys shared by dormant, tick, assists and died; renaming one breaks the link
     * between writer and reader.
     */
    private static final String SLEEP = "EmethDormant19831", OWNER = "EmethAssist19831", WAKE = "EmethWake19831";
    /**
     * Filled only by died and drained only by wave; each entry is one pending seal wave.
     */
    private static final List<Wave> WAVES = new ArrayList<>();

    /**
     * Must run when the entity's synced data is defined, before clip or phase read or write
     * EMETH_PHASE19831.
     */
    public static void define(NativeHumans.Emeth emeth) {
        emeth.m_20088_().m_135372_(NativeHumans.Emeth.EMETH_PHASE19831, 0);
    }
    /**
     * Returns null for non-Emeth entities and for phase 0, so callers fall back to their default
     * animation.
     */
    public static String clip(Entity entity) {
        if (!emeth(entity)) return null;
        int i = entity.m_20088_().m_135370_(NativeHumans.Emeth.EMETH_PHASE19831);
        return i == 1 ? "dl_emeth_sleep" : i == 2 ? "dl_emeth_wake" : null;
    }
    private static void phase(Entity entity, int i) {
        if (emeth(entity)) entity.m_20088_().m_135381_(NativeHumans.Emeth.EMETH_PHASE19831, i);
    }
    public static boolean emeth(Entity entity) { return entity instanceof NativeHumans.Emeth; }
    public static double[] status() { return new double[]{19, 3, 6, 7}; }
    /**
     * Reads the flag directly, so an Emeth whose SLEEP was never written counts as awake.
     */
    public static boolean asleep(Entity entity) { return emeth(entity) && entity.getPersistentData().m_128471_(SLEEP); }

    public static boolean waking(Entity entity) {
        // Stays true until the current game tick reaches the stored WAKE tick; for example, woken
        // at tick 1000 with WAKE 1040, it is true through tick 1039.
        return emeth(entity) && entity.getPersistentData().m_128454_(WAKE) > entity.m_9236_().m_46467_();
    }

    /**
     * True when the player is the stored owner, or when the owner is loaded in the same server
     * level and both return the same non-null value from m_5647_. A malformed OWNER string yields
     * false instead of throwing.
     */
    public static boolean assists(Entity boss, Entity player) {
        if (!(emeth(boss) && player != null)) return false;
        CompoundTag data = boss.getPersistentData();
        if (!data.m_128441_(OWNER)) return false;
        try {
            UUID assisted = UUID.fromString(data.m_128461_(OWNER));
            if (assisted.equals(player.m_20148_())) return true;
            if (!(boss.m_9236_() instanceof ServerLevel level)) return false;
            Entity assistedEntity = level.m_8791_(assisted);
            return assistedEntity != null && assistedEntity.m_5647_() != null
                    && assistedEntity.m_5647_() == player.m_5647_();
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Sets the same m_21557_ flag that tick later clears with false once the wake animation has
     * finished.
     */
    public static void dormant(Mob boss) {
        boss.getPersistentData().m_128379_(SLEEP, true);
        boss.m_21557_(true);
        phase(boss, 1);
        pose(boss, "dl_emeth_sleep");
    }

    private static boolean gear5(ServerPlayer player) {
        MobEffectInstance gear = player.m_21124_(MinepieceModMobEffects.GEAR.get());
        // The GEAR effect amplifier must be at least 4, on top of the fruit check.
        return player.m_6084_() && gear != null && gear.m_19564_() >= 4
                && GumGumBarrages.fruit(player);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!emeth(entity) || !(entity.m_9236_() instanceof ServerLevel level) || !(entity instanceof Mob boss)) return;
        long now = level.m_46467_();
        if (asleep(entity)) {
            // A sleeping Emeth scans for players only every 10 ticks and does nothing else while
            // asleep.
            if (entity.f_19797_ % 10 != 0) return;
            for (ServerPlayer player : level.m_6907_()) {
                // The first qualifying player within 96 blocks becomes the owner; 96 * 96 is
                // compared with a squared distance to avoid a square root.
                if (gear5(player) && player.m_20280_(entity) < 96 * 96) {
                    entity.getPersistentData().m_128379_(SLEEP, false);
                    entity.getPersistentData().m_128359_(OWNER, player.m_20149_());
                    // The 40-tick window keeps the boss idle while the wake clip plays; see
                    // waking.
                    entity.getPersistentData().m_128356_(WAKE, now + 40);
                    phase(entity, 2);
                    pose(entity, "dl_emeth_wake");
                    return;
                }
            }
            return;
        }
        if (waking(entity)) return;
        // Only an Emeth that went through waking has WAKE, so this reverts m_21557_ just for woken
        // bosses and resets the phase and pose once.
        if (boss.m_21525_() && entity.getPersistentData().m_128441_(WAKE)) {
            boss.m_21557_(false);
            phase(entity, 0);
            pose(entity, "empty");
        }
        // Every 20 ticks the fixed stats (the same numbers status returns) are reapplied and
        // SOVEREIGN_HAKI is stripped.
        if (entity.f_19797_ % 20 == 0) {
            SetStatusProcedure.execute(entity, 19, 3, 6, 7);
            Stats90.infusion(entity);
            entity.m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
        }
        if (entity.getPersistentData().m_128441_(OWNER)) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(
                    UUID.fromString(entity.getPersistentData().m_128461_(OWNER)));
            // An owner who is not online stops both retargeting and following until they return.
            if (owner == null) return;
            LivingEntity enemy = owner.m_21214_();
            // Takes on the owner's m_21214_ entity only if it is alive, is not on the owner's side
            // by assists, and CombatTargets19546 counts it as the owner's enemy.
            if (enemy != null && enemy.m_6084_() && !assists(entity, enemy)
                    && CombatTargets19546.enemy(owner, enemy)) boss.m_6710_(enemy);
            // With no live target, every 10 ticks it paths to an owner more than 25 blocks away at
            // speed 1.1.
            if ((boss.m_5448_() == null || !boss.m_5448_().m_6084_()) && entity.f_19797_ % 10 == 0
                    && entity.m_20280_(owner) > 25 * 25) boss.m_21573_().m_5624_(owner, 1.1);
        }
    }

    /**
     * LOWEST priority lets this run after other listeners, so its DENY is the result that stands.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void effect(MobEffectEvent.Applicable event) {
        if (emeth(event.getEntity())
                && event.getEffectInstance().m_19544_() == MinepieceModMobEffects.SOVEREIGN_HAKI.get()) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // A boss killed while still dormant sends no effect and queues no wave.
        if (!emeth(entity) || asleep(entity) || !(entity.m_9236_() instanceof ServerLevel level)) return;
        // Players within 160 blocks get the death-effect state, with the position as
        // comma-separated x,y,z text.
        for (ServerPlayer player : level.m_6907_()) if (player.m_20280_(entity) < 160 * 160)
            Network89.to(player, new Network89.State(5, entity.m_20148_(), 96,
                    0, entity.m_20185_() + "," + entity.m_20186_() + "," + entity.m_20189_()));
        UUID assisted = null;
        // If OWNER does not parse, assisted stays null and the wave treats every target as
        // hostile.
        try { assisted = UUID.fromString(entity.getPersistentData().m_128461_(OWNER)); }
        catch (IllegalArgumentException ignored) {}
        ArrayDeque<UUID> targets = new ArrayDeque<>();
        for (LivingEntity living : level.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(96),
                    candidate -> candidate != entity && candidate.m_6084_())) {
                // The inflated box is a cube, so this trims its corners to a 96-block sphere.
                if (living.m_20280_(entity) > 96 * 96) continue;
                targets.add(living.m_20148_());
        }
        // The wave lasts 400 ticks after death; targets not processed by then are dropped.
        WAVES.add(new Wave(level, entity.m_20182_(), assisted, level.m_46467_() + 400, targets));
    }

    /** Seals and stuns queued targets, limited per tick by a count and a time budget. */
    @SubscribeEvent
    public static void wave(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // At most 16 targets and about 1 ms per server tick, shared across all waves, with older
        // waves served first.
        long deadline = System.nanoTime() + 1_000_000; int budget = 16;
        for (var iterator = WAVES.iterator(); iterator.hasNext() && budget > 0 && System.nanoTime() < deadline;) {
            Wave wave = iterator.next(); long now = wave.level.m_46467_();
            while (!wave.pending.isEmpty() && budget-- > 0 && System.nanoTime() < deadline) {
                // A UUID that no longer resolves to a living entity is still removed and counts
                // against the budget.
                if (!(wave.level.m_8791_(wave.pending.remove()) instanceof LivingEntity target) || !target.m_6084_()) continue;
                Combat89.cancel(target); TransformationSeal.apply(target);
                // Every resolved target gets the seal end tick, friendly or not.
                target.getPersistentData().m_128356_("NewEraWifiSeal178", wave.end);
                ServerPlayer owner = wave.owner == null ? null : wave.level.m_7654_().m_6846_().m_11259_(wave.owner);
                boolean friendly = owner != null && (target == owner || Allies90.ally(owner, target) || !CombatTargets19546.enemy(owner, target));
                // Stun lasts until the wave ends; with death at tick 1000 (end 1400) and
                // processing at tick 1010, it lasts 390 ticks. Players with m_7500_ or m_5833_
                // true are skipped.
                if (!friendly && !(target instanceof Player player && (player.m_7500_() || player.m_5833_())) && wave.end > now) target.m_7292_(new MobEffectInstance(MinepieceModMobEffects.STUN.get(), (int) (wave.end - now), 0, false, true));
            }
            // A wave cut short by the budget stays in the list and resumes next tick unless it has
            // expired.
            if (wave.pending.isEmpty() || now >= wave.end) iterator.remove();
        }
    }
    private static void pose(Entity entity, String clip) {
        // Sets both the animation and the animation procedure so they stay in step.
        if (entity instanceof NativeHumans.Emeth emeth) { emeth.setAnimation(clip); emeth.setAnimationProcedure(clip); }
    }
    private record Wave(ServerLevel level, Vec3 at, UUID owner, long end, ArrayDeque<UUID> pending) {}
    private Emeth90() {}
}
