/*
 * Client-only registration: on the mod event bus it binds AbyssRenderer19536 to the EFFECT entity
 * type. It also adds a resource reload listener that empties the AbyssMesh19536 and SummonModel
 * caches. The nested Events class clears the same caches on logout, so meshes are loaded again
 * from current resources the next time they are requested.
 */
package com.obtevan.demoniclegends.abyss19536.client;

import com.obtevan.demoniclegends.abyss19536.AbyssRegistry19536;
import com.obtevan.demoniclegends.nightmares.client.SummonModel;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AbyssClient19536 {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) AbyssRegistry19536.EFFECT.get(),
                AbyssRenderer19536::new);
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // Reloading clears both caches, so meshes are not kept across a resource reload.
        event.registerReloadListener((ResourceManagerReloadListener)
                manager -> {
                    AbyssMesh19536.clear();
                    SummonModel.clear();
                });
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
    public static final class Events {
        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            AbyssMesh19536.clear();
            SummonModel.clear();
        }
    }

    private AbyssClient19536() {
    }
}
