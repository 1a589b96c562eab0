// Stand-in for Minecraft: net.minecraft.world.food.FoodProperties (a plain shell; members are added from the project's callers).
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder {
    }
}
