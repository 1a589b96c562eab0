// Stand-in for Minecraft Forge: net.minecraftforge.fml.loading.FMLPaths (a plain shell; members are added from the project's callers).
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
