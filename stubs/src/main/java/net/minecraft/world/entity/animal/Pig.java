// Stand-in for Minecraft: net.minecraft.world.entity.animal.Pig (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public class Pig extends PathfinderMob {
}
