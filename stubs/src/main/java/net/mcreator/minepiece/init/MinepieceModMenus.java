// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModMenus (its GUI menus; their menu types are not
// registered in this stand-in: a menu opens on the server as NetworkHooks opens it, and its screen on the player's
// in-process client, with the client's own menu, as the game's open-screen packet would make them).
package net.mcreator.minepiece.init;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkHooks;

public class MinepieceModMenus {
    public interface MenuFactory<M extends AbstractContainerMenu> { M create(int id, Inventory inventory, FriendlyByteBuf extraData); }
    public interface ScreenFactory<M extends AbstractContainerMenu> { Screen create(M menu, Inventory inventory, Component title); }

    public static <M extends AbstractContainerMenu> void open(ServerPlayer player, String name, MenuFactory<M> menu, ScreenFactory<M> screen) {
        Component title = Component.m_237113_(name);
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, who) -> menu.create(id, inventory, null), title));
        var client = Minecraft.m_91087_().f_91074_;
        if (player.f_36096_ == player.f_36095_ || client == null || !client.m_20148_().equals(player.m_20148_())) return;
        Minecraft.m_91087_().m_91152_(screen.create(menu.create(player.f_36096_.f_38840_, client.m_150109_(), null), client.m_150109_(), title));
    }
}
