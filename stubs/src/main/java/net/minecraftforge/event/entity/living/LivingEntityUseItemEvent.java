// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.living.LivingEntityUseItemEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent extends LivingEvent {
    public static class Finish extends LivingEntityUseItemEvent {
    }
    public static class Start extends LivingEntityUseItemEvent {
    }
}
