// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.gui.GUIPiratesMemberSettingScreen (the screen of its GUIPiratesMemberSettingMenu; drawing
// does nothing; its order buttons, standby and convene, are shown, convene three rows below standby, MinePiece's orders
// themselves are not rebuilt).
package net.mcreator.minepiece.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu;

public class GUIPiratesMemberSettingScreen extends AbstractContainerScreen<GUIPiratesMemberSettingMenu> {
    public GUIPiratesMemberSettingScreen(GUIPiratesMemberSettingMenu container, Inventory inventory, Component text) { super(container, text); }

    @Override protected void m_7856_() {
        super.m_7856_();
        m_142416_(Button.m_253074_(Component.m_237115_("gui.minepiece.gui_pirates_member_setting.button_standby_order"), b -> {}).m_252987_(f_97735_ + 7, f_97736_ + 90, 88, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.minepiece.gui_pirates_member_setting.button_convene_order"), b -> {}).m_252987_(f_97735_ + 7, f_97736_ + 156, 88, 20).m_253136_());
    }
}
