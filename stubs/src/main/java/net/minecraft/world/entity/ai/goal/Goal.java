// Stand-in for Minecraft: net.minecraft.world.entity.ai.goal.Goal (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public enum Flag {
    }
}
