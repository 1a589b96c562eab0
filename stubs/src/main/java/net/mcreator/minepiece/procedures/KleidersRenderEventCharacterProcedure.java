// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KleidersRenderEventCharacterProcedure (a player render pass; drawing does nothing).
package net.mcreator.minepiece.procedures;

import net.minecraftforge.client.event.RenderLivingEvent;

public class KleidersRenderEventCharacterProcedure {
    public static void onEventTriggered(RenderLivingEvent<?, ?> event) { }
}
