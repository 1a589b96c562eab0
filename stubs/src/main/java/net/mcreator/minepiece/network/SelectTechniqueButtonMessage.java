// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.SelectTechniqueButtonMessage (a button of the
// technique screen, sent to the server).
package net.mcreator.minepiece.network;

import java.util.HashMap;
import net.minecraft.world.entity.player.Player;

public class SelectTechniqueButtonMessage {
    private final int buttonID, x, y, z;

    public SelectTechniqueButtonMessage(int buttonID, int x, int y, int z) {
        this.buttonID = buttonID;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The buttons' actions belong to MinePiece's screens, which are not part of this stand-in. */
    public static void handleButtonAction(Player entity, int buttonID, int x, int y, int z, HashMap<String, String> guistate) {
    }
}
