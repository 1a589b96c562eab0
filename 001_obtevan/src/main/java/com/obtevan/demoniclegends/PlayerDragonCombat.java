/*
 * Runs the Nidhogg dragon form's player-driven attacks. start arms a charged blast (action 2), a
 * bite (20) or an aimed barrage (22), and scratch starts an alternating claw swipe (21). tick then
 * advances whichever action is running, once per tick. All per-action state lives in the dragon's
 * persistent data under "PlayerDragon"-prefixed keys: start resets them, and tick, input and
 * release read and write them. The held actions stay alive only while input keeps pushing
 * HoldUntil forward. release fires the blast or ends the barrage exactly once, and tick closes the
 * action 12 ticks later. snapshot and applySnapshot carry the keys that drive animation onto a
 * clone.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.HashSet;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PlayerDragonCombat {
    /**
     * Both are tick counts: the charge is full, and the barrage ends, at tick 60. Per-tick energy
     * costs are divided by them, so a full charge spends 200 in total and a full barrage 210.
     */
    public static final int MAX_CHARGE = 60, MAX_BARRAGE = 60;
    private static final String PREFIX = "PlayerDragon";

    /**
     * Returns false without touching anything when sea weakness blocks, the form isn't Nidhogg, or
     * an action is already running. Moves map to actions as 0→2, 1→20, 2→22. Any other move
     * returns false after the keys below have already been reset, and no action is started.
     */
    public static boolean start(ServerPlayer p, LegendEntity e, int move) {
        if (SeaWeakness.blocked(p) || e.profile() != Profile.NIDHOGG || e.action() != 0) return false;
        e.m_6710_(null);
        MinePieceBridge.clearAction(e);
        CompoundTag data = e.getPersistentData();
        data.m_128379_(PREFIX + "Released", false);
        data.m_128405_(PREFIX + "Ticks", 0);
        data.m_128405_(PREFIX + "Shots", 0);
        data.m_128350_(PREFIX + "Charge", 0F);
        // A deadline 12 game ticks ahead. input must keep refreshing it, otherwise tick releases
        // the action once game time passes it.
        data.m_128356_(PREFIX + "HoldUntil", p.m_9236_().m_46467_() + 12L);
        if (move == 0) e.startAction(2);
        else if (move == 1) e.startAction(20);
        else if (move == 2) {
            // The initial barrage anchor; tick overwrites X/Y/Z each tick with a fresh aim point.
            Vec3 anchor = areaAim(p);
            data.m_128347_(PREFIX + "X", anchor.f_82479_);
            data.m_128347_(PREFIX + "Y", anchor.f_82480_);
            data.m_128347_(PREFIX + "Z", anchor.f_82481_);
            e.startAction(22);
        } else return false;
        return true;
    }

    /**
     * Ignored unless the avatar is a Nidhogg in the charge or barrage action that hasn't released
     * yet. Holding extends the deadline; letting go zeroes it and releases at once instead of
     * waiting for tick.
     */
    public static void input(ServerPlayer p, boolean held) {
        if (!(FruitAbility.avatar(p) instanceof LegendEntity e)
                || e.profile() != Profile.NIDHOGG) return;
        if (e.action() != 2 && e.action() != 22) return;
        if (e.getPersistentData().m_128471_(PREFIX + "Released")) return;
        e.getPersistentData().m_128356_(PREFIX + "HoldUntil", held
                ? p.m_9236_().m_46467_() + 12L : 0L);
        if (!held) release(p, e);
    }

    /**
     * The checks run in order, and the energy spend comes last, so failing any earlier check costs
     * no energy. M1Ready, kept on the player rather than the dragon, limits swipes to one per 12
     * ticks.
     */
    public static boolean scratch(ServerPlayer p) {
        if (SeaWeakness.blocked(p) || !p.m_6084_() || p.m_5833_()
                || p.m_21023_(MinePieceBridge.effect("stun"))
                || !(FruitAbility.avatar(p) instanceof LegendEntity e)
                || e.profile() != Profile.NIDHOGG || e.action() != 0
                || p.m_9236_().m_46467_() < p.getPersistentData().m_128454_(PREFIX + "M1Ready")
                || !FruitAbility.spend(p, 300D)) return false;
        // Odd counts pick the right claw and even counts the left, so cycle 1 is right, 2 is left,
        // 3 is right again.
        int cycle = p.getPersistentData().m_128451_("NidhoggArmCycle") + 1;
        p.getPersistentData().m_128405_("NidhoggArmCycle", cycle);
        e.getPersistentData().m_128379_("PlayerScratchLeft", (cycle & 1) == 0);
        e.m_6710_(null);
        MinePieceBridge.clearAction(e);
        e.startAction(21);
        e.getPersistentData().m_128405_(PREFIX + "Ticks", 0);
        e.getPersistentData().m_128405_(PREFIX + "Hits", 0);
        p.getPersistentData().m_128356_(PREFIX + "M1Ready",
                p.m_9236_().m_46467_() + 12L);
        return true;
    }

    /**
     * Returns false only when the entity isn't a Nidhogg owned by a server player; every other
     * path returns true, including when the action is force-finished by sea weakness, the owner
     * dying or being stunned.
     */
    public static boolean tick(LegendEntity e) {
        if (e.profile() != Profile.NIDHOGG
                || !(e.avatarOwner() instanceof ServerPlayer p)) return false;
        if (SeaWeakness.blocked(p)
                || !p.m_6084_()
                || p.m_21023_(MinePieceBridge.effect("stun"))) { e.finishExpansionAction(); return true; }
        int action = e.action();
        if (action == 0) return true;
        CompoundTag data = e.getPersistentData();
        // start stores 0, so the first tick of an action sees t = 1.
        int t = data.m_128451_(PREFIX + "Ticks") + 1;
        data.m_128405_(PREFIX + "Ticks", t);
        // Mirrors the owner's facing, tick counter and ground state so the dragon turns and
        // animates with the player.
        e.m_146922_(p.m_146908_()); e.f_20883_ = p.m_146908_(); e.m_5616_(p.m_146908_()); e.m_146926_(p.m_146909_());
        e.f_19797_ = p.f_19797_; e.m_6853_(p.m_20096_());
        if (action == 2 || action == 22) {
            // After release the action lingers 12 ticks, measured from ReleaseTime, before
            // finishing.
            if (data.m_128471_(PREFIX + "Released")) {
                if (p.m_9236_().m_46467_() - data.m_128454_(PREFIX + "ReleaseTime") >= 12L)
                    e.finishExpansionAction();
                return true;
            }
            if (p.m_9236_().m_46467_() > data.m_128454_(PREFIX + "HoldUntil")) {
                release(p, e); return true;
            }
            if (action == 2) {
                // Running out of energy releases early with a partial charge. Charge is t/60
                // capped at 1, so releasing at t = 30 fires at 0.5.
                if (!FruitAbility.spend(p, 200D / MAX_CHARGE)) { release(p, e); return true; }
                data.m_128350_(PREFIX + "Charge", Math.min(1F, t / (float)MAX_CHARGE));
                if (t >= MAX_CHARGE) release(p, e);
            } else {
                if (!FruitAbility.spend(p, 210D / MAX_BARRAGE)) { release(p, e); return true; }
                // Re-aims every tick: the centre of the box of a target found by Aim.target,
                // otherwise Aim.point at 224.
                LivingEntity target = Aim.target(p, e, 224D, 1.5D);
                Vec3 point = target != null ? target.m_20191_().m_82399_()
                        : Aim.point(p, 224D);
                data.m_128347_(PREFIX + "X", point.f_82479_);
                data.m_128347_(PREFIX + "Y", point.f_82480_);
                data.m_128347_(PREFIX + "Z", point.f_82481_);
                Vec3 mouth = DragonMouth.position(e);
                // Two shots per tick, with a 120-shot cap; 60 ticks at two per tick reach exactly
                // 120.
                for (int i = 0; i < 2 && data.m_128451_(PREFIX + "Shots") < 120; i++) {
                    int shot = data.m_128451_(PREFIX + "Shots");
                    data.m_128405_(PREFIX + "Shots", shot + 1);
                    // golden-angle spiral spread around the aim point; every fifth shot hits dead centre
                    double angle = shot * 2.399963229728653D;
                    // The offset is x = cos, y = half of sin, z = 0, an ellipse fixed to the world
                    // axes whatever the facing. Shot 1, at about 2.4 rad, lands about (-0.74,
                    // 0.34, 0) from the point.
                    double radius = shot % 5 == 0 ? 0D : 1D;
                    Vec3 aim = point.m_82520_(Math.cos(angle) * radius,
                            Math.sin(angle) * radius * 0.5D, 0D);
                    EnergyBeam beam = DemonicLegends.ENERGY_BEAM.get()
                            .m_20615_(p.m_9236_());
                    if (beam != null) {
                        beam.initializeFocused(e, mouth, aim, 10F);
                        p.m_9236_().m_7967_(beam);
                    }
                    data.m_128405_("MiniLightningShots",
                            data.m_128451_("MiniLightningShots") + 1);
                }
                if (t >= MAX_BARRAGE) release(p, e);
            }
            return true;
        }
        if (action == 20) {
            // The bite lands on tick 17 and the action ends at 30. Each impact builds its own hit
            // set, so a victim inside both the mouth zone and the zone 20 blocks ahead takes 110
            // and then 60.
            if (t == 17) {
                Vec3 mouth = e.rigPoint("nidhogg", "nidhogg_bite", 0.85F, "mouth");
                impact(e, mouth, 22D, 110F, 10F);
                impact(e, e.m_20182_().m_82549_(p.m_20154_()
                        .m_82542_(1D, 0D, 1D).m_82541_().m_82490_(20D)), 24D, 60F, 8F);
            }
            if (t >= 30) e.finishExpansionAction();
            return true;
        }
        if (action == 21) {
            if (t == 6) {
                // One set is shared by both swipe zones, so a victim inside both is damaged once.
                // The claw point is moved down to the dragon's own height.
                HashSet<LivingEntity> hit = new HashSet<>();
                boolean left = data.m_128471_("PlayerScratchLeft");
                Vec3 claw = e.rigPoint("nidhogg",
                        left ? "nidhogg_scratch_left" : "nidhogg_scratch_right",
                        0.3F, left ? "left_claw" : "right_claw");
                impact(e, new Vec3(claw.f_82479_, e.m_20186_(), claw.f_82481_),
                        22D, 45F, 11F, hit);
                impact(e, e.m_20182_().m_82549_(p.m_20154_()
                        .m_82542_(1D, 0D, 1D).m_82541_().m_82490_(12D)), 27D, 45F, 12F, hit);
                data.m_128405_("PlayerScratchImpacts",
                        data.m_128451_("PlayerScratchImpacts") + 1);
            }
            if (t >= 12) e.finishExpansionAction();
            return true;
        }
        e.finishExpansionAction();
        return true;
    }

    /**
     * Once a charged blast is released on an avatar, animation time restarts at 3 plus seconds
     * since release. For example, 10 ticks after release with partial 0.5 gives 3 + 10.5/20 =
     * 3.525. Otherwise the normal action time is returned.
     */
    public static float animationTime(LegendEntity e, float partial) {
        float age = e.actionTime(partial);
        if (!e.avatar() || e.profile() != Profile.NIDHOGG || e.action() != 2
                || !e.getPersistentData().m_128471_(PREFIX + "Released")) return age;
        return 3F + (e.m_9236_().m_46467_()
                - e.getPersistentData().m_128454_(PREFIX + "ReleaseTime") + partial) / 20F;
    }

    /**
     * Keys absent on the source are skipped rather than written with defaults; each present tag is
     * copied.
     */
    public static void snapshot(LegendEntity source, CompoundTag out) {
        for (String key : new String[] {PREFIX + "Released", PREFIX + "ReleaseTime",
                PREFIX + "Charge", "PlayerScratchLeft", "NidhoggSizeScale"}) {
            Tag tag = source.getPersistentData().m_128423_(key);
            if (tag != null) out.m_128365_(key, tag.m_6426_());
        }
    }

    /**
     * The same five keys as snapshot, copied the other way onto the clone.
     */
    public static void applySnapshot(LivingEntity clone, CompoundTag data) {
        for (String key : new String[] {PREFIX + "Released", PREFIX + "ReleaseTime",
                PREFIX + "Charge", "PlayerScratchLeft", "NidhoggSizeScale"}) {
            Tag tag = data.m_128423_(key);
            if (tag != null) clone.getPersistentData().m_128365_(key, tag.m_6426_());
        }
    }

    private static void impact(LegendEntity e, Vec3 point, double range, float damage, float blast) {
        impact(e, point, range, damage, blast, new HashSet<>());
    }

    /**
     * Range is scaled by NidhoggScaling.scale and damage by its power. Candidates come from a box
     * of ±scaledRange, then distance, ally status and the hit set filter them. The explosion fires
     * at the point whether anything was hit or not, with blast and 1.6×blast, so 10 gives 16.
     */
    private static void impact(LegendEntity e, Vec3 point, double range, float damage,
            float blast, HashSet<LivingEntity> hit) {
        ServerLevel level = (ServerLevel) e.m_9236_();
        float power = NidhoggScaling.power(e);
        double scaledRange = range * NidhoggScaling.scale(e);
        float scaledDamage = damage * power;
        for (Map.Entry<LivingEntity, Double> target : BlastTargets.nearby(level,
                new AABB(point, point).m_82400_(scaledRange), point).entrySet()) {
            LivingEntity victim = target.getKey();
            if (!(target.getValue() > scaledRange) && !LegendDamage.ally(e, victim)
                    && hit.add(victim)) LegendDamage.hit(victim, e,
                            e.avatarOwner(), scaledDamage);
        }
        ImpactExplosion.detonate(level, e, e.m_269291_()
                .m_269333_(e), point, blast, blast * 1.6F, true, false);
    }

    /**
     * Casts up to 112 blocks along the look direction against block colliders, ignoring fluids. On
     * a miss it drops 256 blocks down from the ray's end; if that also misses, it uses the end's
     * x/z at the player's feet height.
     */
    private static Vec3 areaAim(ServerPlayer p) {
        Vec3 start = p.m_146892_();
        Vec3 end = start.m_82549_(p.m_20154_().m_82490_(112D));
        BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        Vec3 base = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
        if (hit.m_6662_() == HitResult.Type.MISS) {
            BlockHitResult below = p.m_9236_().m_45547_(new ClipContext(base,
                    base.m_82520_(0D, -256D, 0D), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, p));
            base = below.m_6662_() == HitResult.Type.MISS
                    ? new Vec3(base.f_82479_, p.m_20186_(), base.f_82481_)
                    : below.m_82450_();
        }
        return base;
    }

    /**
     * The Released flag makes this run once per action. Only the charge action spawns a blast,
     * using the stored Charge, and sets cooldown slot 0; the barrage only sets slot 2.
     */
    private static void release(ServerPlayer owner, LegendEntity e) {
        CompoundTag data = e.getPersistentData();
        if (data.m_128471_(PREFIX + "Released")) return;
        data.m_128379_(PREFIX + "Released", true);
        data.m_128356_(PREFIX + "ReleaseTime", owner.m_9236_().m_46467_());
        if (e.action() == 2) {
            Vec3 mouth = DragonMouth.position(e);
            Vec3 direction = owner.m_20154_().m_82541_();
            NidhoggBlast blast = DemonicLegends.BLAST.get()
                    .m_20615_(owner.m_9236_());
            if (blast != null) {
                blast.initializePlayer(e, mouth, direction,
                        data.m_128457_(PREFIX + "Charge"));
                owner.m_9236_().m_7967_(blast);
            }
            data.m_128405_("NidhoggBlastsFired",
                    data.m_128451_("NidhoggBlastsFired") + 1);
            e.m_5496_(SoundEvents.f_11896_, 8F, 0.5F);
            FruitAbility.cooldown(owner, 0);
        } else FruitAbility.cooldown(owner, 2);
    }
}
