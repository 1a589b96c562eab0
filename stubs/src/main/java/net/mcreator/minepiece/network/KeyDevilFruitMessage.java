// Stand-in for the MinePiece mod: its devil fruit key's message (fruit mode on and off: the player's techniques are
// then the eaten fruit's, UseDevilAbilities), sent to the server.
package net.mcreator.minepiece.network;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class KeyDevilFruitMessage extends KeyMessage {
    public KeyDevilFruitMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    /** A press turns fruit mode on or off for a player who has eaten a fruit. */
    public static void pressAction(Player entity, int type, int pressedms) {
        if (type != 0) return;
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            if (variables.PlayerDevilFruit.m_41619_()) return;
            variables.UseDevilAbilities = !variables.UseDevilAbilities;
            variables.syncPlayerVariables(entity);
            entity.m_5661_(Component.m_237113_(variables.UseDevilAbilities ? "Devil fruit: ON" : "Devil fruit: OFF"), true);
        });
    }
}
