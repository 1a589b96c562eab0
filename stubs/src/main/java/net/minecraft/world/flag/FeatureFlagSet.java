// Stand-in for Minecraft: net.minecraft.world.flag.FeatureFlagSet (only named by Forge's BuildCreativeModeTabContentsEvent).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
