// Stand-in for Minecraft: net.minecraft.world.effect.MobEffectCategory.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
