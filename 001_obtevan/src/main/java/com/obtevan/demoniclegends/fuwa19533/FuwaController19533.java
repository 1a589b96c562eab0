/*
 * Runs the Fuwa fruit's casting: input handlers (select, cycle, cast) feed begin(), which checks
 * the cooldown, target, energy and room, then spawns an effect entity or lifts land for slot 12.
 * Each cast is recorded twice. The static CASTS map holds its slot and end tick, and persistent
 * data holds the cast slot, start tick and "skill" marker. tickCast() and finish() end the cast
 * and clear both records. ShikiEntity19533 NPCs drive the same begin() path through npc(). Forge
 * events end casts and clear per-player state on logout, dimension change, death, login and server
 * stop.
 */
package com.obtevan.demoniclegends.fuwa19533;

import static net.mcreator.minepiece.init.MinepieceModMobEffects.SEA_POWER;
import static net.mcreator.minepiece.init.MinepieceModMobEffects.SKILL;
import static net.mcreator.minepiece.init.MinepieceModMobEffects.STUN;
import static net.mcreator.minepiece.network.MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables.PlayerVariables;
import net.mcreator.minepiece.procedures.EntityVectorProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FuwaController19533 {
    /**
     * move is the cast's slot number and end is the game tick at which tickCast() ends it.
     */
    private record Casting(int move, long end) { }
    /**
     * Lives only in memory, so after a restart it is empty while persistent data may still name a
     * cast; finish() and npc() check both for that reason.
     */
    private static final Map<UUID, Casting> CASTS = new HashMap<>();

    public static boolean fruit(Entity entity) {
        return entity instanceof Player && entity.getCapability(PLAYER_VARIABLES_CAPABILITY)
            .map(v -> v.PlayerDevilFruit.m_150930_(FuwaRegistry19533.FRUIT.get())).orElse(false);
    }

    /**
     * Also counts as active when PlayerSkill1 is 0 or 6, even with UseDevilAbilities off; the
     * player tick then switches UseDevilAbilities on for those values.
     */
    public static boolean mode(Entity entity) {
        return fruit(entity) && entity.getCapability(PLAYER_VARIABLES_CAPABILITY)
            .map(v -> v.UseDevilAbilities || v.PlayerSkill1 == 0D || v.PlayerSkill1 == 6D).orElse(false);
    }

    public static boolean blocked(LivingEntity entity) {
        return !entity.m_6084_() || entity.m_5833_() || entity.m_21023_(STUN.get())
            || entity.m_21023_(SEA_POWER.get()) || SeaWeakness.blocked(entity) || IcePrison.frozen(entity)
            || TransformationSeal.locked(entity);
    }

    /**
     * Non-player casters such as NPCs skip the bounty check, so every move is unlocked for them.
     */
    public static boolean unlocked(Entity entity, int slot) {
        return !(entity instanceof ServerPlayer) || SkillBounty.unlocked(entity, FuwaMoves19533.get(slot).bounty());
    }

    /**
     * Falls back to 1 when the entity has no player-variables capability.
     */
    public static int selected(Entity entity) {
        return entity.getCapability(PLAYER_VARIABLES_CAPABILITY)
            .map(v -> FuwaMoves19533.fromSlot((int) v.PlayerSelectNumber)).orElse(1);
    }

    /**
     * The slot goes through fromSlot to a move and back through slot(move), so
     * TechniqueDecideProcedure always gets the slot value FuwaMoves19533 pairs with that move.
     */
    public static boolean select(Entity entity, int slot) {
        if (!mode(entity)) return false;
        int move = FuwaMoves19533.fromSlot(slot);
        FuwaMoves19533.Move m = FuwaMoves19533.get(move);
        TechniqueDecideProcedure.execute(entity, false, false, m.energy(), FuwaMoves19533.slot(move), m.name());
        return true;
    }

    /**
     * Returns true whenever the fruit mode is active, even when it refuses to switch during a held
     * or running cast, so the key press is consumed instead of passing on.
     */
    public static boolean cycle(Entity entity) {
        if (!mode(entity)) return false;
        PlayerVariables vars = entity.getCapability(PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (vars == null || vars.noChangeTechnique ||
                entity.getPersistentData().m_128471_("FuwaHeldCast19538") ||
                CASTS.containsKey(entity.m_20148_())) return true;
        int next = selected(entity);
        int step = entity.m_6144_() ? -1 : 1;
        // Steps at most once per move, in the direction set by m_6144_, and stops on the first
        // unlocked one. If none is unlocked, the loop runs out and that last move is selected
        // anyway.
        for (int i = 0; i < FuwaMoves19533.ALL.length; i++) {
            next = FuwaMoves19533.cycle(next, step);
            if (unlocked(entity, next)) break;
        }
        select(entity, FuwaMoves19533.slot(next));
        return true;
    }

    /**
     * Returns false only when the caster is not a ServerPlayer, not in fruit mode, or in a
     * Possession session. Every other outcome returns true so the key press is consumed.
     */
    public static boolean cast(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !mode(entity) ||
                Possession.session(player) != null) return false;
        int move = selected(player);
        CompoundTag held = player.getPersistentData();
        // FuwaHeldCast19538 stays set until the player tick sees PRESS_Z released, so holding the
        // key fires one cast, not one per tick.
        if (held.m_128471_("FuwaHeldCast19538") && held.m_128471_("PRESS_Z")) return true;
        // Set before the blocked and busy checks, so a press that fails there still has to be
        // released before the next try.
        held.m_128379_("FuwaHeldCast19538", true);
        if (blocked(player) || CASTS.containsKey(player.m_20148_())) return true;
        // A second press on move 8 or 12 first tries to release the orbit or move the lifted land,
        // and only starts a new cast if that returns false.
        if (move == 8 && FuwaEffectEntity19533.releaseOrbit(player)) return true;
        if (move == 12 && FuwaLandmass19533.relocate(player)) return true;
        begin(player, move, null);
        return true;
    }

    public static LivingEntity target(LivingEntity caster, double range) {
        if (caster instanceof Mob mob) return mob.m_5448_();
        if (caster instanceof ServerPlayer p)
            return Aim.target(p, null, range, 3D);
        return null;
    }

    public static boolean begin(LivingEntity caster, int slot, LivingEntity target) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return false;
        if (blocked(caster) || CASTS.containsKey(caster.m_20148_()) ||
                !FuwaMoves19533.valid(slot)) return false;
        FuwaMoves19533.Move move = FuwaMoves19533.get(slot);
        CompoundTag data = caster.getPersistentData();
        long now = level.m_46467_();
        // The cooldown key is per slot and holds an absolute game tick, written at the end of a
        // successful begin().
        if (now < data.m_128454_("FuwaReady19533_" + slot) ||
                MinePieceCombat.skillActive(caster)) return false;
        if (target == null) target = target(caster, slot == 4 ? 25D : slot == 5 ? 35D : 40D);
        if (target != null && !KrakenArmsEntity.hostile(caster, target)) target = null;
        // Slot 4 needs water near the caster or target. 625 is the squared limit: npc()
        // square-roots the same call to get a distance, so this caps the target at 25 blocks, the
        // same as slot 4's search range.
        if (slot == 4 && ((target != null && caster.m_20280_(target) > 625D) ||
                FuwaEffectEntity19533.water(level, caster.m_20182_(),
                    target == null ? caster.m_20182_() : target.m_20182_()) == null)) {
            if (caster instanceof ServerPlayer p)
                p.m_5661_(Component.m_237113_("Zanpa needs water near you or your target."), true);
            return false;
        }
        if (!FuwaEffectEntity19533.room(level, caster)) return false;
        // Read before spend() so any later failure can put back the exact earlier value through
        // refund(). NPCs never spend, so for them this is unused.
        double oldEnergy = caster.getCapability(PLAYER_VARIABLES_CAPABILITY).map(v -> v.PlayerEnergy).orElse(0D);
        if (caster instanceof ServerPlayer p) {
            if (!unlocked(p, slot)) {
                p.m_5661_(Component.m_237113_("This technique is still locked."), true);
                return false;
            }
            if (slot == 12 && !FuwaLandmass19533.validSelection(p)) return false;
            if (!FruitAbility.spend(p, move.energy())) return false;
        }
        if (slot == 12) {
            if (!(caster instanceof ServerPlayer p) || !FuwaLandmass19533.lift(p)) {
                refund(caster, oldEnergy);
                return false;
            }
        } else {
            FuwaEffectEntity19533 effect = FuwaRegistry19533.EFFECT.get().m_20615_(level);
            if (effect == null) {
                refund(caster, oldEnergy);
                return false;
            }
            // With no target, the effect aims at a point along m_20154_ from the caster, 35 blocks
            // out for slot 5, 25 for slot 4 and 18 otherwise. If start() or adding the entity
            // fails, the entity is discarded and the energy refunded.
            if (!effect.start(caster, target, slot, target == null ? caster.m_20182_()
                    .m_82549_(caster.m_20154_().m_82490_(slot == 5 ? 35 : slot == 4 ? 25 : 18)) :
                    target.m_20182_()) || !level.m_7967_(effect)) {
                effect.m_146870_();
                refund(caster, oldEnergy);
                return false;
            }
        }
        data.m_128356_("FuwaReady19533_" + slot, now + move.cooldown());
        CASTS.put(caster.m_20148_(), new Casting(slot, now + move.duration()));
        data.m_128405_("FuwaCast19533", slot);
        data.m_128356_("FuwaCastStart19533", now);
        // Marks the running cast, for example 22007 for slot 7. finish() sets it back to 0.
        data.m_128347_("skill", 22000D + slot);
        // Lasts five ticks past the cast's duration, so the effect should still be present when
        // tickCast() ends the cast and finish() removes it.
        caster.m_7292_(new MobEffectInstance(SKILL.get(), move.duration() + 5, 0, false, false));
        if (caster instanceof ShikiEntity19533 npc) {
            npc.setAnimationProcedure("fuwa_cast_" + slot);
            npc.m_21573_().m_26573_();
        }
        FuwaNetwork19533.sync(caster, slot, move.duration());
        return true;
    }

    /**
     * Only players are refunded, since only players spent energy in begin().
     */
    private static void refund(LivingEntity caster, double energy) {
        if (caster instanceof ServerPlayer p) caster.getCapability(PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> {
            v.PlayerEnergy = energy;
            v.syncPlayerVariables(p);
        });
    }

    public static void finish(LivingEntity caster) {
        // Checks the map and the persistent slot, so a cast that survived a restart only in
        // persistent data is still cleaned up.
        if (CASTS.remove(caster.m_20148_()) == null &&
                caster.getPersistentData().m_128451_("FuwaCast19533") == 0) return;
        caster.getPersistentData().m_128347_("skill", 0D);
        caster.getPersistentData().m_128405_("FuwaCast19533", 0);
        caster.m_21195_(SKILL.get());
        if (caster instanceof ShikiEntity19533 npc) {
            // Delays the NPC's next cast by 40 ticks when its target is within 3 blocks (squared
            // 9), and by 20 ticks otherwise.
            npc.getPersistentData().m_128356_("FuwaNextNpcCast19533",
                npc.m_9236_().m_46467_() + (npc.m_5448_() != null
                    && npc.m_20280_(npc.m_5448_()) < 9D ? 40 : 20));
            npc.setAnimationProcedure("empty");
            npc.setAnimation("undefined");
        }
        FuwaNetwork19533.sync(caster, 0, 0);
    }

    public static void npc(ShikiEntity19533 npc) {
        // Clears a persistent cast that has no map entry, such as one left over after CASTS was
        // emptied at server stop.
        if (!CASTS.containsKey(npc.m_20148_()) &&
                npc.getPersistentData().m_128451_("FuwaCast19533") > 0) finish(npc);
        if (!npc.m_6084_() || npc.m_21525_()) return;
        LivingEntity target = npc.m_5448_();
        boolean hostile = target != null && KrakenArmsEntity.hostile(npc, target);
        CompoundTag data = npc.getPersistentData();
        if (!hostile && CASTS.containsKey(npc.m_20148_())) finish(npc);
        if (hostile && !blocked(npc)) {
            npc.m_20242_(true);
            Vec3 delta = target.m_20182_().m_82546_(npc.m_20182_());
            // Vertical speed follows the target's height plus 0.55, scaled by 0.16 and clamped to
            // ±0.2. For example, a target 2 blocks higher gives 2.55 × 0.16 = 0.408, which is
            // clamped to 0.2.
            double vertical = Math.max(-.2D, Math.min(.2D,
                (target.m_20186_() + .55D - npc.m_20186_()) * .16D));
            // While casting, the NPC stops moving sideways. Move 9 climbs at 0.18 until it is 10
            // blocks above the target, and moves 2, 5 and 11 settle about 5 blocks above it.
            if (CASTS.containsKey(npc.m_20148_())) {
                int move = data.m_128451_("FuwaCast19533");
                if (move == 9) {
                    vertical = target.m_20186_() + 10D > npc.m_20186_() ? .18D : 0D;
                } else if (move == 2 || move == 5 || move == 11) {
                    vertical = Math.max(-.12D, Math.min(.25D,
                        (target.m_20186_() + 5D - npc.m_20186_()) * .1D));
                }
                npc.m_20256_(new Vec3(0D, vertical, 0D));
            } else {
                Vec3 flat = new Vec3(delta.f_82479_, 0D, delta.f_82481_);
                // When not casting, the NPC closes in at 0.18 per tick in the horizontal plane and
                // holds still within 2 blocks.
                Vec3 horizontal = flat.m_82553_() > 2D ? flat.m_82541_().m_82490_(.18D) : Vec3.f_82478_;
                npc.m_20256_(new Vec3(horizontal.f_82479_, vertical, horizontal.f_82481_));
            }
            npc.f_19789_ = 0F;
            // Tries a cast at most once every 20 ticks, and only after the delay finish() stored
            // and while no cast is running.
            if (npc.f_19797_ % 20 == 0 &&
                    npc.m_9236_().m_46467_() >= data.m_128454_("FuwaNextNpcCast19533") &&
                    !CASTS.containsKey(npc.m_20148_())) {
                int start = data.m_128451_("FuwaNpcSequence19533");
                // Tries up to 13 sequence positions from the stored index. FuwaMoves19533.npc
                // picks a move from the index, distance, a target flag and whether health is below
                // 35%. A success stores the next index, so the following attempt starts after the
                // move just used.
                for (int i = 0; i < 13; i++) {
                    int move = FuwaMoves19533.npc(start + i,
                        Math.sqrt(npc.m_20280_(target)), target.m_20069_(),
                        npc.m_21223_() / npc.m_21233_() < .35D);
                    if (npc.m_9236_().m_46467_() >= data.m_128454_("FuwaReady19533_" + move)
                            && begin(npc, move, target)) {
                        data.m_128405_("FuwaNpcSequence19533", start + i + 1);
                        break;
                    }
                }
            }
        } else if (!CASTS.containsKey(npc.m_20148_())) npc.m_20242_(false);
        tickCast(npc);
    }

    private static void tickCast(LivingEntity caster) {
        Casting c = CASTS.get(caster.m_20148_());
        // Move 9 keeps pushing a casting player up at 0.22 while keeping their horizontal motion,
        // until 10 ticks before the cast ends.
        if (c != null && c.move == 9 && !blocked(caster)
                && caster instanceof ServerPlayer player &&
                caster.m_9236_().m_46467_() < c.end - 10L) {
            EntityVectorProcedure.execute(caster, caster.m_20184_().f_82479_,
                .22D, caster.m_20184_().f_82481_);
            caster.f_19789_ = 0F;
        }
        if (c != null && (caster.m_9236_().m_46467_() >= c.end || blocked(caster))) finish(caster);
    }

    /**
     * Runs in the END phase on the server only, so the cast and flight updates follow the rest of
     * the tick's processing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void player(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_("PRESS_Z")) data.m_128473_("FuwaHeldCast19538");
        tickCast(player);
        if (fruit(player)) player.getCapability(PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> {
            if ((v.PlayerSkill1 == 0D || v.PlayerSkill1 == 6D)
                    && !v.UseDevilAbilities) {
                v.UseDevilAbilities = true;
                v.syncPlayerVariables(player);
            }
            // Reselects when PlayerSelectNumber is outside 21–33, and every 40 ticks anyway, which
            // pulls the selection back onto a Fuwa slot.
            if (mode(player) && (v.PlayerSelectNumber < 21D
                    || v.PlayerSelectNumber > 33D || player.f_19797_ % 40 == 0))
                select(player, FuwaMoves19533.slot(selected(player)));
        });
        else if (CASTS.containsKey(player.m_20148_())) finish(player);
        FuwaFlight19533.tick(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            finish(p); FuwaFlight19533.stop(p); FuwaEffectEntity19533.cancelOwner(p);
            FuwaLandmass19533.clearSelection(p.m_20148_());
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            finish(p); FuwaFlight19533.stop(p); FuwaEffectEntity19533.cancelOwner(p);
            FuwaLandmass19533.clearSelection(p.m_20148_());
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Runs for every living entity; finish() returns at once for entities with no cast.
        finish(event.getEntity());
        FuwaEffectEntity19533.cancelOwner(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer p) FuwaFlight19533.stop(p);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Sends the cast state of the entity now being tracked to the new tracker.
        if (event.getEntity() instanceof ServerPlayer tracker &&
                event.getTarget() instanceof LivingEntity casting)
            FuwaNetwork19533.to(tracker, casting);
    }

    /** Prevent a saved held key/cast from surviving reconnect or server reboot. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getPersistentData().m_128473_("FuwaHeldCast19538");
        player.getPersistentData().m_128379_("PRESS_Z", false);
        FuwaFlight19533.stop(player);
        // Clears the persistent cast directly, since CASTS is empty after a reboot and holds
        // nothing to remove.
        if (player.getPersistentData().m_128451_("FuwaCast19533") > 0) {
            player.getPersistentData().m_128405_("FuwaCast19533", 0);
            player.getPersistentData().m_128347_("skill", 0D);
            player.m_21195_(SKILL.get());
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        CASTS.clear(); FuwaEffectEntity19533.shutdown(); FuwaLandmass19533.shutdown();
    }

    private FuwaController19533() { }
}
