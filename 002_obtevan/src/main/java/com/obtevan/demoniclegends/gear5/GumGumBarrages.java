/*
 * Lets a Gomu Gomu fruit player in Gear 5 step through a fixed list of technique slots, and starts
 * and runs the two barrage slots, Kraken Gatling (23) and Bajrang Gatling (28). cycle turns the
 * sneak state into a requested number, and select snaps it to a listed slot with its cost and
 * name. cast checks the gates, charges energy and writes the started, ready and active keys into
 * the player's persistent data before handing off to KrakenGatling or BajrangGatling. tick reads
 * the active key on each server player tick to keep the barrage going or to end it through finish.
 * Every 20 ticks it also re-applies a barrage selection whose stored name or cost has drifted.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.upgrade.CursorTargets;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.OverlayBattleModeProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.minepiece.procedures.UpdateSelectTechniqueProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Gear-5-only public entries for the two dedicated Gum-Gum arm barrages. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GumGumBarrages {
    /**
     * Slot number that select prices at 750, that cast starts as Kraken Gatling and that is stored
     * in PlayerBarrageActive157 while it runs.
     */
    public static final int KRAKEN_SELECT = 23;
    public static final int BAJRANG_SELECT = 28;
    /**
     * Must stay in ascending order, because slot() treats it as sorted and wraps from one end to
     * the other.
     */
    private static final int[] SLOTS = {1, 21, 22, 23, 24, 26, 27, 28, 30};

    private GumGumBarrages() {}

    /**
     * True only for a player whose stored devil fruit is the Gomu Gomu item; a missing capability
     * counts as false.
     */
    public static boolean fruit(Entity entity) {
        return entity instanceof Player
                && entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(
                        c -> c.PlayerDevilFruit.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()))
                        .orElse(false);
    }

    /** Whether the player's devil-fruit techniques are the active skill set. */
    private static boolean fruitMode(Entity entity) {
        // PlayerSkill1 values 0.0 and 6.0 count like UseDevilAbilities being set; without the
        // capability the answer is false.
        return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(c ->
                        c.UseDevilAbilities || c.PlayerSkill1 == 0.0 || c.PlayerSkill1 == 6.0)
                .orElse(false);
    }

    /** Steps the selected technique through the Gear 5 slot list; sneaking steps backward. */
    public static boolean cycle(Entity entity) {
        // Returns false and changes nothing for non-players, other fruits, non-fruit mode or no
        // Gear 5.
        if (!(entity instanceof Player player) || !fruit(entity)
                || !fruitMode(entity) || !StandaloneGears.five(player))
            return false;
        // Cycling is also refused while the server player has a Possession session.
        if (entity instanceof ServerPlayer server && Possession.session(server) != null)
            return false;
        FruitForms.State regularForm = FruitForms.state(entity);
        // A FruitForms state of kind 10 blocks cycling as well.
        if (regularForm != null && regularForm.kind() == 10)
            return false;
        MinepieceModVariables.PlayerVariables vars = entity.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (vars == null) return false;
        // The request is the current number plus one, or minus one when sneaking, or unchanged
        // when noChangeTechnique is set. Sneaking from 24 asks for 23, which is kept, and 30 + 1 =
        // 31 wraps to slot 1.
        return select(entity, vars.PlayerDevilFruit,
                vars.PlayerSelectNumber + (vars.noChangeTechnique ? 0 : entity.m_6144_() ? -1 : 1));
    }

    /**
     * Forward returns the first slot at or above target (25 gives 26), backward the last slot at
     * or below it (25 gives 24). Past either end it wraps, so forward 31 gives 1 and backward 0
     * gives 30; a listed number comes back unchanged in both directions.
     */
    public static int slot(int target, boolean backward) {
        if (backward) {
            for (int i = SLOTS.length - 1; i >= 0; i--)
                if (SLOTS[i] <= target) return SLOTS[i];
            return SLOTS[SLOTS.length - 1];
        }
        for (int slot : SLOTS) if (slot >= target) return slot;
        return SLOTS[0];
    }

    /**
     * Returns false for non-living entities, other fruits or no Gear 5, and otherwise always
     * applies the snapped slot and returns true.
     */
    public static boolean select(Entity entity, ItemStack fruit, double requested) {
        if (!(entity instanceof LivingEntity living) || !fruit.m_150930_(
                MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()) || !StandaloneGears.five(living))
            return false;
        // Direction comes from the entity's own sneak state, so a caller passing an exact slot
        // number gets that slot whichever way it points.
        int slot = slot((int) requested, entity.m_6144_());
        // Slot 1 and any value without its own case cost 0.
        int cost = switch (slot) {
            case 21 -> 150;
            case 22 -> 250;
            case 23 -> 750;
            case 24 -> 600;
            case 26 -> 500;
            case 27 -> 300;
            case 28 -> 1500;
            case 30 -> 1000;
            default -> 0;
        };
        String name = switch (slot) {
            case 21 -> "Gum-Gum Pistol"; case 22 -> "Dawn Rocket";
            case 23 -> "Kraken Gatling"; case 24 -> "Gum-Gum Gatling";
            case 26 -> "Kaminari"; case 27 -> "Reached My Peak";
            case 28 -> "Bajrang Gatling"; case 30 -> "Bajrang Gun"; default -> "Strong Attack";
        };
        // The third argument is true only for slot 1, named Strong Attack.
        TechniqueDecideProcedure.execute(entity, false, slot == 1, cost, slot, name);
        // For the two barrage slots, both cost fields are written again and synced. tick compares
        // these fields with 750 or 1500 and calls select again if they differ.
        if (slot == KRAKEN_SELECT || slot == BAJRANG_SELECT) {
            entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(c -> {
                c.PlayerSelectCost = cost; c.PlayerSelectCostOrgin = cost; c.syncPlayerVariables(entity);
            });
        }
        return true;
    }

    /**
     * Returns false only when the basic checks fail or the selection is not a barrage slot. Once
     * it gets past those it returns true, whether or not a barrage starts.
     */
    public static boolean cast(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !fruit(player) || !fruitMode(player))
            return false;
        MinepieceModVariables.PlayerVariables vars = player.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (vars == null) return false;
        int selected = (int) vars.PlayerSelectNumber;
        if (selected != KRAKEN_SELECT && selected != BAJRANG_SELECT) return false;
        if (!StandaloneGears.five(player)) return false;
        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        // Must match select's costs for slots 23 and 28.
        int cost = selected == KRAKEN_SELECT ? 750 : 1500;
        // Swallows the input without starting anything in these cases: battle mode or start logic
        // refuses, the player is stunned or under sea power, the slot's ready time is still ahead,
        // or a barrage already started in this same game tick.
        if (!OverlayBattleModeProcedure.execute(player) || !LogicStartProcedure.execute(player)
                || player.m_21023_(MinepieceModMobEffects.STUN.get())
                || player.m_21023_(MinepieceModMobEffects.SEA_POWER.get())
                || now < data.m_128454_("GumBarrageReady157_" + selected)
                || data.m_128441_("GumBarrageStarted157")
                        && data.m_128454_("GumBarrageStarted157") == now) return true;
        // A non-finite energy value fails the check, so NaN cannot slip through the comparison.
        // When m_7500_ is true, both the check and the charge are skipped.
        if (!player.m_7500_() && (!Double.isFinite(vars.PlayerEnergy) || vars.PlayerEnergy < cost)) {
            String name = selected == KRAKEN_SELECT ? "Kraken Gatling" : "Bajrang Gatling";
            player.m_5661_(Component.m_237113_(
                    name + " requires " + cost + " energy."), true);
            return true;
        }
        if (!player.m_7500_()) {
            vars.PlayerEnergy -= cost;
            vars.syncPlayerVariables(player);
        }
        // tick ends a Kraken barrage as soon as PRESS_Z reads false, so this value is saved before
        // the technique start and written back after it.
        boolean held = data.m_128471_("PRESS_Z");
        data.m_128356_("GumBarrageStarted157", now);
        // Cooldown in ticks: a Kraken Gatling started at game time 1000 becomes ready again at
        // 1300.
        int cooldown = selected == KRAKEN_SELECT ? 300 : 200;
        data.m_128356_("GumBarrageReady157_" + selected, now + cooldown);
        // tick reads this key every tick, and finish sets it back to 0.
        data.m_128405_("PlayerBarrageActive157", selected);
        StartTechniqueEntityProcedure.execute(player.m_9236_(), player, 0, selected, 8);
        /* Keep the held key state across the technique start. */
        data.m_128379_("PRESS_Z", held);
        if (selected == KRAKEN_SELECT) KrakenGatling.begin(player);
        else BajrangGatling.begin(player);
        return true;
    }

    /**
     * A mob's current target counts only if KrakenArmsEntity.hostile accepts it, and a server
     * player's cursor aim is filtered the same way; any other entity gets null.
     */
    public static LivingEntity target(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            LivingEntity current = mob.m_5448_();
            return current != null && KrakenArmsEntity.hostile(entity, current) ? current : null;
        }
        if (entity instanceof ServerPlayer player) {
            return CursorTargets.aim(player, null,
                    livingTarget -> KrakenArmsEntity.hostile(player, livingTarget), false).target();
        }
        return null;
    }

    /**
     * Falls back in order: the centre of a mob's target, the centre of a player's aimed entity,
     * the player's aim point, and otherwise 32 blocks along the entity's look vector.
     */
    public static Vec3 aim(LivingEntity entity) {
        if (entity instanceof Mob mob && mob.m_5448_() != null)
            return mob.m_5448_().m_20191_().m_82399_();
        if (entity instanceof ServerPlayer player) {
            CursorTargets.Aim aim = CursorTargets.aim(player, null,
                    livingTarget -> KrakenArmsEntity.hostile(player, livingTarget), false);
            if (aim.target() != null) return aim.target().m_20191_().m_82399_();
            // Squared length is compared with 4096, so no square root is needed; an aim point 100
            // blocks away is moved back to 64 blocks along the same direction.
            Vec3 offset = aim.point().m_82546_(player.m_20182_());
            /* Without an entity target, clamp the aim point to 64 blocks from the player. */
            if (offset.m_82556_() > 64.0 * 64.0)
                return player.m_20182_().m_82549_(offset.m_82541_().m_82490_(64.0));
            return aim.point();
        }
        return entity.m_20182_().m_82549_(entity.m_20154_().m_82490_(32.0));
    }

    /** Sets the two barrage animation attributes and plays the animation. */
    public static void animate(LivingEntity entity, boolean bajrang) {
        if (!(entity instanceof Player)) return;
        AttributeInstance first = entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
        AttributeInstance second = entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
        // Kraken uses -7 and 3, Bajrang uses -4 and 2; finish sets both attributes back to 0.
        if (first != null) first.m_22100_(bajrang ? -4.0 : -7.0);
        if (second != null) second.m_22100_(bajrang ? 2.0 : 3.0);
        PlayAnimationProcedure.execute(entity.m_9236_(), entity);
    }

    /**
     * Cancels both barrage kinds whichever is running, clears the active key and skill, and
     * removes the SKILL effect. tick calls it when a running barrage has to stop.
     */
    public static void finish(LivingEntity entity) {
        KrakenGatling.cancel(entity);
        BajrangGatling.cancel(entity);
        CompoundTag data = entity.getPersistentData();
        data.m_128405_("PlayerBarrageActive157", 0);
        data.m_128347_("skill", 0);
        entity.m_21195_(MinepieceModMobEffects.SKILL.get());
        /* Reset the animation attributes the barrage set. */
        for (var attribute : new Attribute[]{
                MinepieceModAttributes.ANIMATION_1.get(), MinepieceModAttributes.ANIMATION_2.get()}) {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) instance.m_22100_(0.0);
        }
    }

    /**
     * Runs at LOWEST priority and acts only in the END phase for server players.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;
        CompoundTag data = player.getPersistentData();
        int active = data.m_128451_("PlayerBarrageActive157");
        if (active != 0) {
            // Only Kraken Gatling needs PRESS_Z held; a Bajrang barrage keeps going without it.
            boolean hold = active != KRAKEN_SELECT || data.m_128471_("PRESS_Z");
            // Death, losing the fruit or Gear 5, releasing the key, stun or sea power each end the
            // barrage through finish and skip the rest of this tick.
            if (!player.m_6084_() || !fruit(player) || !StandaloneGears.five(player)
                    || !hold || player.m_21023_(MinepieceModMobEffects.STUN.get())
                    || player.m_21023_(MinepieceModMobEffects.SEA_POWER.get())) {
                finish(player);
                return;
            }
            data.m_128347_("skill", active);
            if (active == KRAKEN_SELECT) KrakenGatling.tick(player); else BajrangGatling.tick(player);
        }
        /* Refresh the selected technique whenever Gear 5 availability changes. */
        boolean armed = fruit(player) && StandaloneGears.five(player);
        // GumGearFiveSeen157 keeps the last armed state, so the refresh runs once per change
        // instead of every tick.
        if (data.m_128471_("GumGearFiveSeen157") != armed) {
            data.m_128379_("GumGearFiveSeen157", armed);
            if (fruit(player) && fruitMode(player))
                UpdateSelectTechniqueProcedure.execute(player.m_9236_(), player);
        }
        // The selection check below runs only while armed and in fruit mode, once every 20 ticks.
        if (!armed || !fruitMode(player) || player.f_19797_ % 20 != 0) return;
        MinepieceModVariables.PlayerVariables vars = player.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (vars == null) return;
        int selected = (int) vars.PlayerSelectNumber;
        String name = selected == KRAKEN_SELECT ? "Kraken Gatling"
                : selected == BAJRANG_SELECT ? "Bajrang Gatling" : "";
        int cost = selected == KRAKEN_SELECT ? 750 : 1500;
        // An exact barrage slot is passed in, so select re-applies that same slot whatever the
        // sneak state.
        if (!name.isEmpty() && (!name.equals(vars.PlayerSelectName)
                || vars.PlayerSelectCost != cost || vars.PlayerSelectCostOrgin != cost))
            select(player, vars.PlayerDevilFruit, selected);
    }
}
