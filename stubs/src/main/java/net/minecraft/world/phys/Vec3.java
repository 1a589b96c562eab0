// Stand-in for Minecraft: net.minecraft.world.phys.Vec3 (a plain shell; members are added from the project's callers).
package net.minecraft.world.phys;

public class Vec3 {
}
