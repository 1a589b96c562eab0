// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.KeyHaoshokuHakiMessage (the Haoshoku Haki key, sent to
// the server).
package net.mcreator.minepiece.network;

import net.mcreator.minepiece.procedures.KeyHaoshokuHakiOnKeyPressedProcedure;
import net.minecraft.world.entity.player.Player;

public class KeyHaoshokuHakiMessage extends KeyMessage {
    public KeyHaoshokuHakiMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (type == 0) KeyHaoshokuHakiOnKeyPressedProcedure.execute(entity);
    }
}
