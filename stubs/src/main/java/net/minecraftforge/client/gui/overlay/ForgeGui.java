// Stand-in for Minecraft Forge: net.minecraftforge.client.gui.overlay.ForgeGui (the HUD the overlays draw on; drawing is a shell).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft mc) { minecraft = mc; }
    public Minecraft getMinecraft() { return minecraft; }
}
