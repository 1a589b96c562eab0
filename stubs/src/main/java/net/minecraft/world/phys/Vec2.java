// Stand-in for Minecraft: net.minecraft.world.phys.Vec2 (a plain shell; members are added from the project's callers).
package net.minecraft.world.phys;

public class Vec2 {
}
