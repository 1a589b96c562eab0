/*
 * Overrides a player's collision box and eye height whenever size is recalculated while they are
 * in form 1 or 2, and leaves every other player and entity alone.
 */
package com.obtevan.demoniclegends.gear419529;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Gear4Dimensions19529 {
    // Forms 1 and 2 enlarge the player's hitbox and eye height.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void dimensions(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // The form comes from the player's persistent tag when the level flag is set, and
        // otherwise from Gear4Controller19529.
        int form = player.m_9236_().f_46443_
                ? player.getPersistentData().m_128451_("AsaGear4Form19529")
                : Gear4Controller19529.form(player);
        if (form != 1 && form != 2) return;
        float height = form == 1 ? 3.9F : 3.1F;
        float width = form == 1 ? 1.5F : 1.05F;
        // Crouching takes 0.3 off both the box and the eyes, so form 1 crouching is 3.6 high with
        // eyes at 3.25.
        if (event.getPose() == Pose.CROUCHING) height -= 0.3F;
        event.setNewSize(EntityDimensions.m_20395_(width, height));
        event.setNewEyeHeight(height - 0.35F);
    }
}
