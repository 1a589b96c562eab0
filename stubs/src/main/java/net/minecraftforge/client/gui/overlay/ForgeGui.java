// Stand-in for Minecraft Forge: net.minecraftforge.client.gui.overlay.ForgeGui (the HUD the overlays draw on; drawing is a shell).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft mc) { minecraft = mc; }
    public Minecraft getMinecraft() { return minecraft; }

    /** The HUD of a frame: RenderGuiEvent.Pre, the registered overlays in their order, then RenderGuiEvent.Post. */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(minecraft.m_91268_(), graphics, partialTick))) return;
        var overlays = ModLoader.get().getOverlays();
        if (overlays != null) for (var id : overlays.getOrderedOverlays())
            overlays.getOverlays().get(id).render(this, graphics, partialTick, minecraft.m_91268_().m_85445_(), minecraft.m_91268_().m_85446_());
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), graphics, partialTick));
    }
}
