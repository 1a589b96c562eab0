// Stand-in for Minecraft: net.minecraft.client.model.PlayerModel (a plain shell; members are added from the project's callers).
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
}
