// Stand-in for Minecraft Forge: net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ModLifecycleEvent {
}
