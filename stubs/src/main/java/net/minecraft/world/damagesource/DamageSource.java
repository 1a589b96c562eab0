// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageSource (a plain shell; members are added from the project's callers).
package net.minecraft.world.damagesource;

public class DamageSource {
}
