/*
 * Registers client rendering on the mod event bus. The reload hook passes the event to
 * ModelRenderer so it can add its own listeners. Every entity type in UpgradeRegistry.NATIVES,
 * plus KIRIN, is drawn by ModelRenderer. The ice prison and the three Elbaph characters each get
 * their own renderer.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.standalone.ModelRenderer;
import com.obtevan.demoniclegends.upgrade.ElbaphRegistry;
import com.obtevan.demoniclegends.upgrade.IcePrisonRenderer;
import com.obtevan.demoniclegends.upgrade.UpgradeRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class UpgradeRenderers {
    @SubscribeEvent public static void reload(RegisterClientReloadListenersEvent event) { ModelRenderer.registerReloadListeners(event); }
    @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The map key is ignored; every entry gets a new ModelRenderer through its supplier's
        // type.
        UpgradeRegistry.NATIVES.forEach((name, type) -> event.registerEntityRenderer(type.get(), ModelRenderer::new));
        event.registerEntityRenderer(UpgradeRegistry.KIRIN.get(), ModelRenderer::new);
        event.registerEntityRenderer(UpgradeRegistry.ICE.get(), IcePrisonRenderer::new);
        event.registerEntityRenderer(ElbaphRegistry.LUFFY.get(), ElbaphLuffyRenderer::new);
        event.registerEntityRenderer(ElbaphRegistry.ZORO.get(), ElbaphZoroRenderer::new);
        event.registerEntityRenderer(ElbaphRegistry.SANJI.get(), ElbaphSanjiRenderer::new);
    }
}
