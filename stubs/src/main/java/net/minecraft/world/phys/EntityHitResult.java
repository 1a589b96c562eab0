// Stand-in for Minecraft: net.minecraft.world.phys.EntityHitResult (a plain shell; members are added from the project's callers).
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
