// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageType (a plain shell; members are added from the project's callers).
package net.minecraft.world.damagesource;

public class DamageType {
}
