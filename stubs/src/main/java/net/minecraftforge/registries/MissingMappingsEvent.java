// Stand-in for Minecraft Forge: net.minecraftforge.registries.MissingMappingsEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    public static class Mapping<T> {
    }
}
