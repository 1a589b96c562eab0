// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.living.LivingFallEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.living;

public class LivingFallEvent extends LivingEvent {
}
