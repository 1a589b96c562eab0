/*
 * Runs the server side of a rubber-fruit player's Gear 4 forms, form 1 and form 2 (reported as
 * stages 41 and 43), next to the other gear stages: it handles gear change, technique cycling,
 * selection, casting and melee input, and reacts to Forge events. Every gear change goes through
 * set(), which rewrites the stored form, the GEAR effect, the speed modifier and the selected
 * technique, then syncs clients through Gear4Network19529. A cast is a Cast stored in the static
 * CASTS map under the player's UUID. The END-phase player tick calls update() on it, which
 * re-aims, fires hit() or mamba() on the ticks Gear4Moves19529 reports as pulses, and calls
 * stopCast() once the move ends or the player can no longer act. The form is read from a GEAR
 * effect at amplifier 3 together with the FORM int in persistent data, and the tick handler
 * repairs the two when they disagree.
 */
package com.obtevan.demoniclegends.gear419529;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.combat19538.BoundmanBounce19538;
import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.combat19540.MambaImpact19540;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear419530.Gear4Flight19530;
import com.obtevan.demoniclegends.gear419530.GumUsePolicy19530;
import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19526.DualFruits19526;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update1986.PunchTerrain1986;
import com.obtevan.demoniclegends.update19867.Nika127;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ChangeGearProcedure;
import net.mcreator.minepiece.procedures.OverlayBattleModeProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.minepiece.procedures.UpdateSelectTechniqueProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Gear4Controller19529 {
    /**
     * Persistent-data keys: FORM holds 1 for Boundman, 2 for Snakeman and 0 otherwise, and FLY is
     * the boolean read here to detect Gear 4 flight.
     */
    public static final String FORM = "AsaGear4Form19529", FLY = "AsaGear4Flying19529";
    /**
     * A fixed modifier UUID lets speed() find, compare and replace its own movement modifier
     * instead of stacking a new one on each call.
     */
    private static final UUID SPEED = UUID.fromString("0db3ba1a-3515-4455-ae24-e64801f19529");
    /**
     * Holds at most one running cast per player. While an entry exists, change(), cast() and
     * punch() refuse to start anything new.
     */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();

    public static boolean fruit(Entity e) { return e instanceof Player && GumGumBarrages.fruit(e); }

    /**
     * An absent player-variables capability yields false, so such an entity is never treated as
     * being in gear mode.
     */
    public static boolean mode(Entity e) {
        return fruit(e) && e.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> {
                    return GumUsePolicy19530.active(true, v.UseDevilAbilities, v.PlayerSkill1); })
                .orElse(false);
    }

    /**
     * A GEAR effect at amplifier 3 marks Gear 4, and the stored FORM is clamped to 1..2. For
     * example, a stored 0 or 7 reads as 1 and 2, so amplifier 3 alone always means at least
     * Boundman. Any other amplifier, or no effect, gives 0.
     */
    public static int form(Entity e) {
        if (!fruit(e) || !(e instanceof LivingEntity living)) return 0;
        MobEffectInstance gear = living.m_21124_(MinepieceModMobEffects.GEAR.get());
        return gear != null && gear.m_19564_() == 3
                ? Math.max(1, Math.min(2, e.getPersistentData().m_128451_(FORM))) : 0;
    }

    /**
     * Maps Gear 4 forms to the stage codes used by change() and set(): form 1 is 41 and form 2 is
     * 43. Otherwise it defers to StandaloneGears for stages such as 2, 3 and 5.
     */
    public static int stage(LivingEntity e) {
        int form = form(e);
        return form == 1 ? 41
                : form == 2 ? 43 : StandaloneGears.form(e);
    }

    /**
     * Shared gate for every action and for keeping flight: the player must be alive, not a
     * spectator, not frozen, not blocked by sea weakness, not stunned and not in a possession
     * session.
     */
    private static boolean ready(ServerPlayer p) {
        return p.m_6084_() && !p.m_5833_() && !IcePrison.frozen(p)
                && !SeaWeakness.blocked(p) && !p.m_21023_(MinepieceModMobEffects.STUN.get())
                && Possession.session(p) == null;
    }

    /**
     * Returns false only when the entity is not a server player holding the fruit. Every other
     * path returns true, including refusals, blocked input and unaffordable changes.
     */
    public static boolean change(Entity entity) {
        if (Nika127.manualBlocked(entity)) return true;
        if (Genie101.input(entity)) return true;
        if (!(entity instanceof ServerPlayer p) || !fruit(p)) return false;
        normalizeFruit(p);
        // Change attempts are rate-limited by a game-time stamp that each successful change sets
        // 20 ticks ahead.
        if (!ready(p) || CASTS.containsKey(p.m_20148_()) || !canStart(p)
                || p.m_9236_().m_46467_() < p.getPersistentData().m_128454_("AsaGearChangeReady19529"))
            return true;
        int current = stage(p);
        // Without crouching, stages 0, 1 and 2 go through the native gear procedure. The
        // NativeGumGear19538 flag marks that path and is cleared again by tick() once no skill is
        // active.
        if (!p.m_6144_() && (current == 0
                || current == 1 || current == 2)) {
            p.getPersistentData().m_128379_("NativeGumGear19538", true);
            ChangeGearProcedure.execute(p);
            p.getPersistentData().m_128356_("AsaGearChangeReady19529", p.m_9236_().m_46467_() + 20L);
            return true;
        }
        // Crouching always drops to base (stage 0, free). Otherwise the next stage comes from
        // Gear4Moves19529, and if it is 41, 43 or 5 it costs 250, 300 or 400 energy.
        int next = p.m_6144_() ? 0
                : Gear4Moves19529.nextStage(current);
        int cost = next == 41 ? 250
                : next == 43 ? 300
                : next == 5 ? 400 : 0;
        // If spend() fails, nothing changes and the cooldown stamp is not written, so the player
        // may retry on the next input.
        if (cost > 0 && !FruitAbility.spend(p, cost)) return true;
        set(p, next);
        p.getPersistentData().m_128356_("AsaGearChangeReady19529", p.m_9236_().m_46467_() + 20L);
        return true;
    }

    /**
     * Forces UseDevilAbilities on and syncs it only when it was off, which avoids sending a sync
     * packet on every gear change.
     */
    private static void normalizeFruit(ServerPlayer p) {
        p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> {
            if (!v.UseDevilAbilities) {
                v.UseDevilAbilities = true;
                v.syncPlayerVariables(p);
            }
        });
    }

    /**
     * Clears the running cast and flight before anything else, so no move or flight state from the
     * old form can carry over into the new one.
     */
    private static void set(ServerPlayer p, int stage) {
        stopCast(p);
        stopFlight(p);
        // Stages other than 41 and 43 store FORM 0. form() then reads 0 because the GEAR effect
        // below will not be at amplifier 3.
        p.getPersistentData().m_128405_(FORM, stage == 41 ? 1
                : stage == 43 ? 2 : 0);
        GumGumBarrages.finish(p);
        p.m_21195_(MinepieceModMobEffects.GEAR.get());
        // Amplifier mapping: 41 and 43 become 3, 5 becomes 4, and any other stage becomes stage-1.
        // For example, stage 2 becomes 1 and stage 3 becomes 2. The duration -1 makes the effect
        // infinite, and stage 0 gets no effect at all.
        if (stage != 0)
            p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), -1,
                    stage == 41 || stage == 43 ? 3
                            : stage == 5 ? 4 : stage - 1, false, false));
        StandaloneGears.sync(p);
        // Must run after the effect is applied, because form(p) reads the new GEAR amplifier to
        // pick the speed bonus.
        speed(p, form(p));
        p.m_6210_();
        p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> {
            // Gear 4 forms start on technique slot 21; every other stage resets the selection to
            // 1.
            v.PlayerSelectNumber = stage == 41 || stage == 43
                    ? 21.0
                    : 1.0;
            v.syncPlayerVariables(p);
        });
        p.getPersistentData().m_128356_("AsaGearChanged19529", p.m_9236_().m_46467_());
        // In a Gear 4 form, select() validates slot 21 against that form's move list; other stages
        // rebuild the selection with the native procedure.
        if (form(p) > 0) select(p, 21);
        else UpdateSelectTechniqueProcedure.execute(p.m_9236_(), p);
        String label = switch (stage) {
            case 2 -> "Gear 2";
            case 3 -> "Gear 3";
            case 41 -> "Gear 4: Boundman";
            case 43 -> "Gear 4: Snakeman";
            case 5 -> "Gear 5";
            default -> "Base form";
        };
        p.m_5661_(Component.m_237113_(label)
                .m_130940_(ChatFormatting.WHITE).m_130940_(ChatFormatting.BOLD), false);
        p.m_284548_().m_8767_(ParticleTypes.f_123759_, p.m_20185_(), p.m_20186_() + 1.5D,
                p.m_20189_(), 18, .8D, 1D, .8D, .04D);
        Gear4Network19529.sync(p);
    }

    /**
     * form 1 adds 30% and form 2 adds 50% as a MULTIPLY_TOTAL modifier on movement speed; form 0
     * leaves no modifier.
     */
    private static void speed(Player p, int form) {
        var attribute = p.m_21051_(Attributes.f_22279_);
        if (attribute == null) return;
        var existing = attribute.m_22111_(SPEED);
        double wanted = form == 1 ? .30D : form == 2 ? .50D : 0D;
        // If the modifier already has the wanted amount, it is left untouched, so the periodic
        // refresh in tick() costs nothing.
        if (existing != null && existing.m_22218_() == wanted) return;
        attribute.m_22120_(SPEED);
        if (wanted > 0D)
            attribute.m_22118_(new AttributeModifier(SPEED, "Gear 4 movement",
                    wanted, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Returns false, letting the input fall through, only when the player is not in gear mode or
     * has no Gear 4 form.
     */
    public static boolean cycle(Entity e) {
        if (Nika127.manualBlocked(e)) return true;
        if (Genie101.active(e)) return Genie101.cycle(e);
        if (!mode(e) || form(e) == 0) return false;
        var v = e.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (v == null) return true;
        // The direction is 0 when technique changes are locked, -1 while crouching and +1
        // otherwise. Gear4Moves19529.select then steps the current slot that way.
        int direction = v.noChangeTechnique ? 0 : e.m_6144_() ? -1 : 1;
        int current = (int) v.PlayerSelectNumber;
        int slot = Gear4Moves19529.select(form(e), current, direction);
        // If the step would wrap past the end of the list and the player has a second fruit, the
        // cast and flight stop and control passes to DualFruits19526 instead of wrapping the slot.
        if (Gear4Moves19529.wraps(form(e), current, direction)
                && e instanceof ServerPlayer p && DualFruits19526.eligible(p)
                && DualFruits19526.data(p).m_128441_("Second")) {
            stopCast(p);
            stopFlight(p);
            DualFruits19526.cycle(p);
            return true;
        }
        select(e, slot);
        return true;
    }

    /**
     * Selecting with direction 0 lets Gear4Moves19529 map an arbitrary slot, such as a stale one,
     * to a valid one for the current form.
     */
    public static boolean select(Entity e, int slot) {
        if (Nika127.manualBlocked(e)) return true;
        if (Genie101.active(e)) return Genie101.select(e, slot);
        if (!mode(e) || form(e) == 0) return false;
        int form = form(e);
        int valid = Gear4Moves19529.select(form, slot, 0);
        Gear4Moves19529.Move move = Gear4Moves19529.forSlot(form, valid);
        // A slot with no move is shown as "Return to Base" at zero energy; cast() treats slot 31
        // as that action.
        String name = move == null ? "Return to Base" : move.name();
        TechniqueDecideProcedure.execute(e, false, false,
                move == null ? 0 : move.energy(), valid, name);
        return true;
    }

    /**
     * Energy is spent later in begin(), not here, so a cast refused for cooldown or readiness
     * costs nothing.
     */
    public static boolean cast(Entity entity) {
        if (Nika127.manualBlocked(entity)) return true;
        if (Genie101.active(entity)) return Genie101.castInput(entity);
        if (!(entity instanceof ServerPlayer p) || !mode(p) || form(p) == 0) return false;
        normalize(p);
        var var = p.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (var == null) return true;
        int current = (int) var.PlayerSelectNumber;
        if (!ready(p) || CASTS.containsKey(p.m_20148_())) return true;
        // Slot 31 cancels the form outright through set(p, 0), with no cost.
        if (current == 31) { set(p, 0); return true; }
        Gear4Moves19529.Move move = Gear4Moves19529.forSlot(form(p), current);
        // A slot with no move for this form sends the player back to slot 21 instead of casting.
        if (move == null) { select(p, 21); return true; }
        begin(p, move, false);
        return true;
    }

    /**
     * Adds to ready() that no Gear 5, expansion combat or other skill is running, judged by the
     * SKILL effect and a nonzero "skill" double.
     */
    public static boolean canStart(ServerPlayer p) {
        return ready(p) && !Gear5Player19538.running(p) && !ExpansionCombat.running(p)
                && !p.m_21023_(MinepieceModMobEffects.SKILL.get())
                && p.getPersistentData().m_128459_("skill") == 0D;
    }

    /**
     * Turns UseDevilAbilities on only when no technique is selected and the flag is off; the
     * technique list is then rebuilt.
     */
    public static void normalize(ServerPlayer p) {
        if (!fruit(p)) return;
        p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(c -> {
            var var = c;
            if (GumUsePolicy19530.noTechnique(var.PlayerSkill1) && !var.UseDevilAbilities) {
                var.UseDevilAbilities = true;
                var.syncPlayerVariables(p);
                UpdateSelectTechniqueProcedure.execute(p.m_9236_(), p);
            }
        });
    }

    /**
     * Melee is allowed only in battle-mode overlay. The move comes from the form and, for
     * Snakeman, from the melee counter that begin() increments, so repeated punches can advance
     * through different moves.
     */
    public static void punch(ServerPlayer p) {
        if (Nika127.manualBlocked(p)) return;
        if (Genie101.active(p)) { Genie101.punch(p, null, true); return; }
        if (form(p) == 0 || !OverlayBattleModeProcedure.execute(p)
                || !ready(p) || CASTS.containsKey(p.m_20148_())) return;
        begin(p, Gear4Moves19529.punch(form(p),
                p.getPersistentData().m_128451_("SnakeMelee19541")), true);
    }

    /**
     * Each move has its own cooldown key in persistent data, so cooldowns of different moves run
     * independently.
     */
    private static void begin(ServerPlayer p, Gear4Moves19529.Move move, boolean melee) {
        long now = p.m_9236_().m_46467_();
        String ready = "AsaGearMoveReady19529_" + move.id();
        if (now < p.getPersistentData().m_128454_(ready) || !canStart(p)) return;
        // Melee punches skip the energy cost; other casts abort with no state written if spend()
        // fails.
        if (!melee && !FruitAbility.spend(p, move.energy())) return;
        Cast cast = new Cast(p, move, melee);
        CASTS.put(p.m_20148_(), cast);
        // Only Snakeman melee advances the counter that punch() passes back into
        // Gear4Moves19529.punch.
        if (melee && move.form() == 2) {
            p.getPersistentData().m_128405_("SnakeMelee19541",
                    p.getPersistentData().m_128451_("SnakeMelee19541") + 1);
        }
        if (move.id() == 203) Gear4Network19529.rain(p, cast.target, cast.start, move.length());
        // Melee cooldown is 10 ticks for Snakeman and 14 for Boundman; casts use the move's own
        // cooldown.
        p.getPersistentData().m_128356_(ready, now + (melee
                ? move.form() == 2 ? 10 : 14 : move.cooldown()));
        // Move 203 lifts a grounded player by 0.8 upward velocity; a flying player keeps their
        // motion.
        if (move.id() == 203 && !p.getPersistentData().m_128471_(FLY))
            p.m_20256_(p.m_20184_().m_82520_(0D, .80D, 0D));
        // Clears the generic skill marker and effect once the cast is registered, so canStart()
        // checks elsewhere are not left blocked by them.
        p.getPersistentData().m_128347_("skill", 0D);
        p.m_21195_(MinepieceModMobEffects.SKILL.get());
        Gear4Network19529.sync(p);
    }

    /**
     * When no cast runs, the snapshot reports move 0, start 0 and the player's live rotation
     * instead of the locked cast aim.
     */
    public static Gear4Network19529.State state(ServerPlayer p) {
        Cast cast = CASTS.get(p.m_20148_());
        return new Gear4Network19529.State(p.m_19879_(), form(p), cast == null ? 0 : cast.move.id(),
                cast == null ? 0L : cast.start, p.getPersistentData().m_128471_(FLY),
                cast == null ? p.m_146908_() : cast.yaw, cast == null ? p.m_146909_() : cast.pitch);
    }

    /**
     * Syncs only when a cast was actually removed, and clears the move 203 rain visuals with a
     * null target and zero length.
     */
    private static void stopCast(ServerPlayer p) {
        Cast cast = CASTS.remove(p.m_20148_());
        if (cast == null) return;
        Gear4Network19529.sync(p);
        if (cast.move.id() == 203) Gear4Network19529.rain(p, null, 0L, 0);
    }

    /**
     * Builds a unit look vector from degrees. Yaw 0 with pitch 0 gives (0,0,1), yaw 90 gives
     * (-1,0,0), and pitch 90 gives (0,-1,0), straight down.
     */
    private static Vec3 direction(float yaw, float pitch) {
        double y = Math.toRadians(yaw), x = Math.toRadians(pitch);
        return new Vec3(-Math.sin(y) * Math.cos(x), -Math.sin(x), Math.cos(y) * Math.cos(x));
    }

    /**
     * Move 203 bypasses the ray logic entirely and damages around its anchor through mamba().
     */
    private static void hit(ServerPlayer p, Cast cast, int step) {
        Gear4Moves19529.Move move = cast.move;
        if (move.id() == 203) {
            mamba(p, cast, step);
            MambaImpact19540.tick(p, cast.target, step);
            return;
        }
        // The ray starts at 2.5 blocks above the feet for form 1 and 2.1 for form 2, matching the
        // offsets update() aims from. It is capped at 64 blocks and cut short at the first solid
        // block.
        double range = Math.min(64D, Gear4Moves19529.reach(move, step));
        Vec3 origin = p.m_20182_().m_82520_(0D, form(p) == 1 ? 2.5D : 2.1D, 0D);
        Vec3 look = direction(cast.yaw, cast.pitch);
        Vec3 end = origin.m_82549_(look.m_82490_(range));
        var block = p.m_9236_().m_45547_(new ClipContext(origin, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (block.m_6662_() != HitResult.Type.MISS)
            end = block.m_82450_();
        if (move.id() == 102 || move.id() == 107)
            PunchTerrain1986.pulse(p, origin, end, look, step, move.id() == 107);
        double width = move.radius();
        // Downward casts (105 or 106 aimed almost straight down) hit a box around the player grown
        // by 3.5 or 4.5 blocks. Other casts use the box spanning the ray, grown by the move's
        // radius.
        AABB box = cast.downward
                ? p.m_20191_().m_82400_(move.id() == 105 ? 3.5D : 4.5D)
                : new AABB(origin, end).m_82400_(width);
        int hits = 0;
        long now = p.m_9236_().m_46467_();
        for (LivingEntity target : p.m_9236_().m_6443_(LivingEntity.class, box,
                t -> KrakenArmsEntity.hostile(p, t))) {
            // At most 24 candidates are examined. Each target then has its own cooldown: moves
            // 102, 107, 203 and 106 can hit it again after 4 ticks, and the others wait 1000
            // ticks. Line of sight is also required.
            if (hits++ >= 24) break;
            // Unhit targets default far in the past so the first hit always passes the cooldown.
            if (now - cast.hits.getOrDefault(target.m_20148_(), -4611686018427387904L) < (move.id() == 102
                    || move.id() == 107 || move.id() == 203 || move.id() == 106 ? 4 : 1000)
                    || !p.m_142582_(target)) continue;
            // The box pre-filter is coarse, so each target is also checked against the real
            // segment: its box grown by the width must cross the ray or contain the origin.
            if (!cast.downward && target.m_20191_().m_82400_(width)
                    .m_82371_(origin, end).isEmpty()
                    && !target.m_20191_().m_82400_(width).m_82390_(origin)) continue;
            float damage = move.damage();
            // An evaded hit keeps a quarter of the damage; 20 becomes 5.
            if (CombatPolicy19528.evade(target, p, false)) damage *= .25F;
            // Knockback, the hit record and particles apply only when the damage call reports a
            // hit, so a blocked attempt does not start the per-target cooldown.
            if (CombatHits19526.projectile(p, p, target, damage)) {
                if (move.id() == 105 || move.id() == 106)
                    MambaImpact19540.punch(p, target.m_20191_().m_82399_(), .75F);
                cast.hits.put(target.m_20148_(), now);
                // Pushes the target along the locked aim by 1.5 for move 104, 2.5 for 108 and 0.5
                // otherwise, plus 0.18 upward.
                target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(
                        move.id() == 104 ? 1.5D : move.id() == 108 ? 2.5D : .5D))
                        .m_82520_(0D, .18D, 0D));
                p.m_284548_().m_8767_(ParticleTypes.f_123746_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * .5D, target.m_20189_(),
                        5, .4D, .4D, .4D, .08D);
            }
        }
        // Move 109 detonates twice on its step 2, at 4 and 7 blocks along the aim.
        if (move.id() == 109 && step == 2) {
            for (double distance : new double[]{4D, 7D}) {
                ImpactExplosion.detonateBounded(p.m_284548_(), p, null,
                        origin.m_82549_(look.m_82490_(distance)), 2.5F, 4.5F,
                        true, true, 2.5F, 4.5F);
            }
        }
        // The strike sound plays every fourth step, or on every step for 211 and 212, but never
        // for 105 and 106, which play their own impact above. Snakeman moves use a higher pitch.
        if (step % 4 == 0 || move.id() == 211 || move.id() == 212)
            if (move.id() != 105 && move.id() != 106)
                p.m_9236_().m_5594_(null, p.m_20183_(),
                        ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(
                                "minecraft", "entity.player.attack.strong")),
                        SoundSource.PLAYERS, .6F, move.form() == 2 ? 1.4F : .8F);
    }

    /**
     * Centres on the locked target if it still resolves to a living entity in the cast's level.
     * Otherwise it uses a point 10 blocks ahead along the yaw only, level with the player's feet.
     */
    private static void mamba(ServerPlayer p, Cast cast, int step) {
        LivingEntity anchor = cast.target != null
                && cast.level.m_8791_(cast.target) instanceof LivingEntity t ? t : null;
        Vec3 center = anchor != null ? anchor.m_20182_()
                : p.m_20182_().m_82549_(direction(cast.yaw, 0F).m_82490_(10D));
        double radius = 14D;
        int hits = 0;
        long now = p.m_9236_().m_46467_();
        // Pulse each hostile at most once every four ticks.
        for (LivingEntity target : cast.level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius), t -> KrakenArmsEntity.hostile(p, t))) {
            // Unlike hit(), only successful hits count toward the 24 cap. Targets must be in line
            // of sight, and the distance from their box to the centre must be within 14 blocks.
            if (hits >= 24) break;
            if (!p.m_142582_(target) || CombatAim19538.distanceSq(
                    target.m_20191_(), center) > radius * radius || now
                    - cast.hits.getOrDefault(target.m_20148_(), -4611686018427387904L) < 4L) continue;
            // Damage is fixed at 10, or 2.5 when evaded, independent of the move's damage value.
            float damage = CombatPolicy19528.evade(target, p, false) ? 2.5F : 10F;
            if (!CombatHits19526.projectile(p, p, target, damage)) continue;
            hits++;
            cast.hits.put(target.m_20148_(), now);
            // Every hit target is pushed 0.2 downward.
            target.m_20256_(target.m_20184_().m_82520_(0D, -.20D, 0D));
        }
    }

    /**
     * The cast ends when its length elapses, when game time runs backwards or the level changes,
     * when the form no longer matches the move, when ready() fails, or when a non-melee cast
     * leaves gear mode.
     */
    private static void update(ServerPlayer p, Cast cast) {
        long elapsed = p.m_9236_().m_46467_() - cast.start;
        Gear4Moves19529.Move move = cast.move;
        if (elapsed >= move.length() || elapsed < 0L || p.m_9236_() != cast.level
                || form(p) != move.form() || !ready(p) || !(cast.melee || mode(p))) {
            stopCast(p);
            return;
        }
        // Non-downward casts re-aim every tick: target lock and rotation follow the player's
        // cursor. Move 204 reaches 64 blocks, and the others reach their move reach with a
        // 24-block minimum.
        if (!cast.downward) {
            CombatAim19538.Aim aim = CombatAim19538.cursor(p,
                    move.id() == 204 ? 64D : Math.max(24D, move.reach()),
                    move.id() == 202 ? 6D : 3D);
            cast.target = aim.target() == null ? null : aim.target().m_20148_();
            cast.yaw = p.m_146908_();
            cast.pitch = p.m_146909_();
            // These moves snap the aim onto the cursor target's point from the same shoulder
            // height that hit() uses. The angles invert direction(): a vector of (0,0,5) gives yaw
            // 0 and pitch 0.
            if (move.id() == 101 || move.id() == 211 || move.id() == 212
                    || move.id() == 105 || move.id() == 106
                    || move.id() == 202 || move.id() == 204) {
                if (aim.target() != null) {
                    Vec3 vector = aim.point().m_82546_(p.m_20182_().m_82520_(0D,
                            form(p) == 1
                                    ? 2.5D : 2.1D, 0D));
                    cast.yaw = (float) Math.toDegrees(Math.atan2(-vector.f_82479_, vector.f_82481_));
                    cast.pitch = (float) -Math.toDegrees(Math.atan2(vector.f_82480_,
                            Math.hypot(vector.f_82479_, vector.f_82481_)));
                }
            }
        }
        // tick counts from the end of the wind-up. During the charge it is negative, so pulse
        // checks and step numbers both start at 0 when the charge ends.
        int tick = (int) elapsed - move.charge();
        // Rhino charge blinks once its wind-up ends; its pulses only fire if that blink found a target.
        if (move.id() == 108 && tick == 0) {
            CombatAim19538.Aim leap = CombatAim19538.cursor(p, 20D, 2.5D);
            Vec3 blinkDestination = leap.target() == null
                    ? p.m_20182_().m_82549_(direction(p.m_146908_(), p.m_146909_()).m_82490_(20D))
                    : leap.target().m_20182_().m_82546_(direction(cast.yaw, 0F)
                    .m_82490_(Math.min(2D, leap.target().m_20205_() * .5D + 1D)));
            CombatAim19538.blink(p, leap.target(), blinkDestination, 20D);
            cast.rhinoHasTarget = leap.target() != null;
        }
        // Move 108 pulses only if its blink at tick 0 found a target, so its missed charge deals
        // no damage.
        if (Gear4Moves19529.pulse(move, tick)
                && (move.id() != 108 || cast.rhinoHasTarget)) hit(p, cast, tick);
        // Clients are resynced every other tick, and the rain visuals for move 203 are refreshed
        // with the new target.
        if (elapsed % 2L == 0L) {
            Gear4Network19529.sync(p);
            if (move.id() == 203)
                Gear4Network19529.rain(p, cast.target, cast.start, move.length());
        }
    }

    private static void stopFlight(ServerPlayer p) {
        Gear4Flight19530.stop(p);
    }

    /**
     * LOWEST priority and the END phase let other handlers adjust the player first; this handler
     * then reconciles the form on the server only.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer p)) return;
        normalize(p);
        Gear4Flight19530.tick(p);
        int form = form(p);
        // The native-gear marker from change() lives only while a skill is active.
        if (!p.m_21023_(MinepieceModMobEffects.SKILL.get())
                && p.getPersistentData().m_128459_("skill") == 0D)
            p.getPersistentData().m_128473_("NativeGumGear19538");
        if (form == 1) BoundmanBounce19538.tick(p);
        // Without a Gear 4 form, leftover FORM, flight or cast state is torn down once. Only a
        // GEAR effect at amplifier 3 is removed, so Gear 2, 3 or 5 effects survive.
        if (form == 0) {
            if (p.f_19797_ % 20 == 0) speed(p, 0);
            if (p.getPersistentData().m_128451_(FORM) != 0 || p.getPersistentData().m_128471_(FLY)
                    || CASTS.containsKey(p.m_20148_())) {
                p.getPersistentData().m_128405_(FORM, 0);
                MobEffectInstance gear = p.m_21124_(MinepieceModMobEffects.GEAR.get());
                if (gear != null && gear.m_19564_() == 3)
                    p.m_21195_(MinepieceModMobEffects.GEAR.get());
                stopFlight(p);
                stopCast(p);
                speed(p, 0);
                p.m_6210_();
                Gear4Network19529.sync(p);
            }
            return;
        }
        // Rewrites FORM when the clamp in form() produced a different value, so the stored number
        // matches what is reported.
        if (p.getPersistentData().m_128451_(FORM) != form)
            p.getPersistentData().m_128405_(FORM, form);
        Cast cast = CASTS.get(p.m_20148_());
        if (cast != null) update(p, cast);
        // Once a second, speed is reasserted, and when no cast runs the selected slot is
        // revalidated through select().
        if (p.f_19797_ % 20 == 0) {
            speed(p, form);
            if (mode(p) && cast == null) {
                var variables = p.getCapability(
                        MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
                if (variables != null) select(p, (int) variables.PlayerSelectNumber);
            }
            Gear4Network19529.sync(p);
        }
        // A player who stops being ready, for example from stun or freezing, loses flight
        // immediately, and the idle particles are skipped.
        if (!ready(p)) { if (p.getPersistentData().m_128471_(FLY)) { stopFlight(p); Gear4Network19529.sync(p); } return; }
        if (p.f_19797_ % 12 == 0)
            p.m_284548_().m_8767_(ParticleTypes.f_123759_, p.m_20185_(), p.m_20186_() + 2D,
                    p.m_20189_(), 1, .45D, .7D, .45D, .01D);
    }

    /**
     * In a Gear 4 form with battle mode on, the vanilla attack is cancelled and replaced by a form
     * punch.
     */
    @SubscribeEvent
    public static void attacked(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && form(p) > 0
                && OverlayBattleModeProcedure.execute(p)) {
            event.setCanceled(true);
            punch(p);
        }
    }

    /**
     * When one player starts tracking another, the viewer gets the target's current Gear 4 state.
     */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer target)
            Gear4Network19529.to(viewer, target);
    }

    /**
     * Death resets a Gear 4 player to base, which also clears the cast, flight and speed bonus.
     */
    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && form(p) > 0) set(p, 0);
    }

    /**
     * Logout drops the transient cast and flight, but the FORM value and the GEAR effect stay with
     * the player.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) { stopCast(p); stopFlight(p); }
    }

    /**
     * Clears casts held by the static map when the server stops, since they belong to that
     * server's players and levels.
     */
    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) { CASTS.clear(); }

    /**
     * An entry point for an outside reset to base, using the same path as a crouching change or
     * the Return to Base slot.
     */
    public static void nativeBase128(ServerPlayer p) { set(p, 0); }

    /**
     * Per-cast state. Aim, target and the per-target hit times are mutable and rewritten by
     * update() and hit(); the move, start tick, level and the melee and downward flags are fixed
     * at creation.
     */
    private static final class Cast {
        final Gear4Moves19529.Move move;
        final long start;
        final ServerLevel level;
        UUID target;
        final boolean downward, melee;
        // Whether Rhino's blink found a target; its pulses are skipped without one.
        boolean rhinoHasTarget;
        float yaw, pitch;
        final Map<UUID, Long> hits = new HashMap<>();

        Cast(ServerPlayer player, Gear4Moves19529.Move move, boolean melee) {
            this.move = move;
            this.melee = melee;
            start = player.m_9236_().m_46467_();
            level = player.m_284548_();
            // The initial lock searches 8 blocks beyond the move's reach; update() may replace it
            // on later ticks.
            LivingEntity locked = Aim.target(
                    player, null, move.reach() + 8D, 2D);
            target = locked == null ? null : locked.m_20148_();
            yaw = player.m_146908_();
            pitch = player.m_146909_();
            // Downward mode applies only to moves 105 and 106 cast while not flying and looking at
            // least 87.5 degrees down. It is fixed at creation, so later looking up does not
            // change it.
            downward = (move.id() == 105 || move.id() == 106)
                    && pitch >= 87.5F && !player.getPersistentData().m_128471_(FLY);
        }
    }
}
