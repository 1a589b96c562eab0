// Stand-in for Minecraft: net.minecraft.client.model.HumanoidModel (a plain shell; members are added from the project's callers).
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public enum ArmPose {
    }
}
