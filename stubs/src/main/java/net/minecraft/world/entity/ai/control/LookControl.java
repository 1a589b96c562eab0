// Stand-in for Minecraft: net.minecraft.world.entity.ai.control.LookControl (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.ai.control;

public class LookControl {
}
