// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
}
