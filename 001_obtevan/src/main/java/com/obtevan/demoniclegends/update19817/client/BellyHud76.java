/*
 * Draws a client HUD overlay that shows the static balance field as "Belly: " plus the number,
 * near the top-right corner. The overlay is registered once through the mod event bus and reads
 * balance again on every frame.
 */
package com.obtevan.demoniclegends.update19817.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BellyHud76 {
    /**
     * Read on each draw, so an assignment from any other code shows on the next frame; the default
     * 0 renders as "Belly: 0".
     */
    public static long balance;

    private BellyHud76() {
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays under the id "belly19817", so it is drawn on top of
        // the other HUD elements.
        event.registerAboveAll("belly19817", (gui, graphics, partialTick, width, height) -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // Nothing is drawn while this client field is null.
            if (minecraft.f_91074_ == null) return;
            // Locale.ROOT keeps comma grouping whatever the user's locale, e.g. 1234567 becomes
            // "Belly: 1,234,567".
            String text = "Belly: " + String.format(Locale.ROOT, "%,d", balance);
            // right-aligned with a 10px margin, never closer than 8px to the left edge
            graphics.m_280488_(minecraft.f_91062_, text, Math.max(8, width - minecraft.f_91062_.m_92895_(text) - 10), 10, 0xFFF2D18F);
        });
    }
}
