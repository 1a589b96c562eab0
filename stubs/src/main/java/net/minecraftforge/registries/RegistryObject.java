// Stand-in for Minecraft Forge: net.minecraftforge.registries.RegistryObject (a plain shell; members are added from the project's callers).
package net.minecraftforge.registries;

public class RegistryObject<T> {
}
