// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.EntityAttributeCreationEvent (mod bus: default attributes of mod entity types).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

import java.util.Map;

/**
 * Forge's class implements IModBusEvent and so is a mod-bus event, but this stub does not.
 */
public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) { this.map = map; }
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier supplier) {
        if (map.put(entity, supplier) != null) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
    }
}
