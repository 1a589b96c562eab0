// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.KeyStartTechniqueMessage (the cast key, pressed and
// released, sent to the server).
package net.mcreator.minepiece.network;

import net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.minecraft.world.entity.player.Player;

public class KeyStartTechniqueMessage extends KeyMessage {
    public KeyStartTechniqueMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (type == 0) KeyStartTechniqueOnKeyPressedProcedure.execute(entity);
        else if (type == 1) KeyStartTechniqueOnKeyReleasedProcedure.execute(entity);
    }
}
