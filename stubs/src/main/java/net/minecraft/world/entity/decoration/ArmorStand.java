// Stand-in for Minecraft: net.minecraft.world.entity.decoration.ArmorStand (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
}
