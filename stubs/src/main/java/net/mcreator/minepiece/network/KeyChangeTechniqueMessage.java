// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.KeyChangeTechniqueMessage (the change-technique key,
// sent to the server).
package net.mcreator.minepiece.network;

import net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.player.Player;

public class KeyChangeTechniqueMessage extends KeyMessage {
    public KeyChangeTechniqueMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    /** Type 0 is the key press: it steps to the next technique. */
    public static void pressAction(Player entity, int type, int pressedms) {
        if (type == 0) KeyChangeTechniqueOnKeyPressedProcedure.execute(entity.m_9236_(), entity);
    }
}
