// Stand-in for Minecraft Forge: net.minecraftforge.entity.PartEntity (a plain shell; members are added from the project's callers).
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
}
