// Stand-in for Minecraft: net.minecraft.world.phys.HitResult (a plain shell; members are added from the project's callers).
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
    }
}
