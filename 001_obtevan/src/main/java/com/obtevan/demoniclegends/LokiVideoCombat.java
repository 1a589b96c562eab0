/*
 * Runs Loki's hammer moves, actions 90 through 94. tick is the per-tick driver: it cancels moves
 * when the entity is blocked, picks a target, lets the transformation check go first, then draws a
 * weighted ready move. nativeBegin72 validates and starts a move, storing cooldown and rotation
 * state in persistent data. nativeAction72 then advances it through timed damage stages that
 * strike applies. An in-memory Cast per entity holds the start tick, the locked target, per-stage
 * hit sets and per-target damage totals, and cancel or death discards it.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.update19814.Thor73;
import com.obtevan.demoniclegends.upgrade.GiantMovement;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;
import com.obtevan.demoniclegends.upgrade.LokiEquipment;
import com.obtevan.demoniclegends.upgrade.LokiHaki;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiVideoCombat {
    public static final int LEAP = 90;
    public static final int ERUPTION = 91;
    public static final int SHOCKWAVE = 92;

    /**
     * duration and the stage ticks count game ticks from the cast start. impact / 20 becomes
     * seconds for rigPoint, and cooldown is added to the current tick. cap limits total damage to
     * one target per cast, and radius is the strike reach.
     */
    public record Move(int action, String name, String clip, int duration, int impact, int energy, int cooldown, long bounty, float cap, float radius) {}

    /**
     * move() indexes this array by action minus LEAP, so entry k must hold action 90 + k.
     */
    public static final Move[] MOVES = Thor73.moves(new Move[]{
        new Move(LEAP, "Ragnir: Leaping Thunder Slam", "loki_thunderfall", 54, 24, 140, 140, 0L, 42.0F, 28.0F),
        new Move(ERUPTION, "Ragnir: Conqueror's Eruption", "loki_conqueror_eruption", 56, 16, 240, 140, 1_000_000_000L, 63.0F, 34.0F),
        new Move(SHOCKWAVE, "Ragnir: Ragnarok Shockwave", "loki_ragnarok_shockwave", 100, 22, 360, 160, 3_000_000_000L, 80.0F, 40.0F),
        new Move(93, "Ragnir: Ice Prison", "loki_conqueror_eruption", 32, 14, 160, 140, 0L, 0.0F, 64.0F)});

    /**
     * hits has five sets because the longest stage schedule has five entries. stages is a bitmask
     * of stages already struck.
     */
    private static final class Cast {
        final long start; final UUID target; final Set<UUID>[] hits; final Map<UUID, Float> damage = new HashMap<>(); int stages;
        Cast(LegendEntity entity) {
            start = entity.m_9236_().m_46467_(); target = entity.m_5448_() == null ? null : entity.m_5448_().m_20148_();
            hits = new Set[5]; for (int i = 0; i < hits.length; i++) hits[i] = new HashSet<>();
        }
    }
    /**
     * The keys are held weakly, so a Cast does not keep an otherwise unreferenced entity alive.
     */
    private static final Map<LegendEntity, Cast> CASTS = new WeakHashMap<>();

    /**
     * Returns null outside 90..94, which callers use to tell hammer moves from other actions.
     */
    public static Move move(int action) { return action >= LEAP && action <= 94 ? MOVES[action - LEAP] : null; }
    public static String clip(int action) { Move move = move(action); return move == null ? "" : move.clip; }
    public static boolean nativeBegin72(LegendEntity entity, int action) {
        Move move = move(action);
        // The avatar form skips the equipment and cooldown checks but not the others.
        if (move == null || entity.profile() != Profile.LOKI || entity.dragon() || entity.m_9236_().f_46443_ || !entity.m_6084_() || entity.action() != 0 || SeaWeakness.blocked(entity) || IcePrison.frozen(entity) || (!entity.avatar() && !LokiEquipment.canUse(entity)) || (!entity.avatar() && !LokiCooldown.ready(entity)) || entity.m_21023_(MinePieceBridge.effect("stun"))) return false;
        long now = entity.m_9236_().m_46467_();
        if (!entity.avatar() && now < entity.getPersistentData().m_128454_("LokiVideoReady" + action)) return false;
        LivingEntity target = entity.m_5448_();
        // An allied target is dropped as the entity's target and the move is refused.
        if (target != null && LegendDamage.ally(attacker(entity), target)) { entity.m_6710_(null); return false; }
        if (target != null) entity.face(target);
        // Avatars and possessed entities may swing without reach, and a null target also skips the
        // range check.
        if (target != null && !entity.avatar() && !Possession.controlled(entity) && !inRange(entity, target, move)) return false;
        // The Cast snapshots the current tick and the target's UUID, and nativeAction72 measures
        // elapsed time from that start.
        MinePieceBridge.clearAction(entity); entity.startAction(action); CASTS.put(entity, new Cast(entity));
        if (!entity.avatar()) LokiCooldown.used(entity);
        CompoundTag tag = entity.getPersistentData(); if (!entity.avatar()) tag.m_128356_("LokiVideoReady" + action, now + move.cooldown);
        // The rotation bit is action minus LEAP, so ERUPTION sets bit 1 (value 2).
        tag.m_128405_("LokiVideoLast", action); tag.m_128405_("LokiVideoCycleMask", tag.m_128451_("LokiVideoCycleMask") | (1 << (action - LEAP))); tag.m_128405_("LokiVideoUses" + action, tag.m_128451_("LokiVideoUses" + action) + 1);
        return true;
    }

    public static LivingEntity attacker(LegendEntity entity) { return entity.avatarOwner() == null ? entity : entity.avatarOwner(); }
    /**
     * Only a running hammer move is finished, so cancelling during any other action just discards
     * the Cast and ice state.
     */
    public static void cancel(LegendEntity entity) { LokiIce72.clear(entity); CASTS.remove(entity); if (move(entity.action()) != null) { entity.finishExpansionAction(); MinePieceBridge.clearAction(entity); } }
    public static boolean tick(LegendEntity entity) {
        // Thor73.tick returning true takes over the whole tick.
        if (Thor73.tick(entity)) return true;
        if (entity.m_9236_().f_46443_) return true;
        if (!entity.m_6084_()) { cancel(entity); return true; }
        if (!entity.avatar()) entity.initializeEquipment(); MinePieceBridge.applyBossBuffs(entity); GiantMovement.prepare(entity);
        // Any of these blocked states aborts a running move as well.
        if (SeaWeakness.blocked(entity) || IcePrison.frozen(entity) || (!entity.avatar() && !LokiEquipment.canUse(entity)) || entity.m_21023_(MinePieceBridge.effect("stun"))) { cancel(entity); return true; }
        // A running hammer move is advanced by LokiIce72.action, not by the selection below.
        if (move(entity.action()) != null) return LokiIce72.action(entity);
        if (entity.action() == 3 || entity.action() == 4 || entity.action() == 6 || entity.action() == 40 || entity.action() == 41 || entity.action() == 43) { entity.finishExpansionAction(); MinePieceBridge.clearAction(entity); }
        // Only an autonomous entity with no action in progress picks new attacks.
        if (entity.avatar() || Possession.controlled(entity) || entity.m_21525_() || entity.action() != 0) return true;
        LivingEntity target = entity.m_5448_();
        // The target falls back from the current target to m_21188_, then to the nearest valid
        // faction enemy within 128 blocks. The result is stored even when it is null.
        if (!valid(entity, target)) { target = entity.m_21188_(); if (!valid(entity, target)) target = entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(128.0D), candidate -> valid(entity, candidate) && entity.isFactionEnemy(candidate)).stream().min(Comparator.comparingDouble(entity::m_20280_)).orElse(null); entity.m_6710_(target); }
        if (target == null) return true; entity.face(target); CombatUpgrade.pursue(entity, target); long now = entity.m_9236_().m_46467_(); CompoundTag tag = entity.getPersistentData();
        LokiNidhoggCombat1957.beforeBasic(entity, target);
        // If the transformation started or an animation is playing, no hammer move is chosen this
        // tick.
        if (LokiNidhoggCombat1957.combatOrTransformation(entity) || MinePieceBridge.busy(entity)) return true;
        if (!LokiCooldown.ready(entity) || !entity.m_142582_(target)) return true;
        // Masking with 31 keeps the bits for actions 90 to 94. Once all five are set the cycle
        // restarts from empty.
        List<Integer> ready = new ArrayList<>(); int last = tag.m_128451_("LokiVideoLast"); int cycle = tag.m_128451_("LokiVideoCycleMask") & 31; if (cycle == 31) { cycle = 0; tag.m_128405_("LokiVideoCycleMask", 0); }
        boolean anyReady = false;
        // anyReady is true when some ready, in-range move has not yet been used in this cycle.
        for (Move move : MOVES) if ((cycle & (1 << (move.action - LEAP))) == 0 && now >= tag.m_128454_("LokiVideoReady" + move.action) && inRange(entity, target, move)) anyReady = true;
        // When anyReady is true, only unused moves enter the pool. Copies are 1 for the last used
        // move, 4 for LEAP and 3 for the others. For example, with last = ERUPTION and LEAP and
        // SHOCKWAVE still unused, LEAP wins with odds 4/7.
        for (Move move : MOVES) if (now >= tag.m_128454_("LokiVideoReady" + move.action) && inRange(entity, target, move) && (!anyReady || (cycle & (1 << (move.action - LEAP))) == 0)) { int copies = move.action == last ? 1 : (move.action == LEAP ? 4 : 3); for (int i = 0; i < copies; i++) ready.add(move.action); }
        if (!ready.isEmpty()) begin(entity, ready.get(entity.m_217043_().m_188503_(ready.size())));
        return true;
    }

    private static boolean valid(LegendEntity entity, LivingEntity target) { return target != null && target != entity && target.m_6084_() && target.m_9236_() == entity.m_9236_() && !LegendDamage.ally(attacker(entity), target) && !entity.m_7307_(target); }
    /**
     * Measures the distance from the predicted hammer contact at impact time to the nearest point
     * of the target's box. The limit is (radius + 1)^2, one block more than strike allows, so
     * LEAP's is 29^2 = 841.
     */
    private static boolean inRange(LegendEntity entity, LivingEntity target, Move move) { Vec3 p = entity.rigPoint("loki", move.clip, move.impact / 20.0F, "hammer_contact"); AABB b = target.m_20191_(); Vec3 c = new Vec3(Math.max(b.f_82288_, Math.min(b.f_82291_, p.f_82479_)), Math.max(b.f_82289_, Math.min(b.f_82292_, p.f_82480_)), Math.max(b.f_82290_, Math.min(b.f_82293_, p.f_82481_))); return c.m_82557_(p) <= (move.radius + 1.0F) * (move.radius + 1.0F); }
    public static boolean nativeAction72(LegendEntity entity) {
        // A move with no Cast, for example one that was not begun through nativeBegin72, is
        // cancelled.
        Cast cast = CASTS.get(entity); Move move = move(entity.action()); if (cast == null) { cancel(entity); return true; }
        // A locked target that is gone or no longer valid cancels the move. A cast begun with no
        // target never checks.
        if (cast.target != null && entity.m_9236_() instanceof ServerLevel level) { if (!(level.m_8791_(cast.target) instanceof LivingEntity target) || !valid(entity, target)) { cancel(entity); return true; } }
        // Scaling velocity by (0, 1, 0) drops horizontal motion but keeps falling.
        entity.holdActionFacing(); entity.m_21573_().m_26573_(); entity.m_6858_(false); entity.m_20256_(entity.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
        // Actions other than LEAP and ERUPTION, including 93, use the five-stage schedule.
        int elapsed = (int)(entity.m_9236_().m_46467_() - cast.start); int[] stages = move.action == LEAP ? new int[]{24} : move.action == ERUPTION ? new int[]{16, 23, 30, 37} : new int[]{22, 45, 57, 69, 81};
        // The bitmask fires each stage once even if a tick is skipped. Damage sums reach the caps
        // exactly: ERUPTION 36 + 3 × 9 = 63, and SHOCKWAVE 44 + 4 × 9 = 80.
        for (int i = 0; i < stages.length; i++) if (elapsed >= stages[i] && (cast.stages & (1 << i)) == 0) { cast.stages |= 1 << i; strike(entity, cast, move, i, move.action == LEAP ? 42.0F : move.action == ERUPTION ? (i == 0 ? 36.0F : 9.0F) : (i == 0 ? 44.0F : 9.0F)); }
        // Finishing also delays the next basic attack by 8 ticks through UpgradeNextAttack.
        if (elapsed >= move.duration) { cancel(entity); entity.getPersistentData().m_128356_("UpgradeNextAttack", entity.m_9236_().m_46467_() + 8L); }
        return true;
    }

    private static void strike(LegendEntity entity, Cast cast, Move move, int stage, float damage) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return; Vec3 point = CombatUpgrade.ground(entity, entity.rigPoint("loki", move.clip, move.impact / 20.0F, "hammer_contact")); LivingEntity actor = attacker(entity);
        // A target is hit once per stage and never past cap; with cap 63 and 60 already dealt, a 9
        // becomes 3. The damage is recorded before LegendDamage.hit, and f_19802_ = 0 lets
        // same-tick hits land. Only a hit that lands gets knockback away from the point, stronger
        // on stage 0.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(move.radius), candidate -> valid(entity, candidate))) { AABB b = target.m_20191_(); Vec3 c = new Vec3(Math.max(b.f_82288_, Math.min(b.f_82291_, point.f_82479_)), Math.max(b.f_82289_, Math.min(b.f_82292_, point.f_82480_)), Math.max(b.f_82290_, Math.min(b.f_82293_, point.f_82481_))); if (c.m_82557_(point) > move.radius * move.radius || !cast.hits[stage].add(target.m_20148_())) continue; float dealt = Math.min(damage, Math.max(0.0F, move.cap - cast.damage.getOrDefault(target.m_20148_(), 0.0F))); if (dealt <= 0.0F) continue; cast.damage.merge(target.m_20148_(), dealt, Float::sum); target.f_19802_ = 0; if (LegendDamage.hit(target, entity, actor, dealt)) { Vec3 away = target.m_20182_().m_82546_(point).m_82542_(1.0D, 0.0D, 1.0D).m_82541_().m_82490_(stage == 0 ? 2.2D : 1.1D); target.m_5997_(away.f_82479_, stage == 0 ? 0.9D : 0.45D, away.f_82481_); } }
        LokiHaki.impact(entity, point, move.radius);
        // Explosions happen on the first stage of every move and on every ERUPTION stage.
        if (stage == 0 || move.action == ERUPTION) ImpactExplosion.detonate(level, entity, entity.m_269291_().m_269104_(entity, actor), point, stage == 0 ? 11.0F : 6.0F, stage == 0 ? 22.0F : 12.0F, true, true);
        // The stage mask is copied to persistent data after each strike.
        level.m_5594_(null, BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_), stage == 0 ? SoundEvents.f_11913_ : SoundEvents.f_11912_, SoundSource.HOSTILE, stage == 0 ? 4.0F : 2.0F, 0.75F); entity.getPersistentData().m_128405_("LokiVideoStage" + move.action, cast.stages);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof LegendEntity entity) cancel(entity); }

    private LokiVideoCombat() {}

    /**
     * Action 94 is started by Thor73, and marked used in the rotation as nativeBegin72 marks the
     * others; every other move goes through LokiIce72.
     */
    public static boolean begin(LegendEntity entity, int action) {
        if (action == 94) {
            if (!Thor73.begin(entity, action)) return false;
            // Only the last action and rotation bit 4 are stored here; no per-action ready tick or
            // use count is set.
            CompoundTag tag = entity.getPersistentData(); tag.m_128405_("LokiVideoLast", action); tag.m_128405_("LokiVideoCycleMask", tag.m_128451_("LokiVideoCycleMask") | (1 << (action - LEAP)));
            return true;
        }
        return LokiIce72.begin(entity, action);
    }
}
