/*
 * Registers one renderer factory for each of five entity types held by ImuMod when Forge posts the
 * renderer-registration event, pairing the Imu, demonic orb, shadow sword, nemesis and morning
 * star types with their renderer constructors.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.neronaimu.ImuMod;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The subscriber is limited to the client side and the mod bus, which is where this registration
 * event is posted.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) ImuMod.IMU.get(), ImuRenderer::new);
        event.registerEntityRenderer((EntityType) ImuMod.DEMONIC_ORB.get(), DemonicOrbRenderer::new);
        event.registerEntityRenderer((EntityType) ImuMod.SHADOW_SWORD.get(), ShadowSwordRenderer::new);
        event.registerEntityRenderer((EntityType) ImuMod.NEMESIS.get(), NemesisRenderer::new);
        event.registerEntityRenderer((EntityType) ImuMod.MORNING_STAR.get(), MorningStarRenderer::new);
    }
}
