// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.SpawnPlacementRegisterEvent (mod bus: spawn placement rules per type).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forge's class implements IModBusEvent, but this stub does not.
 */
public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation { OR, AND, REPLACE }
    public record Entry(SpawnPlacements.Type placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<?> predicate, Operation operation) {}

    private final Map<EntityType<?>, Entry> entries;

    public SpawnPlacementRegisterEvent() { this(new LinkedHashMap<>()); }
    public SpawnPlacementRegisterEvent(Map<EntityType<?>, Entry> entries) { this.entries = entries; }
    public Map<EntityType<?>, Entry> getEntries() { return entries; }

    public <T extends net.minecraft.world.entity.Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // A second registration for the same type overwrites the first here, while Forge combines
        // them by their operation.
        entries.put(entityType, new Entry(placementType, heightmap, predicate, operation));
    }
}
