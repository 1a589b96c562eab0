// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.gui.SelectTechniqueScreen (the screen of its SelectTechniqueMenu; drawing does nothing).
package net.mcreator.minepiece.client.gui;

import net.mcreator.minepiece.MinepieceMod;
import net.mcreator.minepiece.network.SelectTechniqueButtonMessage;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.mcreator.minepiece.world.inventory.SelectTechniqueMenu;

public class SelectTechniqueScreen extends AbstractContainerScreen<SelectTechniqueMenu> {
    Button button_cyborg;
    Button button_fishman000;
    Button button_lunarian00;
    Button button_giant00000;
    Button button_celestial0;

    public SelectTechniqueScreen(SelectTechniqueMenu container, Inventory inventory, Component text) { super(container, text); }

    /** Its race buttons, one a row (pressing one does nothing here: the host's race choice is not rebuilt), and beside them
     *  its style buttons, which send their number to the server (SelectTechniqueButtonMessage). */
    @Override protected void m_7856_() {
        super.m_7856_();
        String[] races = {"cyborg", "fishman", "lunarian", "giant", "celestial"};
        Button[] buttons = new Button[races.length];
        for (int i = 0; i < races.length; i++) buttons[i] = m_142416_(Button.m_253074_(Component.m_237113_(races[i]), b -> {}).m_252794_(10, 10 + 22 * i).m_253136_());
        button_cyborg = buttons[0]; button_fishman000 = buttons[1]; button_lunarian00 = buttons[2]; button_giant00000 = buttons[3]; button_celestial0 = buttons[4];
        String[] styles = SelectTechniqueButtonMessage.STYLES;
        for (int i = 0; i < styles.length; i++) {
            int id = i;
            m_142416_(Button.m_253074_(Component.m_237113_(styles[i]), b -> MinepieceMod.PACKET_HANDLER.sendToServer(new SelectTechniqueButtonMessage(id, 0, 0, 0)))
                .m_252794_(90, 10 + 22 * i).m_253136_());
        }
    }
}
