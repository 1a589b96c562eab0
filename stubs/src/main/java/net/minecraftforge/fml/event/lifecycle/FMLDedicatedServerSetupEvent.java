// Stand-in for Minecraft Forge: net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent.
package net.minecraftforge.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ModLifecycleEvent {
}
