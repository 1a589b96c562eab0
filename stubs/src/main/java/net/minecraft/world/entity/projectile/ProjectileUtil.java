// Stand-in for Minecraft: net.minecraft.world.entity.projectile.ProjectileUtil (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
