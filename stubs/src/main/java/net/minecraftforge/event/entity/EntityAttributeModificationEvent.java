// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.EntityAttributeModificationEvent (mod bus: add attributes to existing types).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.eventbus.api.Event;

import java.util.*;

/**
 * This stub does not implement IModBusEvent, unlike Forge's class, which is posted on the mod bus.
 */
public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> entityAttributes;
    private final Map<EntityType<?>, Set<Attribute>> added = new HashMap<>();

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> entityAttributes) { this.entityAttributes = entityAttributes; }

    private AttributeSupplier.Builder builder(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        AttributeSupplier.Builder b = entityAttributes.get(entityType);
        if (b == null) throw new NullPointerException("Cannot replace null attribute map for entity " + entityType);
        added.computeIfAbsent(entityType, k -> new HashSet<>()).add(attribute);
        return b;
    }
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) { builder(entityType, attribute).m_22268_(attribute, value); }
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) { builder(entityType, attribute).m_22266_(attribute); }
    public boolean has(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        if (added.getOrDefault(entityType, Set.of()).contains(attribute)) return true;
        AttributeSupplier base = ForgeHooks.getAttributesView().get(entityType);
        return base != null && base.m_22258_(attribute);
    }
    public List<EntityType<? extends LivingEntity>> getTypes() { return new ArrayList<>(entityAttributes.keySet()); }
}
