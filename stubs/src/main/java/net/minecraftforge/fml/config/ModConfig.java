// Stand-in for Minecraft Forge: net.minecraftforge.fml.config.ModConfig (a plain shell; members are added from the project's callers).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
    }
}
