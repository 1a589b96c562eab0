// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.living.LivingEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.living;

import net.minecraftforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {
    public static class LivingTickEvent extends LivingEvent {
    }
}
