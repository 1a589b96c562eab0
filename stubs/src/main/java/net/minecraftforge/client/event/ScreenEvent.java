// Stand-in for Minecraft Forge: net.minecraftforge.client.event.ScreenEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    public static class Init extends ScreenEvent {
        public static class Post extends Init {
        }
    }
    public static class Opening extends ScreenEvent {
    }
}
