/*
 * Runs a wind power set for players whose fruit capability holds the wind fruit and for
 * NativeHumans.Dragon mobs. A State per entity, kept in a weak map, holds mob energy, the timed
 * sword and domain stances, and at most one running Cast, which owns its own Shot projectiles and
 * a per-victim damage ledger. A cast begins in start, called from a player key press or from the
 * mob AI in tickCombatAi. Each server tick, the living-tick handler calls tick, which charges
 * upkeep, drives the cast by its age in ticks and ends it through finish. Event handlers reflect
 * projectiles during REVERSAL, turn melee into sword swings and clear state on death, logout or
 * dimension change; snapshot packs the state for WindNetwork to send to clients.
 */
package com.obtevan.demoniclegends.wind;

import com.obtevan.demoniclegends.FlameAbility;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.NativeFruitFlight;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.balance.CombatBalance;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;
import com.obtevan.demoniclegends.mixin.KidGoalAccess;
import com.obtevan.demoniclegends.release.FruitRules1952;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.SaboEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WindController {

    /**
     * State lives only in memory and is keyed weakly, so an unloaded entity drops out without
     * cleanup. get creates an entry on demand, state only reads one, and clear removes it.
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();
    /**
     * Mobs that already received the blocking goal from install; the set's add result is what
     * stops a second goal being added to the same mob instance.
     */
    private static final Set<Mob> GOALS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Fixed modifier ids let modifier remove the previous wind modifier before adding the new
     * value, so repeated recalculation replaces a bonus instead of stacking it.
     */
    private static final UUID SPEED = UUID.fromString("18300000-0000-4000-8000-000000000001");
    private static final UUID RATE = UUID.fromString("18300000-0000-4000-8000-000000000002");
    private static final UUID STABILITY = UUID.fromString("18300000-0000-4000-8000-000000000003");
    private static final UUID REACH = UUID.fromString("18300000-0000-4000-8000-000000000004");

    /**
     * Used both as a NativeCooldown key and as a persistent-data key; retireAwakening deletes it.
     */
    public static final String AWAKE_READY = "WindAwakeReady183";

    private WindController() {
    }

    /**
     * Fields ending in Until, Paid or Ready, and the fields last, next and nextPlan, are game-time
     * ticks compared against the current world time. A zero Until field means that stance is off.
     */
    public static final class State {
        /**
         * Starts at Long.MIN_VALUE so the first real game time never matches it and the first tick
         * is always processed.
         */
        public long last = Long.MIN_VALUE;
        /**
         * Earliest tick at which the mob AI may pick a new move; finish and tickCombatAi push it
         * forward.
         */
        public long next;
        public long planUntil;
        public long nextPlan;
        public long hoverUntil;
        public long landUntil;
        public long swordUntil;
        public long awakeUntil;
        public long domainUntil;
        /**
         * Zero means the key is not held; otherwise it is the tick the key went down, which input
         * compares on release.
         */
        public long swordCharge;
        public long meleeReady;
        public long swordPaid;
        public long awakePaid;
        public WindMove plan;
        public boolean borrowedSword;
        public Cast cast;
        public ItemStack priorHand;
        /**
         * Energy pool for non-players only, kept between 0 and 1000; players pay from their
         * MinePiece capability instead. tick regenerates it and saves it under WindEnergy183, and
         * get reads it back.
         */
        public double energy = 1000;
        /**
         * The last four moves cast, oldest first; choices and the storm plan use it to lower the
         * chance of repeating a move.
         */
        public final ArrayDeque<WindMove> history = new ArrayDeque<>();
    }

    /**
     * One technique in progress: every step in tickCast is keyed to the ticks elapsed since start,
     * and the cast ends once its duration has passed and its shots are gone.
     */
    public static final class Cast {
        public final WindMove move;
        public final long start;
        public final UUID target;
        public final Vec3 origin;
        public Vec3 center;
        public Vec3 end;
        public Vec3 aim;
        /**
         * Damage already dealt to each victim during this cast, so FruitRules1952.allowance can
         * hold all hits of one cast under the move's cap.
         */
        public final Map<UUID, Float> ledger = new HashMap<>();
        public final List<Shot> shots = new ArrayList<>();
        /**
         * Zero for normal casts; 183 marks the vertical sword slash, which tickCast handles on its
         * own path.
         */
        public int phase;
        public int charge;
        public double travel;
        public boolean countered;
        /**
         * Starts at the cast tick, and input moves it to the tick of the latest key press.
         */
        public long held;
        public boolean impact;

        /**
         * With no target, center sits 12 blocks ahead along the look vector and aim is the look
         * direction. With a target, center is the target's position and aim points from the mouth
         * to the middle of its box. end is then the mouth plus aim times move.range; for example,
         * range 25 and aim (1,0,0) put end 25 blocks along +X from the mouth.
         */
        Cast(LivingEntity source, WindMove move, LivingEntity target, long now) {
            this.move = move;
            start = now;
            held = now;
            this.target = target == null ? null : target.m_20148_();
            origin = source.m_20182_();
            center = target == null ? origin.m_82549_(source.m_20154_().m_82490_(12)) : target.m_20182_();
            aim = target == null ? source.m_20154_() : target.m_20191_().m_82399_().m_82546_(mouth(source)).m_82541_();
            end = mouth(source).m_82549_(aim.m_82490_(move.range));
        }
    }

    /**
     * A projectile owned by a Cast. kind picks behaviour in shots: 1 stuns and pushes harder, 2
     * leaves a larger blast when it ends, and 3 homes in and sticks to its target before
     * exploding. Kind 0 comes from SCYTHE and kind 4 from reflected projectiles.
     */
    public static final class Shot {
        public final int kind;
        public final float damage;
        public final double range, speed;
        public Vec3 pos, last, dir;
        public double travel;
        /**
         * impact stays at -1 until a kind 3 shot reaches its target; it then holds the age at that
         * moment, and later timing is measured from it.
         */
        public int age, impact = -1;
        /**
         * Victims this shot has already hit, so a shot damages each entity at most once along its
         * path.
         */
        public final Set<UUID> touched = new HashSet<>();

        Shot(int kind, Vec3 pos, Vec3 dir, float damage, double range, double speed) {
            this.kind = kind;
            // last starts at the spawn point so the first sweep runs from the mouth to the first
            // step.
            this.last = this.pos = pos;
            this.dir = dir;
            this.damage = damage;
            this.range = range;
            this.speed = speed;
        }
    }

    /**
     * Returns null for entities that were never ticked with the power or whose state was cleared;
     * callers check for that before use.
     */
    public static State state(LivingEntity e) {
        return STATES.get(e);
    }

    /**
     * Creates the state lazily. A saved energy value is clamped into 0..1000. If a mob still holds
     * the summoned wind sword while its saved hand remains in persistent data, the saved item is
     * put back, because a fresh state has no sword stance to end it. The timed stance keys are
     * then zeroed so persistent data agrees with the empty state.
     */
    private static State get(LivingEntity e) {
        return STATES.computeIfAbsent(e, ignored -> {
            State state = new State();
            var data = e.getPersistentData();

            if (data.m_128441_("WindEnergy183")) {
                state.energy = Math.max(0, Math.min(1000, data.m_128459_("WindEnergy183")));
            }

            if (e instanceof Mob) {
                if (data.m_128441_("WindSavedHand183")) {
                    if (e.m_21205_().m_150930_(WindRegistry.SWORD.get())) {
                        e.m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(data.m_128469_("WindSavedHand183")));
                    }
                    data.m_128473_("WindSavedHand183");
                }
            }

            data.m_128356_("WindSwordUntil183", 0);
            data.m_128356_("WindAwakeUntil183", 0);
            data.m_128356_("WindDomainUntil183", 0);
            return state;
        });
    }

    public static boolean dragon(Entity e) {
        return e instanceof NativeHumans.Dragon;
    }

    /**
     * True only when the registry fruit exists and the entity's MinePiece capability holds that
     * item as its devil fruit; entities without the capability count as false.
     */
    public static boolean fruit(Entity e) {
        return e != null && WindRegistry.FRUIT.isPresent() && e.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> v.PlayerDevilFruit.m_150930_(WindRegistry.FRUIT.get())).orElse(false);
    }

    /**
     * Reads the persistent timestamp rather than State, so it also works for entities without a
     * State, and the stance counts as ended as soon as world time passes the stored tick.
     */
    public static boolean sword(Entity e) {
        return e != null && e.getPersistentData().m_128454_("WindSwordUntil183") > e.m_9236_().m_46467_();
    }

    public static boolean awake(Entity e) {
        return false;
    }

    public static boolean busy(LivingEntity e) {
        return state(e) != null && state(e).cast != null;
    }

    /**
     * Players pay in proportion to their energy maximum, never below base; for example,
     * PlayerEnergyMAX 3000 turns a base cost of 40 into 120. Mobs pay the base cost from
     * State.energy.
     */
    public static double cost(Entity e, double base) {
        if (!(e instanceof ServerPlayer)) {
            return base;
        }

        return base * e.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> Math.max(1, v.PlayerEnergyMAX) / 1000).orElse(1d);
    }

    /**
     * Fails without taking anything when the pool is short, and the 0.000001 margin lets an amount
     * equal to the pool pass despite rounding. Creative players pass and pay nothing, and players
     * without the capability always fail.
     */
    public static boolean pay(LivingEntity e, double base) {
        double amount = cost(e, base);

        if (e instanceof ServerPlayer player) {
            var vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);

            if (vars == null || (!player.m_7500_() && vars.PlayerEnergy + 0.000001 < amount)) {
                return false;
            }

            if (!player.m_7500_()) {
                vars.PlayerEnergy -= amount;
                vars.syncPlayerVariables(player);
            }

            return true;
        }

        State state = get(e);

        if (state.energy + 0.000001 < amount) {
            return false;
        }

        state.energy -= amount;
        return true;
    }

    /**
     * Indices run 0..12 for the thirteen moves. Non-players may use every move; players depend on
     * the move's SkillBounty entry.
     */
    public static boolean unlocked(Entity e, int index) {
        if (index < 0 || index >= 13) {
            return false;
        }

        if (!(e instanceof Player)) {
            return true;
        }

        return SkillBounty.unlocked(e, WindMove.at(index).bounty);
    }

    /**
     * The client reads the synced capability and the server reads persistent data. floorMod keeps
     * the result in 0..12 even for negative stored values; for example, -1 becomes 12.
     */
    public static int selected(Entity e) {
        int raw = e.m_9236_().f_46443_
                ? e.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> (int) v.PlayerSelectNumber).orElse(0)
                : e.getPersistentData().m_128451_("LegendsFruitSelect");

        return Math.floorMod(raw, 13);
    }

    /**
     * Steps the selection, then keeps moving in FruitRules1952.selectorDirection(step) past locked
     * moves, trying at most 13 indices. It stores the choice and reports the player-scaled cost to
     * MinePiece through TechniqueDecideProcedure and the synced select-cost fields. Nothing
     * changes while a cast runs.
     */
    public static void select(Entity entity, int step) {
        if (entity.m_9236_().f_46443_ || !(entity instanceof LivingEntity living) || busy(living)) {
            return;
        }

        int index = Math.floorMod(selected(entity) + step, 13);

        for (int i = 0; i < 13 && !unlocked(entity, index); i++) {
            index = Math.floorMod(index + FruitRules1952.selectorDirection(step), 13);
        }

        entity.getPersistentData().m_128405_("LegendsFruitSelect", index);

        WindMove move = WindMove.at(index);
        double amount = cost(entity, move.cost);
        TechniqueDecideProcedure.execute(entity, false, false, amount, index, move.title);

        MinepieceModVariables.PlayerVariables vars = FruitRuntime1952.vars(entity);
        if (vars != null) {
            vars.PlayerSelectCost = amount;
            vars.PlayerSelectCostOrgin = amount;
            vars.syncPlayerVariables(entity);
        }
    }

    /**
     * With the sword stance on and ZEPHYR selected, the press is consumed here without a cast, and
     * input handles the charged slash. Otherwise the selected move starts against a target found
     * within 44 blocks.
     */
    public static boolean press(ServerPlayer player) {
        FruitRuntime1952.prepareCreative(player);
        FruitRuntime1952.prepareCreative(player);

        int selected = selected(player);

        if (selected == WindMove.ZEPHYR.ordinal() && sword(player)) {
            return true;
        }

        return start(player, WindMove.at(selected), WindSpace.target(player, 44));
    }

    /**
     * During the sword stance with ZEPHYR selected and no cast, pressing records the tick and
     * releasing fires vertical if the key was held at least 20 ticks. For example, press at 100
     * and release at 125 gives 25, so the slash fires; shorter taps only reset the charge.
     */
    public static void input(ServerPlayer player, boolean pressed) {
        State state = state(player);

        if (state != null && sword(player) && selected(player) == WindMove.ZEPHYR.ordinal() && state.cast == null) {
            if (pressed && state.swordCharge == 0) {
                state.swordCharge = player.m_9236_().m_46467_();
            }

            if (!pressed && state.swordCharge > 0) {
                long held = state.swordCharge;
                state.swordCharge = 0;

                if (player.m_9236_().m_46467_() - held >= 20) {
                    vertical(player);
                }

            }

            return;
        }

        if (state == null || state.cast == null) {
            return;
        }

        // Outside the sword case, a press during a cast only moves the cast's held tick forward.
        if (pressed) {
            state.cast.held = player.m_9236_().m_46467_();
        }

    }

    /**
     * Shared gate for starting and continuing any wind action: the entity must be alive and not a
     * spectator, must have neither the STUN nor the SEA_POWER effect, and must not be blocked by
     * sea weakness, ice prison or the transformation seal. Mobs are also refused when m_21525_ is
     * set.
     */
    private static boolean allowed(LivingEntity e) {
        return e.m_6084_() && !e.m_5833_() && !e.m_21023_(MinepieceModMobEffects.STUN.get())
                && !e.m_21023_(MinepieceModMobEffects.SEA_POWER.get()) && !SeaWeakness.blocked(e)
                && !IcePrison.frozen(e) && (!(e instanceof Mob mob) || !mob.m_21525_())
                && !TransformationSeal.locked(e);
    }

    private static void message(LivingEntity entity, String text) {
        if (entity instanceof ServerPlayer player) {
            FruitRuntime1952.notice(player, Component.m_237113_(text), true);
        }
    }

    /**
     * JUDGMENT fires from a point beside the body instead of the mouth: 0.74 of the entity's
     * height up, 0.35 along the horizontal perpendicular (z, 0, -x) of the flat look vector, and
     * 0.7 forward. For a look of (1,0,0) the perpendicular is (0,0,-1).
     */
    public static Vec3 beamOrigin(LivingEntity e, WindMove move) {
        Vec3 mouth = mouth(e);

        if (move != WindMove.JUDGMENT) {
            return mouth;
        }

        Vec3 flat = e.m_20154_().m_82542_(1, 0, 1).m_82541_();
        Vec3 side = new Vec3(flat.f_82481_, 0, -flat.f_82479_);
        return e.m_20182_().m_82520_(side.f_82479_ * 0.35, e.m_20206_() * 0.74, side.f_82481_ * 0.35)
                .m_82549_(flat.m_82490_(0.7));
    }

    /**
     * Launch point for shots and aim: 85% of the entity's height, moved 0.4 blocks along the look
     * vector.
     */
    private static Vec3 mouth(LivingEntity e) {
        return e.m_20182_().m_82520_(0, e.m_20206_() * 0.85, 0).m_82549_(e.m_20154_().m_82490_(0.4));
    }

    /**
     * Every rejection returns false before anything is paid or changed, so the mob AI can fall
     * back to another choice. Checks run in this order: server side, power, ability to act, idle,
     * not in another MinePiece skill or guard, unlocked, and off cooldown.
     */
    public static boolean start(LivingEntity entity, WindMove move, LivingEntity requestedTarget) {
        FruitRuntime1952.prepareCreative(entity);

        if (!(entity.m_9236_() instanceof ServerLevel) || !(dragon(entity) || fruit(entity)) || !allowed(entity)
                || busy(entity) || MinePieceCombat.skillActive(entity) || MinePieceCombat.guarding(entity)) {
            return false;
        }

        long now = entity.m_9236_().m_46467_();
        State state = get(entity);

        if (!unlocked(entity, move.ordinal()) || now < NativeCooldown.until(entity, move.key())) {
            return false;
        }

        // Mobs need a sword stance or a held sword for SCAR; players instead get a temporary
        // borrowed stance further down.
        if (!(entity instanceof ServerPlayer) && move == WindMove.SCAR && !sword(entity)
                && !(entity.m_21205_().m_41720_() instanceof SwordItem)) {
            message(entity, "Wind Scar requires Spirit of Zephyr or a sword stance.");
            return false;
        }

        // ZEPHYR cannot be recast while its stance runs, and DOMINION cannot be recast while its
        // domain is up.
        if (move == WindMove.ZEPHYR && sword(entity)
                || move == WindMove.DOMINION && state.domainUntil > now) {
            return false;
        }

        // Targetless moves skip the target check. A player casting a directional move with no
        // target may fire along the look vector. Every other case needs an enemy within the move's
        // range and in line of sight, so a mob passing a null target is refused unless
        // WindSpace.enemy accepts null.
        boolean directional = WindCoverage.directional(move);
        boolean targetless = move == WindMove.ZEPHYR || move == WindMove.DOMINION
                || move == WindMove.REVERSAL || move == WindMove.GALE;

        if (!targetless && (!(entity instanceof ServerPlayer) || !directional || requestedTarget != null)
                && (!WindSpace.enemy(entity, requestedTarget)
                || WindSpace.distance(entity, requestedTarget) > move.range * (awake(entity) ? 1.15 : 1.0)
                || !entity.m_142582_(requestedTarget))) {
            return false;
        }

        // CATACLYSM and GRASP are limited per level: running casts of either kind in the same
        // level are counted against the WindRegistry.MAX_STORMS setting.
        boolean giant = move == WindMove.CATACLYSM || move == WindMove.GRASP;
        int storms = 0;
        if (giant) {
            for (var entry : STATES.entrySet()) {
                if (entry.getKey().m_9236_() != entity.m_9236_() || entry.getValue().cast == null) {
                    continue;
                }
                WindMove active = entry.getValue().cast.move;
                if (active == WindMove.CATACLYSM || active == WindMove.GRASP) {
                    storms++;
                    // counting stops at eight active storms
                    if (storms >= 8) {
                        break;
                    }
                }
            }
        }
        if (giant && storms >= WindRegistry.MAX_STORMS.get()) {
            return false;
        }

        // Payment comes after every other check, so a rejected cast never spends energy.
        if (!pay(entity, move.cost)) {
            message(entity, "Not enough MinePiece energy.");
            return false;
        }

        state.cast = new Cast(entity, move, requestedTarget, now);
        // A player casting SCAR without the stance gets one lasting the cast duration plus 5
        // ticks. borrowedSword makes endSword skip the ZEPHYR cooldown when this stance ends.
        if (entity instanceof ServerPlayer && move == WindMove.SCAR && !sword(entity)) {
            state.borrowedSword = true;
            state.swordUntil = now + move.duration + 5;
            state.swordPaid = now;
            entity.getPersistentData().m_128356_("WindSwordUntil183", state.swordUntil);
        }

        state.history.addLast(move);
        while (state.history.size() > 4) {
            state.history.removeFirst();
        }

        // ZEPHYR's cooldown is not started here; endSword starts it when a real stance ends.
        if (move != WindMove.ZEPHYR) {
            NativeCooldown.start(entity, move.key(), move.cooldown);
        }

        // Per-move use count kept in persistent data under WindUses183_ plus the move name.
        entity.getPersistentData().m_128405_("WindUses183_" + move.name(),
                entity.getPersistentData().m_128451_("WindUses183_" + move.name()) + 1);

        // The SKILL effect outlasts the cast by 44 ticks and marks the entity as busy for other
        // MinePiece code; finish removes it as soon as the cast ends.
        entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), move.duration + 44, 0, false, false));
        animate(entity, move.clip());

        // Stops the mob's current path so it does not keep walking during the wind-up.
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }

        WindEffects.sound(entity, "charge", 0.7f);
        WindNetwork.sync(entity);
        return true;
    }

    public static boolean awaken(LivingEntity e) {
        return false;
    }

    private static void endAwake(LivingEntity e, State state, long now) {
        retireAwakening(e);
    }

    /**
     * Returns at once when no stance is running, so calling it again does nothing. A real stance
     * ending starts a 600-tick ZEPHYR cooldown. A mob gets back the hand saved at summoning, or an
     * empty hand, but only if it still holds the wind sword. Modifiers are then recalculated,
     * which drops the reach and attack-rate bonuses.
     */
    private static void endSword(LivingEntity entity, State state, long now) {
        if (state.swordUntil == 0) {
            return;
        }

        state.swordUntil = 0;
        entity.getPersistentData().m_128356_("WindSwordUntil183", 0);

        if (!state.borrowedSword) {
            NativeCooldown.start(entity, WindMove.ZEPHYR.key(), 600);
        }

        state.borrowedSword = false;

        if (entity instanceof Mob mob && mob.m_21205_().m_150930_(WindRegistry.SWORD.get())) {
            mob.m_8061_(EquipmentSlot.MAINHAND, state.priorHand == null ? ItemStack.f_41583_ : state.priorHand);
        }

        state.priorHand = null;
        entity.getPersistentData().m_128473_("WindSavedHand183");
        modifiers(entity, state);
        WindNetwork.sync(entity);
    }

    /**
     * Always removes the old modifier with this id and adds a new one only for a non-zero amount,
     * so passing 0 clears the bonus. Attributes the entity lacks are skipped.
     */
    private static void modifier(LivingEntity e, Attribute attribute, UUID id, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = e.m_21051_(attribute);

        if (instance == null) {
            return;
        }

        instance.m_22120_(id);

        if (amount != 0) {
            instance.m_22125_(new AttributeModifier(id, "Wind power", amount, op));
        }
    }

    /**
     * Rebuilds all four bonuses from the current timestamps, so it must run whenever a stance
     * starts or ends. For example, with both sword and domain up, the RATE modifier becomes 0.2 +
     * 0.15 = 0.35 multiply-total, REACH gets +2 and STABILITY gets +0.4.
     */
    private static void modifiers(LivingEntity e, State state) {
        long now = e.m_9236_().m_46467_();

        modifier(e, Attributes.f_22279_, SPEED, (state.awakeUntil > now ? 0.25 : 0) + (state.domainUntil > now ? 0.2 : 0), AttributeModifier.Operation.MULTIPLY_TOTAL);
        modifier(e, Attributes.f_22283_, RATE, (state.swordUntil > now ? 0.2 : 0) + (state.domainUntil > now ? 0.15 : 0), AttributeModifier.Operation.MULTIPLY_TOTAL);
        modifier(e, Attributes.f_22278_, STABILITY, state.domainUntil > now ? 0.4 : 0, AttributeModifier.Operation.ADDITION);
        modifier(e, ForgeMod.ENTITY_REACH.get(), REACH, state.swordUntil > now ? 2 : 0, AttributeModifier.Operation.ADDITION);
    }

    /**
     * SaboEntity plays the clip directly; for every entity the clip name is also stored under
     * WindClip183.
     */
    private static void animate(LivingEntity e, String clip) {
        if (e instanceof SaboEntity sabo) {
            sabo.setAnimationProcedure(clip);
            sabo.setAnimation(clip);
        }
        e.getPersistentData().m_128359_("WindClip183", clip);
    }

    /**
     * Does nothing when no cast runs. Otherwise it schedules the next AI pick 10 to 24 ticks
     * ahead, since the random term is 0..14. It then resets the action tag, removes the SKILL
     * marker and returns to the empty clip. For mobs it undoes the m_20242_(true) set by the lift
     * and hover code.
     */
    private static void finish(LivingEntity e, State state) {
        if (state.cast == null) {
            return;
        }

        state.cast = null;
        state.next = e.m_9236_().m_46467_() + 10 + e.m_217043_().m_188503_(15);
        e.getPersistentData().m_128405_("WindAction183", 0);
        e.m_21195_(MinepieceModMobEffects.SKILL.get());
        animate(e, "empty");
        if (e instanceof Mob) {
            e.m_20242_(false);
        }
        WindNetwork.sync(e);
    }

    /**
     * Full teardown in order: flight first, since it needs no State, then the cast, the sword
     * stance and the domain, then the recalculated modifiers, and finally removal from the map.
     * The next get therefore starts from a fresh state that reads energy back from persistent
     * data.
     */
    public static void clear(LivingEntity e) {
        windFlightClear(e);

        State state = STATES.get(e);

        if (state == null) {
            return;
        }

        finish(e, state);
        long now = e.m_9236_().m_46467_();
        endSword(e, state, now);
        if (state.awakeUntil > 0) {
            endAwake(e, state, now);
        }
        state.domainUntil = 0;
        e.getPersistentData().m_128356_("WindDomainUntil183", 0);
        modifiers(e, state);
        STATES.remove(e);

        if (e instanceof Mob) {
            e.m_20242_(false);
        }

        WindNetwork.sync(e);
    }

    /**
     * Only enemies are hurt. allowance trims the amount against the move's cap and the damage this
     * cast already dealt to the victim; for example, if the trim leaves nothing, no hit happens.
     * f_19802_ is zeroed before the hit, and the ledger grows only when FenrirDamage.hit reports
     * success.
     */
    private static boolean damage(LivingEntity source, Cast cast, LivingEntity victim, float amount) {
        if (!WindSpace.enemy(source, victim)) {
            return false;
        }

        UUID key = victim.m_20148_();
        float done = cast.ledger.getOrDefault(key, 0F);
        float value = FruitRules1952.allowance(amount, cast.move.cap, done, FruitRuntime1952.windFactor(source));

        if (value <= 0F) {
            return false;
        }

        victim.f_19802_ = 0;
        if (FenrirDamage.hit(source, victim, value, value)) {
            cast.ledger.put(key, done + value);
            return true;
        }

        return false;
    }

    /**
     * Hits visible enemies within the radius; with pierce on, each victim actually damaged is also
     * knocked away from the center.
     */
    private static void area(LivingEntity source, Cast cast, Vec3 center, double radius, float amount, boolean pierce) {
        for (LivingEntity victim : WindSpace.near(source, center, radius)) {
            if (WindSpace.visible(source, center, victim) && damage(source, cast, victim, amount) && pierce) {
                WindSpace.push(victim, center, 1.2, 0.25);
            }
        }
    }

    /**
     * Players steer the beam with their look and mobs track their target; with no valid target the
     * beam keeps its aim. The new direction is blended 80/20 with the old, so the beam sweeps
     * gradually; for example, an old aim (1,0,0) and a new one (0,0,1) give about (0.97,0,0.24).
     * end is clipped against terrain by WindSpace.clip.
     */
    private static void beam(LivingEntity source, Cast cast, LivingEntity target, double length, double width, float amount) {
        double half = WindCoverage.beam(width);
        Vec3 start = beamOrigin(source, cast.move);
        Vec3 aim = source instanceof ServerPlayer
                ? source.m_20154_()
                : WindSpace.enemy(source, target)
                ? target.m_20191_().m_82399_().m_82546_(start).m_82541_()
                : cast.aim;
        cast.aim = cast.aim.m_82490_(0.8).m_82549_(aim.m_82490_(0.2)).m_82541_();
        cast.end = WindSpace.clip(source, start, start.m_82549_(cast.aim.m_82490_(length * (awake(source) ? 1.15 : 1.0))));

        // A broad box around the whole segment gathers at most 96 enemies; each is then tested
        // precisely with its own box inflated by half the beam width.
        AABB box = new AABB(start, cast.end).m_82400_(half);
        List<LivingEntity> fast = source.m_9236_().m_6443_(LivingEntity.class, box, entity -> WindSpace.enemy(source, entity))
                .stream().limit(96).toList();

        for (LivingEntity victim : fast) {
            AABB hit = victim.m_20191_().m_82400_(half);

            if ((hit.m_82390_(start) || hit.m_82371_(start, cast.end).isPresent())
                    && WindSpace.visible(source, start, victim) && damage(source, cast, victim, amount)) {
                WindSpace.push(victim, start, 0.35, 0.025);
            }
        }
    }

    /**
     * A cast keeps at most 16 live shots; extra shots are silently dropped.
     */
    private static void shoot(LivingEntity source, Cast cast, int kind, float amount, double range, double speed, Vec3 direction) {
        if (cast.shots.size() < 16) {
            cast.shots.add(new Shot(kind, mouth(source), direction.m_82541_(), amount,
                    range * (awake(source) ? 1.15 : 1), speed));
        }
    }

    /**
     * Moves every shot one step per tick and removes finished ones through the iterator.
     */
    private static void shots(LivingEntity source, Cast cast, LivingEntity target, long now) {
        Iterator<Shot> iterator = cast.shots.iterator();

        while (iterator.hasNext()) {
            Shot shot = iterator.next();
            shot.age++;

            // After a kind 3 shot hits, it follows the target's center: 25 damage 8 ticks after
            // impact, then a radius-6 blast of 30 at 20 ticks, after which it is removed. If the
            // target is gone, the shot is dropped at once.
            if (shot.impact >= 0) {
                int phase = shot.age - shot.impact;

                if (shot.kind == 3 && target != null) {
                    shot.pos = target.m_20191_().m_82399_();

                    if (phase == 8) {
                        damage(source, cast, target, 25);
                    }

                    if (phase == 20) {
                        area(source, cast, shot.pos, 6, 30, true);
                        WindEffects.blast(source, shot.pos, 5);
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }

                continue;
            }

            // Kind 3 homes in by blending 8% of the direction to the target into its heading each
            // tick.
            if (shot.kind == 3 && WindSpace.enemy(source, target)) {
                Vec3 next = target.m_20191_().m_82399_().m_82546_(shot.pos).m_82541_();
                shot.dir = shot.dir.m_82490_(0.92).m_82549_(next.m_82490_(0.08)).m_82541_();
            }

            shot.last = shot.pos;
            Vec3 move = shot.pos.m_82549_(shot.dir.m_82490_(shot.speed));
            Vec3 safe = WindSpace.clip(source, shot.pos, move);
            // A terrain hit is detected when the clipped end point falls short of the intended
            // step by more than a small squared distance.
            boolean blocked = safe.m_82557_(move) > 0.02;
            shot.pos = safe;
            shot.travel += shot.speed;

            // Only enemies whose inflated box is crossed by this tick's segment from last to the
            // clipped position count, and skipping already-touched ids makes each victim take one
            // hit per shot.
            AABB box = new AABB(shot.last, safe).m_82400_(WindCoverage.shot(shot.kind));
            List<LivingEntity> fast = source.m_9236_().m_6443_(LivingEntity.class, box,
                            entity -> WindSpace.enemy(source, entity))
                    .stream().limit(96).toList();

            for (LivingEntity victim : fast) {
                AABB hit = victim.m_20191_().m_82400_(WindCoverage.shot(shot.kind));

                if (shot.touched.contains(victim.m_20148_())
                        || !hit.m_82390_(shot.last) && !hit.m_82371_(shot.last, safe).isPresent()
                        || !WindSpace.visible(source, shot.last, victim)) {
                    continue;
                }

                shot.touched.add(victim.m_20148_());
                damage(source, cast, victim, shot.damage);
                WindSpace.push(victim, shot.last, shot.kind == 1 ? 1.1 : 0.45, 0.1);

                if (shot.kind == 1 && !FenrirSpace.boss(victim)) {
                    victim.m_7292_(new MobEffectInstance(MinepieceModMobEffects.STUN.get(), 10, 0, false, false));
                }

                // A kind 3 shot stops at its target and starts the impact timer from this age.
                if (shot.kind == 3 && victim == target) {
                    shot.impact = shot.age;
                    break;
                }
            }

            // A shot ends on hitting terrain, reaching its range or living more than 100 ticks;
            // kind 2 leaves a radius-4 blast and the others a radius-2 one.
            if (blocked || shot.travel >= shot.range || shot.age > 100) {
                WindEffects.blast(source, safe, shot.kind == 2 ? 4 : 2);
                iterator.remove();
            }
        }
    }

    /**
     * The cast timeline runs on age, the ticks since start. The cast is aborted if the caster can
     * no longer act, if the clock ran backwards, or if it runs 100 ticks past the move's duration,
     * so no cast can stay open forever.
     */
    private static void tickCast(LivingEntity e, State state, long now) {
        Cast cast = state.cast;
        long age = now - cast.start;
        // The target is looked up by UUID each tick and becomes null if it is missing, not living
        // or no longer an enemy.
        LivingEntity target = cast.target == null ? null : ((ServerLevel) e.m_9236_()).m_8791_(cast.target) instanceof LivingEntity living ? living : null;

        if (!allowed(e) || age < 0 || age > cast.move.duration + 100) {
            finish(e, state);
            return;
        }

        if (target != null && !WindSpace.enemy(e, target)) {
            target = null;
        }

        // Mobs stand still during a cast and turn toward their target in steps limited by
        // FenrirSpace.turn, rather than snapping.
        if (e instanceof Mob mob) {
            mob.m_21573_().m_26573_();

            if (target != null) {
                float wanted = FenrirSpace.yaw(target.m_20182_().m_82546_(e.m_20182_()));
                e.m_146922_(FenrirSpace.turn(e.m_146908_(), wanted, 8));
                e.m_5618_(e.m_146908_());
            }
        }

        // phase 183 marks the vertical sword slash, which only flies its shots
        if (cast.phase == 183) {
            shots(e, cast, target, now);

            if (cast.shots.isEmpty() || age > 32) {
                finish(e, state);
            }

            return;
        }

        // A ground ring every 8 ticks shows that a cast is running.
        if (age % 8 == 0) {
            WindEffects.ring(e, e.m_20182_().m_82520_(0, 0.15, 0), 1.2, 8);
        }

        switch (cast.move) {
            // Dash: at age 4 the direction is fixed. Players use their look. Mobs closer than 5
            // blocks dash away from the target and others dash toward it.
            case GALE -> {
                if (age == 4) {
                    WindEffects.blast(e, cast.origin, 1.8);

                    if (e instanceof ServerPlayer) {
                        cast.aim = e.m_20154_();
                    } else if (target != null) {
                        Vec3 away = target.m_20182_().m_82546_(e.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                        cast.aim = WindSpace.distance(e, target) < 5 ? away.m_82490_(-1) : away;
                    }
                }

                // The dash moves up to 0.85 per tick, with its vertical part clamped to
                // -0.25..0.35, from age 4 to 19 or until 15 blocks are covered. For example, 16
                // steps of 0.85 give 13.6 blocks, so it normally ends at age 20. Anyone brushed is
                // hit once for 10, with the ledger preventing repeats.
                if (age >= 4 && age < 20 && cast.travel < 15) {
                    Vec3 step = cast.aim.m_82490_(0.85);
                    step = new Vec3(step.f_82479_, Math.max(-0.25, Math.min(0.35, step.f_82480_)), step.f_82481_);

                    if (WindSpace.clear(e, step)) {
                        e.m_20256_(step);
                        e.f_19864_ = true;
                        cast.travel += step.m_82553_();

                        for (LivingEntity victim : WindSpace.near(e, e.m_20182_().m_82549_(step), 1.8)) {
                            if (!cast.ledger.containsKey(victim.m_20148_())) {
                                damage(e, cast, victim, 10);
                            }
                        }
                    } else {
                        // A blocked step sets travel to the limit, which ends the dash early.
                        cast.travel = 15;
                    }
                }

                // At the end of the dash the horizontal speed is dropped, and only existing
                // downward motion is kept.
                if (age == 20) {
                    e.m_20256_(new Vec3(0, Math.min(0, e.m_20184_().f_82480_), 0));
                    WindEffects.blast(e, e.m_20182_(), 2);
                }
            }
            case SCYTHE -> {
                // Waves fire at ages 5, 13, 21, 29 and 37, which makes five kind 0 shots of 7
                // damage each.
                if (age >= 5 && age <= 37 && (age - 5) % 8 == 0) {
                    int wave = (int) ((age - 5) / 8);
                    shoot(e, cast, 0, 7, 25, 1.1, target == null ? cast.aim : target.m_20191_().m_82399_().m_82546_(mouth(e)).m_82541_());
                    WindEffects.sound(e, "slash", 0.7f);
                }
            }
            case FANG -> {
                // One fast kind 1 shot at age 14 that stuns non-boss victims.
                if (age == 14) {
                    shoot(e, cast, 1, 40, 30, 3, target == null ? cast.aim : target.m_20191_().m_82399_().m_82546_(mouth(e)).m_82541_());
                    WindEffects.sound(e, "slash", 1);
                }
            }
            case ROAR -> {
                // A pulse every 4 ticks from age 20 to 56 makes 10 beam hits of 5.5, which the
                // move's cap can trim through the ledger.
                if (age >= 20 && age < 60 && (age - 20) % 4 == 0) {
                    beam(e, cast, target, 25, 1.7, 5.5f);
                }

                if (age == 20) {
                    WindEffects.sound(e, "beam", 1.2f);
                }

                if (age >= 20 && age % 10 == 0) {
                    WindEffects.blast(e, cast.end, 2.5);
                }
            }
            case GRASP -> {
                // From age 20 to 119 visible non-boss enemies within 10 blocks are pulled toward
                // the center: existing velocity is damped to 65%, then a 0.13 horizontal pull and
                // a 0.16 lift are added. Everyone in range takes 3 damage every 10 ticks, and the
                // radius-10 finish at age 119 deals 15 with knockback.
                if (age >= 20 && age < 120) {
                    if (age % 10 == 0) {
                        area(e, cast, cast.center, 10, 3, false);
                    }

                    for (LivingEntity victim : WindSpace.near(e, cast.center, 10)) {
                        if (!WindSpace.visible(e, cast.center.m_82520_(0, 1, 0), victim)) {
                            continue;
                        }

                        Vec3 pull = cast.center.m_82546_(victim.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(0.13);
                        if (!FenrirSpace.boss(victim)) {
                            victim.m_20256_(victim.m_20184_().m_82490_(0.65).m_82549_(pull).m_82520_(0, 0.16, 0));
                            victim.f_19864_ = true;
                        }
                    }

                    if (age == 119) {
                        area(e, cast, cast.center, 10, 15, true);
                        WindEffects.blast(e, cast.center, 5);
                    }
                }
            }
            case ZEPHYR -> {
                // At age 14 a 400-tick sword stance starts. Mobs have their hand copied into state
                // and into persistent data, so get can restore it if the in-memory state is lost,
                // and then receive the summoned sword.
                if (age == 14) {
                    state.swordPaid = now;
                    state.swordUntil = now + 400;
                    e.getPersistentData().m_128356_("WindSwordUntil183", state.swordUntil);

                    if (e instanceof Mob) {
                        state.priorHand = e.m_21205_().m_41777_();
                        e.getPersistentData().m_128365_("WindSavedHand183", state.priorHand.m_41739_(new CompoundTag()));
                        e.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(WindRegistry.SWORD.get()));
                    }

                    modifiers(e, state);
                    WindNetwork.sync(e);
                }
            }
            case SCAR -> {
                // Three blades are rotated -0.13, 0 and +0.13 radians around the vertical axis;
                // each deals 70/3, about 23.3, so all three together make 70.
                if (age == 12) {
                    for (int i = -1; i <= 1; i++) {
                        double angle = i * 0.13;
                        Vec3 scar = new Vec3(cast.aim.f_82479_ * Math.cos(angle) - cast.aim.f_82481_ * Math.sin(angle),
                                cast.aim.f_82480_,
                                cast.aim.f_82479_ * Math.sin(angle) + cast.aim.f_82481_ * Math.cos(angle));
                        shoot(e, cast, 2, 70f / 3f, 35, 1.25, scar);
                    }
                    WindEffects.sound(e, "slash", 1.3f);
                }
            }
            case DRAGON -> {
                // One homing kind 3 shot at age 20, using its slow speed of 0.85 to follow the
                // target.
                if (age == 20) {
                    shoot(e, cast, 3, 20, 35, 0.85, cast.aim);
                    WindEffects.sound(e, "dragon", 1.2f);
                }
            }
            case COLLAPSE -> {
                // Slowness is reapplied at ages 0, 10, 20, 30 and 40, with a lower amplifier on
                // bosses. At 44 a radius-5 blast of 60 goes off at the center, raised by half the
                // target's height.
                if (age < 44 && target != null && age % 10 == 0) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 14, FenrirSpace.boss(target) ? 0 : 1, false, false));
                }

                if (age == 44) {
                    area(e, cast, cast.center.m_82520_(0, target == null ? 1 : target.m_20206_() * 0.5, 0), 5, 60, true);
                    WindEffects.blast(e, cast.center, 5);
                }
            }
            case JUDGMENT -> {
                // Beams fire every 4 ticks from age 24 to 100, 20 pulses of 5, each setting
                // WindShake183 six ticks ahead for the client. Every 12 ticks a blast marks the
                // beam end and the caster is pushed back 0.045 along the aim.
                if (age >= 24 && age < 104 && (age - 24) % 4 == 0) {
                    beam(e, cast, target, 40, 2.5, 5);
                    e.getPersistentData().m_128356_("WindShake183", now + 6);
                }

                if (age == 24) {
                    WindEffects.sound(e, "beam", 1.5f);
                }

                if (age >= 24 && age % 12 == 0) {
                    WindEffects.blast(e, cast.end, 4);
                    e.m_20256_(cast.aim.m_82490_(-0.045));
                }
            }
            case DOMINION -> {
                // The domain starts at age 20 and lasts 240 ticks; its per-second aura runs in
                // tick, not in the cast.
                if (age == 20) {
                    state.domainUntil = now + 240;
                    e.getPersistentData().m_128356_("WindDomainUntil183", state.domainUntil);
                    modifiers(e, state);
                    WindNetwork.sync(e);
                }
            }
            case CATACLYSM -> {
                if (age == 8) {
                    WindEffects.sound(e, "storm", 1.8f);
                }

                // From age 60 to 159 visible non-boss enemies within 25 blocks are dragged inward,
                // and everyone in range takes 4 every 10 ticks. The finale at age 168 deals 100
                // with knockback and shakes the screen for 24 ticks.
                if (age >= 60 && age < 160) {
                    if (age % 10 == 0) {
                        area(e, cast, cast.center, 25, 4, false);
                    }

                    for (LivingEntity victim : WindSpace.near(e, cast.center, 25)) {
                        if (FenrirSpace.boss(victim) || !WindSpace.visible(e, cast.center.m_82520_(0, 2, 0), victim)) {
                            continue;
                        }

                        Vec3 pull = cast.center.m_82546_(victim.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(0.12);
                        victim.m_20256_(victim.m_20184_().m_82490_(0.7).m_82549_(pull).m_82520_(0, 0.12, 0));
                        victim.f_19864_ = true;
                    }
                }

                if (age == 168) {
                    area(e, cast, cast.center, 25, 100, true);
                    WindEffects.blast(e, cast.center, 8);
                    e.getPersistentData().m_128356_("WindShake183", now + 24);
                }
            }
        }

        // Shots are stepped after the move logic, so a shot spawned this tick already makes its
        // first step.
        shots(e, cast, target, now);

        // During JUDGMENT and CATACLYSM a mob rises toward 3 or 6 blocks above its cast origin at
        // 0.12 times the height gap, clamped to -0.15..0.18. For example, 6 blocks below gives
        // 0.72, which is clamped to 0.18.
        if (e instanceof Mob && (cast.move == WindMove.JUDGMENT || cast.move == WindMove.CATACLYSM)
                && age < (cast.move == WindMove.CATACLYSM ? 165 : 105)) {
            double wanted = Math.max(-0.15, Math.min(0.18, (cast.origin.f_82480_ + (cast.move == WindMove.CATACLYSM ? 6 : 3) - e.m_20186_()) * 0.12));
            Vec3 lift = new Vec3(0, wanted, 0);
            if (WindSpace.clear(e, lift)) {
                e.m_20242_(true);
                e.m_20256_(lift);
                e.f_19789_ = 0;
            }
        }

        // The cast ends only after its duration and once every shot is gone, so projectiles may
        // outlive the wind-up.
        if (age >= cast.move.duration && cast.shots.isEmpty()) {
            finish(e, state);
        }
    }

    /**
     * Returns the first enemy-owned projectile within 12 blocks that has a squared speed above
     * 0.04, is heading toward the mob, and whose next 8 ticks of motion would cross the mob's box
     * inflated by 2.
     */
    private static Projectile incoming(Mob mob) {
        return mob.m_9236_().m_6443_(Projectile.class, mob.m_20191_().m_82400_(12), projectile -> {
            Entity owner = projectile.m_19749_();
            Vec3 toward = mob.m_20191_().m_82399_().m_82546_(projectile.m_20182_());
            return owner instanceof LivingEntity enemy && WindSpace.enemy(mob, enemy) && projectile.m_20184_().m_82556_() > 0.04
                    && projectile.m_20184_().m_82526_(toward) > 0
                    && mob.m_20191_().m_82400_(2).m_82371_(projectile.m_20182_(),
                    projectile.m_20182_().m_82549_(projectile.m_20184_().m_82490_(8))).isPresent();
        }).stream().findFirst().orElse(null);
    }

    /**
     * Builds weights for a weighted random pick. Moves are dropped when on cooldown (read from
     * persistent data under move.key()), unaffordable, out of range or in the wrong sword state.
     * REVERSAL is dropped with no incoming projectile. CATACLYSM, JUDGMENT and DOMINION are
     * dropped unless the target is a boss, three or more entities are near, or health is at most
     * half.
     */
    public static Map<WindMove, Integer> choices(Mob mob, LivingEntity target) {
        State state = get(mob);
        long now = mob.m_9236_().m_46467_();
        double distance = WindSpace.distance(mob, target);
        int nearby = WindSpace.near(mob, mob.m_20182_(), 12).size();
        Map<WindMove, Integer> choices = new EnumMap<>(WindMove.class);

        for (WindMove move : WindMove.values()) {
            if (now < mob.getPersistentData().m_128454_(move.key()) || state.energy < move.cost
                    || distance > move.range * (awake(mob) ? 1.15 : 1)
                    || move == WindMove.SCAR && !sword(mob)
                    || move == WindMove.ZEPHYR && sword(mob)
                    || move == WindMove.DOMINION && state.domainUntil > now
                    || move == WindMove.REVERSAL && incoming(mob) == null
                    || (move == WindMove.CATACLYSM || move == WindMove.JUDGMENT || move == WindMove.DOMINION)
                    && !FenrirSpace.boss(target) && nearby < 3 && mob.m_21223_() > mob.m_21233_() * 0.5) {
                continue;
            }

            int weight = move.weight;

            // For example, a weight of 8 drops to 2 after a recent use, and a distance above 12
            // doubles SCYTHE, FANG or DRAGON; the multipliers stack.
            if (state.history.contains(move)) {
                weight = Math.max(1, weight / 4);
            }

            if (sword(mob) && move == WindMove.SCAR) {
                weight *= 3;
            }

            if (distance > 12 && (move == WindMove.SCYTHE || move == WindMove.FANG || move == WindMove.DRAGON)) {
                weight *= 2;
            }

            if (nearby >= 3 && (move == WindMove.GRASP || move == WindMove.COLLAPSE || move == WindMove.DOMINION)) {
                weight *= 2;
            }

            if (mob.m_21223_() < mob.m_21233_() * 0.4
                    && (move == WindMove.CATACLYSM || move == WindMove.JUDGMENT)) {
                weight *= 2;
            }

            choices.put(move, weight);
        }

        return choices;
    }

    /**
     * Each step may return early: no enemy or unable to act, then busy, then waiting for
     * state.next. Only after these does the mob plan, pick and move.
     */
    private static void tickCombatAi(Mob mob, State state, long now) {
        LivingEntity target = mob.m_5448_();

        if (!WindSpace.enemy(mob, target) || !allowed(mob)) {
            return;
        }

        if (state.awakeUntil <= now && now >= NativeCooldown.until(mob, AWAKE_READY)
                && (FenrirSpace.boss(target) || mob.m_21223_() < mob.m_21233_() * 0.4)
                && now % 20 == 0 && mob.m_217043_().m_188501_() < 0.2) {
            awaken(mob);
        }

        if (busy(mob)) {
            return;
        }

        // Between picks, a mob with the sword stance keeps fighting in melee within 6 blocks.
        if (now < state.next) {
            if (sword(mob) && WindSpace.distance(mob, target) <= 6 && mob.m_142582_(target)) {
                swordSwing(mob);
            }

            return;
        }

        // Storm mode, meaning a boss target, low health or a crowd of three or more within 12
        // blocks, is what permits planning one of the big moves.
        boolean storm = FenrirSpace.boss(target) || mob.m_21223_() < mob.m_21233_() * 0.4
                || WindSpace.near(mob, mob.m_20182_(), 12).size() >= 3;

        // A plan is dropped after its 500-tick window or as soon as storm mode ends.
        if (state.plan != null && (now > state.planUntil || !storm)) {
            state.plan = null;
        }

        // With a 30% chance per eligible tick, a move is drawn from a bag holding weight copies of
        // each ready big move, or a single copy if it was used recently.
        if (state.plan == null && storm && now >= state.nextPlan && mob.m_217043_().m_188501_() < 0.3) {
            List<WindMove> bag = new ArrayList<>();

            for (WindMove move : new WindMove[]{WindMove.DOMINION, WindMove.JUDGMENT, WindMove.CATACLYSM}) {
                if (now < mob.getPersistentData().m_128454_(move.key())
                        || move == WindMove.DOMINION && state.domainUntil > now) {
                    continue;
                }

                int copies = state.history.contains(move) ? 1 : move.weight;
                for (int i = 0; i < copies; i++) {
                    bag.add(move);
                }
            }

            if (!bag.isEmpty()) {
                state.plan = bag.get(mob.m_217043_().m_188503_(bag.size()));
                state.planUntil = now + 500;
            }
        }

        // An affordable plan in range is cast, and the next plan is delayed 300 ticks. If energy
        // is short, the mob chases and waits 30 ticks while regeneration refills it. An affordable
        // plan out of range falls through to the normal pick.
        if (state.plan != null) {
            if (state.energy >= state.plan.cost
                    && WindSpace.distance(mob, target) <= state.plan.range * (awake(mob) ? 1.15 : 1)) {
                if (start(mob, state.plan, target)) {
                    state.plan = null;
                    state.nextPlan = now + 300;
                    return;
                }
            } else if (state.energy < state.plan.cost) {
                mob.m_20242_(false);
                mob.m_21573_().m_5624_(target, 1.1);
                state.next = now + 30;

                if (sword(mob) && WindSpace.distance(mob, target) <= 6 && mob.m_142582_(target)) {
                    swordSwing(mob);
                }

                return;
            }
        }

        // Reflecting an incoming projectile takes priority over the weighted pick.
        if (incoming(mob) != null && now >= mob.getPersistentData().m_128454_(WindMove.REVERSAL.key())
                && start(mob, WindMove.REVERSAL, target)) {
            return;
        }

        // Weighted roulette: pick is drawn from 0..total-1 and each weight is subtracted in enum
        // order. For example, with weights 3 and 5 and pick 4, the second move is chosen. If its
        // start fails, no other move is tried this tick.
        Map<WindMove, Integer> weights = choices(mob, target);
        int total = weights.values().stream().mapToInt(Integer::intValue).sum();

        if (total > 0 && mob.m_142582_(target)) {
            int pick = mob.m_217043_().m_188503_(total);

            for (var entry : weights.entrySet()) {
                pick -= entry.getValue();

                if (pick < 0) {
                    if (start(mob, entry.getKey(), target)) {
                        return;
                    }
                    break;
                }
            }
        }

        // After a failed or skipped pick the AI tries again in 12 ticks.
        state.next = now + 12;

        if (!MinePieceCombat.skillActive(mob) && now > state.landUntil && awake(mob)
                && WindSpace.distance(mob, target) > 8 && mob.m_217043_().m_188501_() < 0.2) {
            state.hoverUntil = now + 50;
            state.landUntil = now + 240;
        }

        // While hovering, the mob drifts toward a point offset (5,3,5) from the target; otherwise
        // it drops the no-gravity flag and chases, faster with the sword.
        if (state.hoverUntil > now) {
            Vec3 hold = target.m_20182_().m_82520_(5, 3, 5).m_82546_(mob.m_20182_()).m_82541_().m_82490_(0.18);
            if (WindSpace.clear(mob, hold)) {
                mob.m_20242_(true);
                mob.m_20256_(hold);
            }
        } else {
            mob.m_20242_(false);
            if (!MinePieceCombat.skillActive(mob)) {
                mob.m_21573_().m_5624_(target, sword(mob) ? 1.25 : 1.1);
            }
        }
    }

    /**
     * A charged slash built as a SCAR cast with phase 183. It fires one kind 2 blade of 24 damage
     * at speed 1.5 over 18 blocks, with no energy cost or cooldown, and blocks sword swings for 20
     * ticks. tickCast ends it when the blade is gone or after 32 ticks.
     */
    private static boolean vertical(LivingEntity e) {
        State state = get(e);
        if (!sword(e) || busy(e) || !allowed(e) || MinePieceCombat.guarding(e)) {
            return false;
        }

        long now = e.m_9236_().m_46467_();
        LivingEntity target = WindSpace.target(e, 20);
        state.cast = new Cast(e, WindMove.SCAR, target, now);
        state.cast.phase = 183;
        shoot(e, state.cast, 2, 24, 18, 1.5, state.cast.aim);
        state.meleeReady = now + 20;
        animate(e, "wind_sword_vertical");
        WindNetwork.sync(e);
        return true;
    }

    /**
     * A swing needs 9 ticks since the last one. Dragons also refuse when their next AI pick is at
     * most 12 ticks away. The second amount given to FenrirDamage.hit is never less than six times
     * the raw damage.
     */
    public static boolean swordSwing(LivingEntity e) {
        State state = state(e);
        long now = e.m_9236_().m_46467_();

        if (state == null || !sword(e) || busy(e) || !allowed(e) || MinePieceCombat.guarding(e)
                || now < state.meleeReady || dragon(e) && now + 12 >= state.next) {
            return false;
        }

        LivingEntity target = WindSpace.target(e, 6);
        if (target == null) {
            return false;
        }

        // For dragons, every fourth 9-tick window becomes a vertical slash; for example, now = 36
        // gives 36/9 = 4 and 4 % 4 = 0.
        if (dragon(e) && (now / 9) % 4 == 0) {
            return vertical(e);
        }

        state.meleeReady = now + 9;
        float raw = CombatBalance.damage(e, 18);
        target.f_19802_ = 0;
        boolean hit = FenrirDamage.hit(e, target, raw,
                (float) Math.max(raw * 6, e.m_21133_(Attributes.f_22281_) * 4));
        animate(e, (now / 9) % 3 == 0 ? "wind_sword_vertical" : "wind_sword_combo");
        e.getPersistentData().m_128356_("WindSwordSwing183", now);
        WindSpace.push(target, e.m_20182_(), 0.5, 0.1);
        WindNetwork.sync(e);
        return hit;
    }

    /**
     * Per-tick entry for dragon mobs. The first call resets MinePiece skill state unless a cast
     * runs, then the MinePiece AI procedures run, then the blocking goal is installed and the wind
     * tick runs.
     */
    public static void nativeTick(Mob mob) {
        CompoundTag data = mob.getPersistentData();

        if (!data.m_128471_("WindInstalled183")) {
            data.m_128379_("WindInstalled183", true);
            if (!busy(mob)) {
                data.m_128347_("skill", 0);
                mob.m_21195_(MinepieceModMobEffects.SKILL.get());
            }
        }

        if (!busy(mob)) {
            AIActiveProcedure.execute(mob.m_9236_(), mob);
        }

        AIDevilFruitUserProcedure.execute(mob);
        SetStatusProcedure.execute(mob, 21, 3, 9, 9);
        FruitRuntime1952.dragonStats(mob);
        install(mob);
        tick(mob);
    }

    /**
     * Melee replacement with a 12-tick interval and a 4-block reach, dealing scaled base damage 12
     * and a ring effect at the target.
     */
    private static boolean airPunch(LivingEntity e, LivingEntity target) {
        State state = get(e);
        long now = e.m_9236_().m_46467_();

        if (now < state.meleeReady || !WindSpace.enemy(e, target) || WindSpace.distance(e, target) > 4) {
            return false;
        }

        state.meleeReady = now + 12;
        float raw = CombatBalance.damage(e, 12);
        target.f_19802_ = 0;
        boolean hit = FenrirDamage.hit(e, target, raw,
                (float) Math.max(raw * 6, e.m_21133_(Attributes.f_22281_) * 4));
        WindEffects.ring(e, target.m_20191_().m_82399_(), 1.3, 6);
        return hit;
    }

    /**
     * Adds a top-priority goal that claims MOVE and LOOK while busy(mob) holds and stops
     * navigation every tick, so other goals cannot move the mob during a cast. Both its start and
     * continue checks use busy.
     */
    private static void install(Mob mob) {
        if (!GOALS.add(mob)) {
            return;
        }

        ((KidGoalAccess) mob).newEraGoals().m_25352_(0, new Goal() {
            {
                m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
            }

            @Override
            public boolean m_8036_() {
                return busy(mob);
            }

            @Override
            public boolean m_8045_() {
                return busy(mob);
            }

            @Override
            public void m_8037_() {
                mob.m_21573_().m_26573_();
            }
        });
    }

    /**
     * Both the living-tick handler and nativeTick may call this in one tick; the last guard makes
     * the second call return. Entities that died, were removed or lost the power are cleared
     * instead.
     */
    public static void tick(LivingEntity e) {
        retireAwakening(e);
        windFlightTick(e);

        if (!(e.m_9236_() instanceof ServerLevel)) {
            return;
        }

        State state = get(e);
        long now = e.m_9236_().m_46467_();

        if (state.last == now) {
            return;
        }

        state.last = now;

        if (!e.m_6084_() || e.m_213877_() || !(dragon(e) || fruit(e))) {
            clear(e);
            return;
        }

        // Mobs regain 35 energy every 20 ticks up to 1000; for example, a full refill from 0 takes
        // 29 refills, about 29 seconds.
        if (!(e instanceof ServerPlayer) && now % 20 == 0) {
            state.energy = Math.min(1000, state.energy + 35);
            e.getPersistentData().m_128347_("WindEnergy183", state.energy);
        }

        // The stance costs 7 energy every 20 ticks and ends at expiry or on the first failed
        // payment; a full 400-tick stance costs 20 × 7 = 140 before player scaling.
        if (state.swordUntil > 0) {
            boolean stop = state.swordUntil <= now;

            if (now - state.swordPaid >= 20) {
                state.swordPaid = now;
                if (!pay(e, 7)) {
                    stop = true;
                }
            }

            if (stop) {
                endSword(e, state, now);
            }
        }

        if (state.awakeUntil > 0) {
            if (state.awakeUntil <= now || now - state.awakePaid >= 20 && !pay(e, 10) || !allowed(e)) {
                endAwake(e, state, now);
            } else {
                if (now - state.awakePaid >= 20) {
                    state.awakePaid = now;
                }
                if (e instanceof ServerPlayer player) {
                }
            }
        }

        // While the domain lasts, visible enemies within 20 blocks take 2 damage and slowness
        // every 20 ticks. A fresh Cast per pulse gives each pulse its own empty ledger. On expiry
        // the bonuses are recalculated and clients updated.
        if (state.domainUntil > 0) {
            if (state.domainUntil <= now) {
                state.domainUntil = 0;
                e.getPersistentData().m_128356_("WindDomainUntil183", 0);
                modifiers(e, state);
                WindNetwork.sync(e);
            } else if (now % 20 == 0) {
                Cast cast = new Cast(e, WindMove.DOMINION, null, now);
                for (LivingEntity victim : WindSpace.near(e, e.m_20182_(), 20)) {
                    if (WindSpace.visible(e, e.m_146892_(), victim)) {
                        damage(e, cast, victim, 2);
                        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 0, false, false));
                    }
                }
            }
        }

        if (state.cast != null) {
            tickCast(e, state, now);
        }

        if (e instanceof Mob mob && dragon(e)) {
            tickCombatAi(mob, state, now);
        }

        // Clients are updated every 4 ticks while anything is active, in addition to the syncs
        // sent on each change.
        if (now % 4 == 0 && (state.cast != null || state.swordUntil > now || state.awakeUntil > now || state.domainUntil > now)) {
            WindNetwork.sync(e);
        }
    }

    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.m_9236_().f_46443_ && (dragon(entity) || fruit(entity) || state(entity) != null)) {
            tick(entity);
        }
    }

    /**
     * Works only in the first 24 ticks of a REVERSAL cast and only once per cast. The projectile
     * is discarded and a kind 4 shot returns toward its owner, with damage capped at 70.
     */
    private static boolean counter(LivingEntity victim, Projectile projectile, float amount) {
        State state = state(victim);

        if (state == null || state.cast == null || state.cast.move != WindMove.REVERSAL
                || state.cast.countered
                || victim.m_9236_().m_46467_() - state.cast.start > 24
                || !(projectile.m_19749_() instanceof LivingEntity source) || !WindSpace.enemy(victim, source)) {
            return false;
        }

        state.cast.countered = true;
        projectile.m_146870_();
        Vec3 aim = source.m_20191_().m_82399_().m_82546_(mouth(victim)).m_82541_();
        shoot(victim, state.cast, 4, Math.min(70, amount), 30, 1.5, aim);
        WindEffects.blast(victim, victim.m_20182_(), 3);
        WindNetwork.sync(victim);
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void projectile(ProjectileImpactEvent event) {
        if (event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.m_82443_() instanceof LivingEntity victim
                && counter(victim, event.getProjectile(), (float) (20 + event.getProjectile().m_20184_().m_82553_() * 18))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();

        State state = state(target);
        if (state != null && state.cast != null && state.cast.move == WindMove.REVERSAL
                && !state.cast.countered && target.m_9236_().m_46467_() - state.cast.start <= 24
                && event.getSource().m_7640_() instanceof Projectile projectile
                && projectile.m_19749_() instanceof LivingEntity source && WindSpace.enemy(target, source)) {
            event.setCanceled(true);
            projectile.m_146870_();
            state.cast.countered = true;
            Vec3 aim = source.m_20191_().m_82399_().m_82546_(mouth(target)).m_82541_();
            shoot(target, state.cast, 4, Math.min(70, 20 + event.getAmount() * 1.5f), 30, 1.5, aim);
            WindEffects.blast(target, target.m_20182_(), 3);
            WindNetwork.sync(target);
            return;
        }

        // Plain melee from a wind user, with the source id mob or player and not scoped by
        // FenrirDamage, is canceled. During the sword stance it is replaced by swordSwing; during
        // a cast it is only blocked.
        LivingEntity attacker = event.getSource().m_7639_() instanceof LivingEntity living ? living : null;

        if (attacker != null && !FenrirDamage.scoped()
                && (dragon(attacker) || fruit(attacker))
                && (event.getSource().m_19385_().equals("mob") || event.getSource().m_19385_().equals("player"))) {
            if (busy(attacker) || sword(attacker)) {
                event.setCanceled(true);
                if (!busy(attacker)) {
                    swordSwing(attacker);
                }
            } else if (awake(attacker)) {
                event.setCanceled(true);
                airPunch(attacker, event.getEntity());
            }
        }

        if (awake(target) && !busy(target) && target.m_9236_().m_46467_() >= target.getPersistentData().m_128454_("WindEvade183")
                && target.m_217043_().m_188501_() < 0.15) {
            Vec3 face = target.m_20154_();
            Vec3 move = new Vec3(face.f_82481_ * 0.5, 0.06, -face.f_82479_ * 0.5);

            if (WindSpace.clear(target, move)) {
                target.m_20256_(move);
                target.getPersistentData().m_128356_("WindEvade183", target.m_9236_().m_46467_() + 100);
            }
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (state(event.getEntity()) != null) {
            clear(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clear(event.getEntity());
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof LivingEntity entity && state(entity) != null) {
            WindNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) event.getEntity()),
                    new WindNetwork.Sync(entity.m_19879_(), entity.m_20148_(), snapshot(entity)));
        }
    }

    /**
     * WindAction183 is the move's ordinal plus 1, so 0 means idle. Cast details and the shot list
     * are added only while a cast runs.
     */
    public static CompoundTag snapshot(LivingEntity e) {
        State state = state(e);
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("WindTime183", e.m_9236_().m_46467_());
        tag.m_128356_("WindSwordUntil183", state == null ? 0 : state.swordUntil);
        tag.m_128356_("WindAwakeUntil183", state == null ? 0 : state.awakeUntil);
        tag.m_128356_("WindDomainUntil183", state == null ? 0 : state.domainUntil);
        tag.m_128356_("WindShake183", e.getPersistentData().m_128454_("WindShake183"));
        tag.m_128356_("WindSwordSwing183", e.getPersistentData().m_128454_("WindSwordSwing183"));

        if (state == null || state.cast == null) {
            tag.m_128405_("WindAction183", 0);
            return tag;
        }

        Cast cast = state.cast;
        tag.m_128405_("WindAction183", cast.move.ordinal() + 1);
        tag.m_128405_("WindPhase183", cast.phase);
        tag.m_128356_("WindStart183", cast.start);
        put(tag, "WindCenter", cast.center);
        put(tag, "WindEnd", cast.end);
        put(tag, "WindAim", cast.aim);
        tag.m_128379_("WindCountered183", cast.countered);
        ListTag shots = new ListTag();
        for (Shot shot : cast.shots) {
            CompoundTag value = new CompoundTag();
            value.m_128405_("Kind", shot.kind);
            value.m_128405_("Age", shot.age);
            value.m_128347_("Speed", shot.speed);
            value.m_128405_("Impact", shot.impact);
            put(value, "Pos", shot.pos);
            put(value, "Dir", shot.dir);
            shots.add(value);
        }
        tag.m_128365_("WindShots183", shots);
        return tag;
    }

    /**
     * Flattens a vector into three doubles whose names end in X, Y and Z.
     */
    public static void put(CompoundTag tag, String name, Vec3 vector) {
        tag.m_128347_(name + "X", vector.f_82479_);
        tag.m_128347_(name + "Y", vector.f_82480_);
        tag.m_128347_(name + "Z", vector.f_82481_);
    }

    /**
     * Players only. The first call records the existing fly effect and the start tick, so
     * windFlightClear can restore it. The 100-tick fly effect is renewed when
     * WindFlightRules.refresh allows it, and a longer or negative-duration effect is removed
     * before that. The trail shows every 4 ticks while airborne with PRESS_SPACE_AIR set.
     */
    private static void windFlightTick(LivingEntity e) {
        if (!(e instanceof ServerPlayer player) || !(e.m_9236_() instanceof ServerLevel level))
            return;
        if (!fruit(e) || !allowed(e)) {
            windFlightClear(e);
            return;
        }
        CompoundTag data = e.getPersistentData();
        // A leftover native fruit flight marker is stopped unless a PlayerMorphs or FlameAbility
        // avatar is active.
        if (data.m_128441_("LegendsNativeFlightBefore") && PlayerMorphs.avatar(player) == null
                && FlameAbility.avatar(player) == null)
            NativeFruitFlight.stop(player);

        MobEffect fly = MinePieceBridge.effect("fly_effect");
        if (fly == null)
            return;
        MobEffectInstance current = e.m_21124_(fly);
        long game = e.m_9236_().m_46467_();
        if (!data.m_128471_("NewEraWindFlight1946")) {
            data.m_128379_("NewEraWindFlight1946", true);
            data.m_128356_("NewEraWindFlight1946Time", game);
            if (current != null)
                data.m_128365_("NewEraWindFlight1946Before", current.m_19555_(new CompoundTag()));
        }
        if (current == null || WindFlightRules.refresh(current.m_19557_())) {
            if (current != null
                    && (current.m_19557_() > 100 || current.m_19557_() < 0))
                e.m_21195_(fly);
            e.m_7292_(new MobEffectInstance(fly, 100, 0, false, false));
        }
        if (game % 4L == 0L
                && (awake(e) || !e.m_20096_() && data.m_128471_("PRESS_SPACE_AIR")))
            windFlightTrail(e);
    }

    private static void windFlightTrail(LivingEntity e) {
        WindEffects.ring(e, e.m_20182_().m_82546_(e.m_20184_().m_82490_(0.6)).m_82520_(0, 0.4, 0), 0.8, 6);
    }

    /**
     * Acts only when windFlightTick set its marker. A fly effect longer than 100 ticks is left in
     * place; otherwise the wind effect is removed and the recorded earlier effect is re-added for
     * whatever time WindFlightRules.restore leaves. The three marker keys are removed in every
     * case.
     */
    private static void windFlightClear(LivingEntity e) {
        if (!(e instanceof ServerPlayer) || !e.getPersistentData().m_128471_("NewEraWindFlight1946"))
            return;
        MobEffect fly = MinePieceBridge.effect("fly_effect");
        if (fly != null) {
            MobEffectInstance current = e.m_21124_(fly);
            if (current == null || current.m_19557_() <= 100) {
                if (current != null)
                    e.m_21195_(fly);
                if (e.getPersistentData().m_128441_("NewEraWindFlight1946Before")) {
                    CompoundTag before = e.getPersistentData().m_128469_("NewEraWindFlight1946Before");
                    long start = e.getPersistentData().m_128454_("NewEraWindFlight1946Time");
                    int left = WindFlightRules.restore(before.m_128451_("Duration"), e.m_9236_().m_46467_() - start);
                    if (left > 0)
                        e.m_7292_(new MobEffectInstance(fly, left, before.m_128451_("Amplifier"), false, false));
                }
            }
        }
        e.getPersistentData().m_128473_("NewEraWindFlight1946");
        e.getPersistentData().m_128473_("NewEraWindFlight1946Before");
        e.getPersistentData().m_128473_("NewEraWindFlight1946Time");
    }

    private static boolean windAwakeGate(LivingEntity e) {
        if (busy(e))
            return false;
        CompoundTag data = e.getPersistentData();
        long game = e.m_9236_().m_46467_();
        if (data.m_128441_("WindToggle1946")
                && !WindFlightRules.toggleReady(game, data.m_128454_("WindToggle1946")))
            return false;
        data.m_128356_("WindToggle1946", game);
        return true;
    }

    /**
     * Called at the start of every tick. After one full pass it sets WindAwakeningRetired1952 and
     * returns early while awakeUntil stays 0. Otherwise it zeroes the awakening and hover fields,
     * deletes the related keys and refreshes modifiers and clients.
     */
    private static void retireAwakening(LivingEntity e) {
        if (e.m_9236_().f_46443_)
            return;
        State state = get(e);
        if (e.getPersistentData().m_128471_("WindAwakeningRetired1952") && state.awakeUntil == 0)
            return;
        state.awakeUntil = 0;
        state.awakePaid = 0;
        state.hoverUntil = 0;
        e.getPersistentData().m_128473_("WindAwakeUntil183");
        e.getPersistentData().m_128473_(AWAKE_READY);
        e.getPersistentData().m_128473_("WindToggle1946");
        e.getPersistentData().m_128379_("WindAwakeningRetired1952", true);
        modifiers(e, state);
        WindNetwork.sync(e);
    }
}
