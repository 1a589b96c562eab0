// Stand-in for Minecraft Forge: net.minecraftforge.event.level.ExplosionEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    public static class Detonate extends ExplosionEvent {
    }
}
