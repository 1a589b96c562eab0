/*
 * Runs a timed Gear 5 Genie transformation for server players, keeping its start and readiness as
 * game-time longs in the player's persistent data. select and cast are the input paths. select
 * picks technique 31 through TechniqueDecideProcedure. cast, once the player's selection is 31,
 * calls activate, which checks cooldown, form state and energy before it transforms. The player
 * tick handler ends the form when its window runs out or Gear 5 is lost, stopped clears flags when
 * the avatar ends, and login wipes every flag except READY.
 */
package com.obtevan.demoniclegends.update19848;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update19841.GenieEntity101;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Timed Gear 5 Genie form for players: lasts 400 ticks, can be used again 1200 ticks after it starts. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GenieTimed108 {

    /**
     * Game time at which the current form began; tick measures the 400-tick window from it, and it
     * is removed whenever the form ends.
     */
    public static final String START = "GenieAbilityStart19848";
    /**
     * Earliest game time for the next activation, set to start + 1200; it survives a failed
     * activation and login, so a failed attempt costs no cooldown and relogging does not reset it.
     */
    public static final String READY = "GenieAbilityReady19848";
    /**
     * Set only while activate runs PlayerMorphs.transform, so that stopped ignores an avatar end
     * during that window.
     */
    public static final String STARTING = "GenieStarting19848";

    private GenieTimed108() {}

    /** Leaves the Genie form when the transform input arrives while it is active. */
    public static boolean transformInput(Entity entity) {
        // Returning true tells the caller the input was used to leave the form; with no active
        // Genie the input is left to other handlers.
        if (!(entity instanceof ServerPlayer player) || !Genie101.active(player)) return false;
        Genie101.exit(player);
        return true;
    }

    /** Picks the Genie technique when the Gum-Gum hotbar slot resolves to 31. */
    public static boolean select(Entity entity, ItemStack requested, double variablesSlot) {
        // Every check must pass: not already in Genie, the requested item is the Gomu Gomu fruit,
        // the entity has the fruit and Gear 5, and the slot computed with entity.m_6144_() maps to
        // 31.
        if (!(entity instanceof LivingEntity player) || Genie101.active(entity)
                || !requested.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get())
                || !GumGumBarrages.fruit(entity) || !StandaloneGears.five(player)
                || GumGumBarrages.slot((int) variablesSlot, entity.m_6144_()) != 31) return false;
        // Cost 200 and number 31 match what activate checks and spends and what cast requires.
        TechniqueDecideProcedure.execute(entity, false, false, 200.0, 31.0,
                "Gum-Gum No Majin (20 seconds)");
        return true;
    }

    /**
     * Returns false when the actor is not a Gear 5 fruit user outside Genie or has another
     * technique selected; once those checks pass it returns true whatever activate decides.
     */
    public static boolean cast(Entity actor) {
        if (!(actor instanceof ServerPlayer player) || Genie101.active(player)
                || !Gear4Controller19529.fruit(player) || !StandaloneGears.five(player)) return false;
        MinepieceModVariables.PlayerVariables vars = player.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (vars == null || (int) vars.PlayerSelectNumber != 31) return false;
        activate(player);
        return true;
    }

    public static boolean activate(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        // Refuses while already in Genie, below Gear 4 stage 5, before READY, when canStart says
        // no, or while another avatar or fruit form exists.
        if (Genie101.active(player) || !Gear4Controller19529.fruit(player)
                || Gear4Controller19529.stage(player) != 5 || now < data.m_128454_(READY)
                || !Gear4Controller19529.canStart(player)
                || PlayerMorphs.avatar(player) != null || FruitForms.state(player) != null) return false;
        MinepieceModVariables.PlayerVariables vars = player.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        // Energy is checked only when player.m_7500_() is false; NaN or infinite energy counts as
        // too little.
        if (vars == null || (!player.m_7500_()
                && (!Double.isFinite(vars.PlayerEnergy) || vars.PlayerEnergy < 200.0))) return false;
        // Existing Gear 5 and barrage states end first so they do not run alongside the avatar.
        Gear5Player19538.finish(player);
        GumGumBarrages.finish(player);
        data.m_128379_(STARTING, true);
        data.m_128379_("LuffyGenie19841", true);
        boolean live = false;
        try {
            // Success needs transform to report true and the new avatar to be a GenieEntity101;
            // any other result is undone in finally.
            live = PlayerMorphs.transform(player) && PlayerMorphs.avatar(player) instanceof GenieEntity101;
            if (live) {
                data.m_128379_("LuffyGenie19841", true);
                data.m_128356_(START, now);
                // Cooldown counts from the start: starting at 5000 gives READY 6200, while tick
                // holds the form itself to 400 ticks.
                data.m_128356_(READY, now + 1200L);
                vars.UseDevilAbilities = true;
                vars.syncPlayerVariables(player);
                FruitAbility.spend(player, 200.0);
                // Selects the negated current selection, e.g. 31 becomes -31.
                FruitAbility.select(player, -FruitAbility.selected(player));
            }
            return live;
        } finally {
            data.m_128473_(STARTING);
            if (!live) {
                PlayerMorphs.stop(player);
                data.m_128473_("LuffyGenie19841");
                data.m_128473_(START);
            }
        }
    }

    /** Clears the Genie flags when the avatar ends, unless activation is still in progress. */
    public static void stopped(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(STARTING)) return;
        data.m_128473_("LuffyGenie19841");
        data.m_128473_(START);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !Genie101.active(player)) return;
        CompoundTag data = player.getPersistentData();
        // Exits when START is missing, when ForestRules108.live rejects the start, current time
        // and 400-tick length, or when Gear 5 is gone; the player's devil fruit is then reselected
        // with 1.0.
        if (!data.m_128441_(START) || !ForestRules108.live(
                data.m_128454_(START), player.m_9236_().m_46467_(), 400)
                || !StandaloneGears.five(player)) {
            Genie101.exit(player);
            player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .ifPresent(vars -> GumGumBarrages.select(player, vars.PlayerDevilFruit, 1.0));
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A player never logs in marked as mid-activation or transformed; READY is not
            // removed, so the cooldown carries over.
            player.getPersistentData().m_128473_(STARTING);
            player.getPersistentData().m_128473_(START);
            player.getPersistentData().m_128473_("LuffyGenie19841");
        }
    }
}
