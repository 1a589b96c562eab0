// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.GoalSelector (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
