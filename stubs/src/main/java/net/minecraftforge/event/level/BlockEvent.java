// Stand-in for Minecraft Forge: net.minecraftforge.event.level.BlockEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    public static class BreakEvent extends BlockEvent {
    }
    public static class EntityMultiPlaceEvent extends BlockEvent {
    }
    public static class EntityPlaceEvent extends BlockEvent {
    }
}
