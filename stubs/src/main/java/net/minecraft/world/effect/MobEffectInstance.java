// Stand-in for Minecraft: net.minecraft.world.effect.MobEffectInstance (a plain shell; members are added from the project's callers).
package net.minecraft.world.effect;

public class MobEffectInstance {
}
