// Stand-in for Minecraft Forge: net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (a plain shell; members are added from the project's callers).
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
