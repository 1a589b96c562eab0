// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.MeleeAttackGoal (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
