// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.living.MobSpawnEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.living;

import net.minecraftforge.event.entity.EntityEvent;

public class MobSpawnEvent extends EntityEvent {
    public static class FinalizeSpawn extends MobSpawnEvent {
    }
    public static class PositionCheck extends MobSpawnEvent {
    }
    public static class SpawnPlacementCheck extends MobSpawnEvent {
    }
}
