// Stand-in for Minecraft Forge: net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
