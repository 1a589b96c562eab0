// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.SpawnPlacementRegisterEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation {
    }
}
