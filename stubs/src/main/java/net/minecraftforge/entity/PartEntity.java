// Stand-in for Minecraft Forge: net.minecraftforge.entity.PartEntity (a hit box part of a multipart entity; it lives beside its parent).
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }
    public T getParent() { return parent; }
}
