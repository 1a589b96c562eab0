// Stand-in for Minecraft: net.minecraft.world.entity.projectile.AbstractArrow (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
}
