// Stand-in for Minecraft Forge: net.minecraftforge.event.level.LevelEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    public static class CreateSpawnPosition extends LevelEvent {
    }
    public static class Unload extends LevelEvent {
    }
}
