// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.KeyTransformMessage (the transform key, sent to the
// server).
package net.mcreator.minepiece.network;

import net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure;
import net.minecraft.world.entity.player.Player;

public class KeyTransformMessage extends KeyMessage {
    public KeyTransformMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (type == 0) KeyTransformOnKeyPressedProcedure.execute(entity.m_9236_(), entity);
    }
}
