// Stand-in for the HakMinePiece add-on: net.mcreator.hakminepiece.procedures.RendererArmamentHakiProcedure (a player render pass; drawing does nothing).
package net.mcreator.hakminepiece.procedures;

import net.minecraftforge.client.event.RenderLivingEvent;

public class RendererArmamentHakiProcedure {
    public static void onEventTriggered(RenderLivingEvent<?, ?> event) { }
}
