/*
 * Supplies the client-side item hooks shared by every weapon that calls install: an arm pose for
 * the cloud hook staff and one lazily built WeaponRenderer. The class listens on the mod event bus
 * on the client only. It registers a resource reload listener that empties the renderer's model
 * cache, so weapon model JSON is read again after a reload.
 */
package com.obtevan.worldweapons.client;

import com.obtevan.worldweapons.WorldWeapons;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = WorldWeapons.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientWeapons {
    private static WeaponRenderer renderer;
    // Holds the arm straight forward while the staff is carried
    private static final HumanoidModel.ArmPose STAFF_POSE = HumanoidModel.ArmPose.create("WORLD_WEAPONS_STAFF", false, (model, entity, arm) -> {
        ModelPart heldArm = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
        heldArm.f_104203_ = -1.5707964F;
        heldArm.f_104204_ = 0F;
        heldArm.f_104205_ = 0F;
    });

    public static void install(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // Stacks other than the staff fall back to the interface's default pose.
                return stack.m_150930_(WorldWeapons.STAFF.get()) ? STAFF_POSE : IClientItemExtensions.super.getArmPose(entity, hand, stack);
            }

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first request rather than at install time and is then
                // shared by all weapons, so one model cache serves them all.
                if (renderer == null) {
                    renderer = new WeaponRenderer();
                }
                return renderer;
            }
        });
    }

    @SubscribeEvent
    public static void registerReload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            // The null check covers a reload that happens before any weapon has been rendered.
            if (renderer != null) {
                renderer.clearCache();
            }
        });
    }
}
