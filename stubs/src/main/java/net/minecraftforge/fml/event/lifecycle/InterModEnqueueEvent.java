// Stand-in for Minecraft Forge: net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent.
package net.minecraftforge.fml.event.lifecycle;

public class InterModEnqueueEvent extends ModLifecycleEvent {
}
