/*
 * Shows player titles on the client. name replaces a player's name tag when View89.TITLES holds a
 * title for that player's id. morph draws the name-and-title line itself above the taller of the
 * player and the entity being rendered, so it appears even when another model is drawn in the
 * player's place.
 */
package com.obtevan.demoniclegends.update19832.client;

import com.obtevan.demoniclegends.update19830.RankPolicy89;
import com.obtevan.demoniclegends.update19830.Ranks89;
import com.obtevan.demoniclegends.update19830.View89;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class TitlePlate91 {
    /**
     * LOWEST priority runs this after other handlers, so its content is what stays.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void name(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        RankPolicy89.Title title = View89.TITLES.get(player.m_20148_());
        if (title != null) event.setContent(Ranks89.named(player.m_7755_(), title));
    }

    /**
     * Unlike name, this still builds the line when no title is cached.
     */
    public static void morph(Player player, LivingEntity render, float partialTick,
                             PoseStack pose, MultiBufferSource buffers, int light) {
        Minecraft minecraft = Minecraft.m_91087_();
        RankPolicy89.Title title = View89.TITLES.get(player.m_20148_());
        // Skips the player when m_20145_ holds, when there is no local player, when the player is
        // the local player under the m_92176_().m_90612_() check, or when m_20280_ to the local
        // player exceeds 4096, the square of 64.
        if (player.m_20145_() || minecraft.f_91074_ == null || (player == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_())
                || player.m_20280_(minecraft.f_91074_) > 64.0 * 64.0) return;
        Component line = Ranks89.named(player.m_7755_(), title);
        Font font = minecraft.f_91062_;
        pose.m_85836_();
        try {
            // Lifts the text 0.6 above whichever height is greater, so a taller entity does not
            // cover it.
            pose.m_85837_(0, Math.max(player.m_20206_(), render.m_20206_()) + 0.6, 0);
            pose.m_252781_(minecraft.m_91290_().m_253208_());
            // The negative X and Y scale flips the text to read upright, and the X offset of minus
            // half the width centres it.
            pose.m_85841_(-0.025F, -0.025F, 0.025F);
            font.m_272077_(line, -font.m_92852_(line) / 2.0F, 0, -1, false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0x55000000, light);
        } finally {
            // The pop sits in finally so the pose stack stays balanced even if drawing throws.
            pose.m_85849_();
        }
    }

    private TitlePlate91() {}
}
