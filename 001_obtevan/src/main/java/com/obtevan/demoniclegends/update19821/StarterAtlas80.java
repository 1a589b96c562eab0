/*
 * Gives each player one atlas item the first time they log in, recording this with a flag in
 * Belly76 player data so later logins skip it.
 */
package com.obtevan.demoniclegends.update19821;

import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19817.Content76;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class StarterAtlas80 {
    private static final String RECEIVED = "NewEraStarterAtlas19821";
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = Belly76.data(player);
        // Once the flag is set, no further checks are made.
        if (data.m_128471_(RECEIVED)) return;
        Item atlas = Content76.ATLAS.get();
        // A player who already carries an atlas in any slot gets the flag without a second copy.
        for (int i = 0; i < player.m_150109_().m_6643_(); ++i) if (player.m_150109_().m_8020_(i).m_150930_(atlas)) { data.m_128379_(RECEIVED, true); return; }
        var stack = new ItemStack(atlas);
        // Tries to add the atlas to the inventory and falls back to m_36176_, where a non-null
        // result counts as success. The flag is set only when one of them succeeds, so a failed
        // give is retried at the next login.
        if (player.m_150109_().m_36054_(stack) || player.m_36176_(stack, false) != null) data.m_128379_(RECEIVED, true);
    }
    private StarterAtlas80() {}
}
