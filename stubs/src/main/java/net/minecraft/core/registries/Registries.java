// Stand-in for Minecraft: net.minecraft.core.registries.Registries (a plain shell; members are added from the project's callers).
package net.minecraft.core.registries;

public class Registries {
}
