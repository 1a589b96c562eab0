/*
 * Adds Gear Five techniques to the Gomu Gomu player's technique wheel and runs the Kraken and
 * Bajrang gatling barrages. cycle and select move the selection through SLOTS and write its name
 * and cost through TechniqueDecideProcedure. cast checks status, cooldowns and energy, records the
 * active barrage in persistent data and starts it. The tick handler then keeps that barrage
 * running on each server tick or ends it through finish, and periodically reapplies these slots'
 * names and costs.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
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

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GumGumBarrages {

    public static final int KRAKEN_SELECT = 23;
    public static final int BAJRANG_SELECT = 28;
    private static final int[] SLOTS = {1, 21, 22, 23, 24, 26, 27, 28, 29, 30};

    /**
     * True only for a player whose stored devil fruit item is the Gomu Gomu fruit; false when the
     * capability is absent.
     */
    public static boolean fruit(Entity entity) {
        return entity instanceof Player && entity
                .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> ((MinepieceModVariables.PlayerVariables) v).PlayerDevilFruit
                        .m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()))
                .orElse(false);
    }

    /**
     * Counts as fruit mode when devil abilities are enabled or PlayerSkill1 is 0 or 6; an entity
     * without the capability is never in fruit mode.
     */
    private static boolean fruitMode(Entity entity) {
        return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> {
            MinepieceModVariables.PlayerVariables variables = (MinepieceModVariables.PlayerVariables) v;
            return variables.UseDevilAbilities || variables.PlayerSkill1 == 0.0
                    || variables.PlayerSkill1 == 6.0;
        }).orElse(false);
    }

    /**
     * Shifts the selection one step, backward while sneaking and forward otherwise, or keeps it
     * when noChangeTechnique is set; it refuses during a possession session or while FruitForms
     * reports kind 10.
     */
    public static boolean cycle(Entity entity) {
        if (!(entity instanceof Player player) || !fruit(entity) || !fruitMode(entity)
                || !StandaloneGears.five(player)) return false;
        if (entity instanceof ServerPlayer s && Possession.session(s) != null) return false;
        FruitForms.State fruit = FruitForms.state(entity);
        if (fruit != null && fruit.kind() == 10) return false;
        MinepieceModVariables.PlayerVariables variables =
                entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (variables == null) return false;
        double current = variables.PlayerSelectNumber;
        double requested = current + (variables.noChangeTechnique ? 0 : entity.m_6144_() ? -1 : 1);
        return select(entity, variables.PlayerDevilFruit, requested);
    }

    /**
     * Snaps a number to a wheel slot and wraps at the ends: current 25 gives 24 backward and 26
     * forward, 31 forward wraps to 1, and 0 backward wraps to 30.
     */
    public static int slot(int current, boolean previous) {
        if (previous) {
            for (int i = SLOTS.length - 1; i >= 0; i--) if (SLOTS[i] <= current) return SLOTS[i];
            return SLOTS[SLOTS.length - 1];
        } else {
            for (int slot : SLOTS) if (slot >= current) return slot;
            return SLOTS[0];
        }
    }

    /**
     * Validates the entity and the fruit item passed in rather than the stored one, snaps
     * requested to a slot, then writes that slot's cost and name.
     */
    public static boolean select(Entity entity, ItemStack fruit, double requested) {
        if (!(entity instanceof LivingEntity living) || !fruit.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get())
                || !StandaloneGears.five(living)) return false;
        int slot = slot((int) requested, entity.m_6144_());
        // Costs and names are keyed by slot; slot 1 takes the defaults, cost 0 and Strong Attack.
        int cost = switch (slot) {
            case 21 -> 150;
            case 22 -> 250;
            case 23 -> 750;
            case 24 -> 600;
            case 26 -> 500;
            case 27 -> 300;
            case 28 -> 1500;
            case 29 -> 900;
            case 30 -> 1000;
            default -> 0;
        };

        String technique = switch (slot) {
            case 21 -> "Gum-Gum Pistol";
            case 22 -> "Dawn Rocket";
            case 23 -> "Kraken Gatling";
            case 24 -> "Gum-Gum Gatling";
            case 26 -> "Kaminari";
            case 27 -> "Reached My Peak";
            case 28 -> "Bajrang Gatling";
            case 29 -> "Dawn Cymbal";
            case 30 -> "Bajrang Gun";
            default -> "Strong Attack";
        };

        TechniqueDecideProcedure.execute(entity, false, slot == 1, cost, slot, technique);
        if (slot == KRAKEN_SELECT || slot == BAJRANG_SELECT || slot == 29) {
            // Override the selected costs for these techniques with this class's values.
            entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> {
                MinepieceModVariables.PlayerVariables variables =
                        (MinepieceModVariables.PlayerVariables) v;
                variables.PlayerSelectCost = cost;
                variables.PlayerSelectCostOrgin = cost;
                variables.syncPlayerVariables(entity);
            });
        }
        return true;
    }

    /**
     * Handles the cast key for slots 23, 28 and 29 only; once the selection matches and Gear Five
     * holds it returns true even when a gate blocks the cast, and it returns false when this class
     * does not handle the cast.
     */
    public static boolean cast(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !fruit(player) || !fruitMode(player)) return false;
        MinepieceModVariables.PlayerVariables variables =
                player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (variables == null) return false;
        int selected = (int) variables.PlayerSelectNumber;
        if (selected != KRAKEN_SELECT && selected != BAJRANG_SELECT && selected != 29) return false;
        if (!StandaloneGears.five(player)) return false;
        // Dawn Cymbal bypasses the cooldown, energy and status checks below and goes straight to
        // ExpansionCombat.cymbal.
        if (selected == 29) {
            LivingEntity target = ExpansionCombat.target(player, 8.0);
            ExpansionCombat.cymbal(player, target);
            return true;
        }
        long now = player.m_9236_().m_46467_();
        CompoundTag persistent = player.getPersistentData();
        int cost = selected == KRAKEN_SELECT ? 750 : 1500;
        // Consumes the cast without effect when battle mode or the start logic fails, when stunned
        // or under SEA_POWER, while this slot's ready time is still ahead, or when a barrage
        // already started in this same game tick.
        if (!OverlayBattleModeProcedure.execute(player) || !LogicStartProcedure.execute(player)
                || player.m_21023_(MinepieceModMobEffects.STUN.get())
                || player.m_21023_(MinepieceModMobEffects.SEA_POWER.get())
                || now < persistent.m_128454_("GumBarrageReady157_" + selected)
                || (persistent.m_128441_("GumBarrageStarted157")
                        && persistent.m_128454_("GumBarrageStarted157") == now)) return true;
        // Creative players skip both the energy check and the cost; a NaN or infinite energy value
        // is refused like too little energy.
        if (!player.m_7500_() && (!Double.isFinite(variables.PlayerEnergy) || variables.PlayerEnergy < cost)) {
            player.m_5661_(Component.m_237113_((selected == KRAKEN_SELECT ? "Kraken" : "Bajrang")
                    + " Gatling requires " + cost + " energy."), true);
            return true;
        }
        if (!player.m_7500_()) {
            variables.PlayerEnergy -= cost;
            variables.syncPlayerVariables(player);
        }
        // PRESS_Z is saved here and written back after StartTechniqueEntityProcedure, so the tick
        // handler's hold check for the Kraken barrage sees the value from before that call.
        boolean held = persistent.m_128471_("PRESS_Z");
        persistent.m_128356_("GumBarrageStarted157", now);
        // Per-slot cooldown: Kraken is ready again 300 ticks after starting, Bajrang after 200.
        persistent.m_128356_("GumBarrageReady157_" + selected,
                now + (selected == KRAKEN_SELECT ? 300 : 200));
        persistent.m_128405_("PlayerBarrageActive157", selected);
        StartTechniqueEntityProcedure.execute(player.m_9236_(), player, 0, selected, 8);
        persistent.m_128379_("PRESS_Z", held);
        if (selected == KRAKEN_SELECT) KrakenGatling.begin(player);
        else BajrangGatling.begin(player);
        return true;
    }

    /**
     * Mobs use their current attack target and players the entity under their cursor, in both
     * cases only when KrakenArmsEntity.hostile accepts it; any other entity gets null.
     */
    public static LivingEntity target(LivingEntity owner) {
        if (owner instanceof Mob mob) {
            LivingEntity target = mob.m_5448_();
            return target != null && KrakenArmsEntity.hostile(owner, target) ? target : null;
        }
        if (!(owner instanceof ServerPlayer player)) return null;
        return CursorTargets.aim(player, null,
                t -> KrakenArmsEntity.hostile(player, t), false).target();
    }

    /**
     * Aims at the centre of the target's bounding box when there is one; a player's free cursor
     * point is cut off at 64 blocks, so a point 100 away becomes the spot 64 along the same
     * direction, and other entities aim 32 along their look vector.
     */
    public static Vec3 aim(LivingEntity owner) {
        if (owner instanceof Mob mob && mob.m_5448_() != null)
            return mob.m_5448_().m_20191_().m_82399_();
        if (owner instanceof ServerPlayer player) {
            var aim = CursorTargets.aim(player, null,
                    t -> KrakenArmsEntity.hostile(player, t), false);
            if (aim.target() != null) return aim.target().m_20191_().m_82399_();
            Vec3 offset = aim.point().m_82546_(player.m_20182_());
            return offset.m_82556_() > 64.0 * 64.0
                    ? player.m_20182_().m_82549_(offset.m_82541_().m_82490_(64.0))
                    : aim.point();
        }
        return owner.m_20182_().m_82549_(owner.m_20154_().m_82490_(32.0));
    }

    /**
     * Only players are animated: the two animation attributes are set to -4 and 2 for the Kraken
     * barrage or -7 and 3 otherwise before PlayAnimationProcedure plays them.
     */
    public static void animate(LivingEntity entity, boolean kraken) {
        if (entity instanceof Player) {
            AttributeInstance first = entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
            AttributeInstance second = entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
            if (first != null) first.m_22100_(kraken ? -4.0 : -7.0);
            if (second != null) second.m_22100_(kraken ? 2.0 : 3.0);
            PlayAnimationProcedure.execute(entity.m_9236_(), entity);
        }
    }

    /**
     * Cancels both barrages regardless of which is running, then clears the active marker, the
     * skill value, the SKILL effect and both animation attribute base values.
     */
    public static void finish(LivingEntity entity) {
        KrakenGatling.cancel(entity);
        BajrangGatling.cancel(entity);
        CompoundTag persistent = entity.getPersistentData();
        persistent.m_128405_("PlayerBarrageActive157", 0);
        persistent.m_128347_("skill", 0.0);
        entity.m_21195_(MinepieceModMobEffects.SKILL.get());
        for (Attribute attribute : new Attribute[] {
                MinepieceModAttributes.ANIMATION_1.get(), MinepieceModAttributes.ANIMATION_2.get()}) {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) instance.m_22100_(0.0);
        }
    }

    /**
     * Runs at the end of each server player tick at lowest priority; it keeps an active barrage
     * going, tracks Gear Five changes and reasserts this class's technique entries.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        CompoundTag persistent = player.getPersistentData();
        int active = persistent.m_128451_("PlayerBarrageActive157");
        if (active != 0) {
            // Any of these ends the barrage through finish and skips the rest of this tick: death,
            // losing the fruit or Gear Five, releasing PRESS_Z during the Kraken barrage, stun or
            // SEA_POWER.
            if (!player.m_6084_() || !fruit(player) || !StandaloneGears.five(player)
                    || active == KRAKEN_SELECT && !persistent.m_128471_("PRESS_Z")
                    || player.m_21023_(MinepieceModMobEffects.STUN.get())
                    || player.m_21023_(MinepieceModMobEffects.SEA_POWER.get())) {
                finish(player);
                return;
            } else {
                persistent.m_128347_("skill", active);
                if (active == KRAKEN_SELECT) KrakenGatling.tick(player);
                else BajrangGatling.tick(player);
            }
        }
        boolean five = fruit(player) && StandaloneGears.five(player);
        // GumGearFiveSeen157 stores the last observed Gear Five state, so the technique list is
        // refreshed only on a change, such as entering or leaving Gear Five.
        if (persistent.m_128471_("GumGearFiveSeen157") != five) {
            persistent.m_128379_("GumGearFiveSeen157", five);
            if (fruit(player) && fruitMode(player))
                UpdateSelectTechniqueProcedure.execute(player.m_9236_(), player);
        }
        // Reapply these techniques' names and costs if the selection was changed elsewhere.
        if (five && fruitMode(player) && player.f_19797_ % 20 == 0) {
            MinepieceModVariables.PlayerVariables variables =
                    player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
            if (variables != null) {
                int selected = (int) variables.PlayerSelectNumber;
                String name = selected == KRAKEN_SELECT ? "Kraken Gatling"
                        : selected == BAJRANG_SELECT ? "Bajrang Gatling"
                        : selected == 29 ? "Dawn Cymbal" : "";
                // The 1500 fallback applies only to Bajrang, since any other slot leaves name
                // empty and skips the reselect below; for example slot 29 with a stored cost of 0
                // triggers select, which restores 900.
                int cost = selected == KRAKEN_SELECT ? 750 : selected == 29 ? 900 : 1500;
                if (!name.isEmpty() && (!name.equals(variables.PlayerSelectName)
                        || variables.PlayerSelectCost != cost
                        || variables.PlayerSelectCostOrgin != cost)) select(player, variables.PlayerDevilFruit, selected);
            }
        }
    }

    private GumGumBarrages() {
    }
}
