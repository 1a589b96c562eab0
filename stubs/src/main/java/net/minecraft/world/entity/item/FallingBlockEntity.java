// Stand-in for Minecraft: net.minecraft.world.entity.item.FallingBlockEntity (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class FallingBlockEntity extends Entity {
}
