// Stand-in for Minecraft Forge: net.minecraftforge.fml.event.IModBusEvent (marks events posted on the mod buses).
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
