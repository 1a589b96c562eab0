// Stand-in for the HakMinePiece add-on: net.mcreator.hakminepiece.procedures.RendrerItemProcedure (a player render pass; drawing does nothing).
package net.mcreator.hakminepiece.procedures;

import net.minecraftforge.client.event.RenderLivingEvent;

public class RendrerItemProcedure {
    public static void onEventTriggered(RenderLivingEvent<?, ?> event) { }
}
