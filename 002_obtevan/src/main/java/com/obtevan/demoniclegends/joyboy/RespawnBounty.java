/*
 * Carries the Minepiece player bounty across death and respawn. On clone, the old player's
 * capability is briefly revived so its bounty can be copied into the new player's data. On
 * respawn, PlayerBountyOld is reset to the current bounty and the variables are synced to the
 * client. Both handlers run at LOWEST priority, so they run after other listeners of the same
 * event and their values are written last.
 */
package com.obtevan.demoniclegends.joyboy;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Restores bounty state on death and respawn. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class RespawnBounty {
    /**
     * Both target fields take the old PlayerBounty, so the new player starts with no gap between
     * the current and the previous bounty.
     */
    public static void restore(MinepieceModVariables.PlayerVariables oldData,
            MinepieceModVariables.PlayerVariables newData) {
        newData.PlayerBounty = oldData.PlayerBounty;
        newData.PlayerBountyOld = oldData.PlayerBounty;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player original = event.getOriginal();
        // The original player's capabilities may already be invalidated at this point. They are
        // revived only when absent, and the finally block invalidates them again only in that
        // case, even if the copy throws.
        boolean capsReleased = !original.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).isPresent();
        if (capsReleased) {
            original.reviveCaps();
        }
        try {
            original.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .ifPresent(source -> event.getEntity()
                            .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                            .ifPresent(target -> restore(source, target)));
        } finally {
            if (capsReleased) {
                original.invalidateCaps();
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        event.getEntity()
                .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .ifPresent(data -> {
                    data.PlayerBountyOld = data.PlayerBounty;
                    data.syncPlayerVariables(event.getEntity());
                });
    }
}
