// Stand-in for the HakMinePiece add-on: net.mcreator.hakminepiece.procedures.RenderCharcterProcedure (a player render pass; drawing does nothing).
package net.mcreator.hakminepiece.procedures;

import net.minecraftforge.client.event.RenderLivingEvent;

public class RenderCharcterProcedure {
    public static void onEventTriggered(RenderLivingEvent<?, ?> event) { }
}
