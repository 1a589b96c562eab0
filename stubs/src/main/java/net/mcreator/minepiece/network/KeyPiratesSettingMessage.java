// Stand-in for the MinePiece mod: a key of the stand-in's that opens MinePiece's crew settings (GUIPiratesSetting2), sent to
// the server; MinePiece's own way to open them is not known to the stand-in.
package net.mcreator.minepiece.network;

import net.mcreator.minepiece.client.gui.GUIPiratesSetting2Screen;
import net.mcreator.minepiece.init.MinepieceModMenus;
import net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class KeyPiratesSettingMessage extends KeyMessage {
    public KeyPiratesSettingMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (type == 0 && entity instanceof ServerPlayer player)
            MinepieceModMenus.open(player, "Pirates Setting", GUIPiratesSetting2Menu::new, GUIPiratesSetting2Screen::new);
    }
}
