/*
 * Validates and starts a Possession cast for a player transformed into Imu. A cast runs a chain of
 * guards (state, bounty, cooldown, current move, aimed target, energy), each returning false with
 * a notice to the player. The cost and cooldown are charged before Possession.begin runs. If begin
 * returns false or throws, they are restored and resynced so a failed takeover costs nothing. The
 * cooldown is an absolute game-tick timestamp kept in the player's persistent data under READY.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class PossessionActivation {
    /**
     * Persistent-data key holding the game tick at which Possession can next be cast; a missing
     * key reads as 0, so the first cast is never on cooldown.
     */
    public static final String READY = "LegendsFruitReady1_11";
    public static final int COST = 260;
    /**
     * Cooldown length in ticks; at 20 ticks per second, as used in the countdown message, this is
     * 180 seconds.
     */
    public static final int COOLDOWN = 3600;

    /**
     * True for fruit kind 1 when either action slot 11 is selected or the capability's selected
     * name is "Possession"; a player without the capability only matches through the slot.
     */
    public static boolean selected(Entity entity) {
        return FruitAbility.kind(entity) == 1 && (FruitAbility.selectedAction(entity) == 11 || entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(given -> given.PlayerSelectName.equals("Possession")).orElse(false));
    }

    private static boolean fail(ServerPlayer player, String message) {
        FruitRuntime1952.notice(player, Component.m_237113_(message), true);
        return false;
    }

    public static boolean cast(ServerPlayer player) {
        FruitRuntime1952.prepareCreative(player);
        // While a session is open, casting again is forwarded to Possession.npcInput with input 4
        // instead of starting a second takeover.
        if (Possession.session(player) != null) return Possession.npcInput(player, 4);
        if (!(FruitAbility.avatar(player) instanceof ImuEntity imu)) return fail(player, "Transform into Imu before using Possession.");
        if (!player.m_6084_() || player.m_5833_() || SeaWeakness.blocked(player) || IcePrison.frozen(player) || player.m_21023_(MinePieceBridge.effect("stun"))) {
            return fail(player, "You cannot possess a body while incapacitated.");
        }
        if (!SkillBounty.unlocked(player, 3_000_000_000L)) return fail(player, "Possession requires a bounty of 3,000,000,000.");
        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        long ready = data.m_128454_(READY);
        // Remaining ticks are rounded up to whole seconds, e.g. 21 ticks left gives (21 + 19) / 20
        // = 2 seconds rather than 1.
        if (now < ready) return fail(player, "Possession is ready in " + ((ready - now + 19) / 20) + " seconds.");
        if (imu.action() != 0 || OmenCulverin.charging(imu)) return fail(player, "Finish your current move before using Possession.");
        LivingEntity target = PossessionAim.target(player, imu);
        if (target == null) return fail(player, "Aim at a supported NPC or a player with covenant level 1, 2 or 3.");
        if (IcePrison.frozen(target) || Possession.controlled(target)) return fail(player, "Occupied or frozen bodies cannot be possessed.");
        var variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (variables == null) return fail(player, "Possession could not read your character state.");
        if (!player.m_7500_() && variables.PlayerEnergy < COST) return fail(player, "Possession requires " + COST + " energy.");
        MinePieceCombat.clearAction(imu);
        double previousEnergy = variables.PlayerEnergy;
        boolean spendEnergy = !player.m_7500_();
        if (spendEnergy) variables.PlayerEnergy -= COST;
        // The cooldown is written before begin, so a takeover that succeeds keeps it; the failure
        // path below writes the old value back.
        data.m_128356_(READY, now + COOLDOWN);
        try {
            if (Possession.begin(player, target)) {
                FruitRuntime1952.notice(player, Component.m_237113_("Possession started — select Leave Possession to return."), true);
                return true;
            }
        } catch (RuntimeException error) {
            // A throw may leave a half-built session, so it is ended before falling through to the
            // rollback.
            if (Possession.session(player) != null) Possession.end(player);
            Logger.getLogger("DemonicLegends").log(Level.WARNING, "Possession state transfer failed", error);
        }
        // Roll back the cooldown and energy cost when the takeover did not happen
        data.m_128356_(READY, ready);
        if (spendEnergy) variables.PlayerEnergy = previousEnergy;
        // Resync is needed because the energy field may have been changed and then restored on the
        // server.
        variables.syncPlayerVariables(player);
        return fail(player, "Possession could not take over that body. Try another supported character.");
    }
}
