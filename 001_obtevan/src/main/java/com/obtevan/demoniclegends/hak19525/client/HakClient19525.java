/*
 * Adds two buttons to SelectTechniqueScreen on the client, one labelled "Rocks" and one
 * "Blackbeard". Each button sends a Choose packet with a fixed number through
 * HakNetwork19525.CHANNEL, and the server side acts on it. A nested mod-bus subscriber registers
 * RocksRenderer for the Rocks entity type.
 */
package com.obtevan.demoniclegends.hak19525.client;

import com.obtevan.demoniclegends.hak19525.HakNetwork19525;
import com.obtevan.demoniclegends.hak19525.HakRegistry19525;
import com.obtevan.demoniclegends.hak19525.client.renderer.RocksRenderer;

import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds Rocks and Blackbeard buttons to the technique selection screen and
 * registers the Rocks entity renderer. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class HakClient19525 {

    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof SelectTechniqueScreen)) return;
        // l and t are the top-left corner of a 419 by 242 area centred in the screen. For a screen
        // 1000 wide, l = (1000 - 419) / 2 = 290 after integer division.
        int l = (event.getScreen().f_96543_ - 419) / 2;
        int t = (event.getScreen().f_96544_ - 242) / 2;
        // Only the numbers 618 and 604 go to the server. The Blackbeard button, at l + 335 and 77
        // wide, ends at l + 412, inside the 419-wide area.
        event.addListener(Button.m_253074_(Component.m_237113_("Rocks"),
                        b -> HakNetwork19525.CHANNEL.sendToServer(new HakNetwork19525.Choose(618)))
                .m_252987_(l + 254, t + 95, 77, 20).m_253136_());
        event.addListener(Button.m_253074_(Component.m_237113_("Blackbeard"),
                        b -> HakNetwork19525.CHANNEL.sendToServer(new HakNetwork19525.Choose(604)))
                .m_252987_(l + 335, t + 95, 77, 20).m_253136_());
    }

    /**
     * Renderer registration is a mod-bus event, so this subscriber sits on the MOD bus, unlike the
     * screen hook above.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Renderers {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // HakRegistry19525.ROCKS.get() is cast to the raw EntityType so that
            // RocksRenderer::new fits the registration call.
            event.registerEntityRenderer((EntityType) HakRegistry19525.ROCKS.get(), RocksRenderer::new);
        }
    }
}
