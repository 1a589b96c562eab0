// Stand-in for Minecraft Forge: net.minecraftforge.registries.ForgeRegistries (a plain shell; members are added from the project's callers).
package net.minecraftforge.registries;

public class ForgeRegistries {
    public static class Keys {
    }
}
