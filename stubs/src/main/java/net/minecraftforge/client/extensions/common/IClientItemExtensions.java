// Stand-in for Minecraft Forge: net.minecraftforge.client.extensions.common.IClientItemExtensions (how an item is held and drawn;
// drawing is a shell, so the defaults change nothing).
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** The arm pose while holding the stack; null keeps the vanilla pose. */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) { return null; }
    /** The renderer of items drawn by code; null: the vanilla one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
