/*
 * Turns four client key bindings into flame ability requests sent to the server. It also hides the
 * rendering of a player who has a nearby LegendEntity avatar with the KAIDO_FLAMING profile. A
 * key's position in KEYS is its request id, so reordering the array changes which request the
 * server receives.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FlameAbility;
import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FlameControls {
    public static final KeyMapping[] KEYS = {
            new KeyMapping("key.demoniclegends.flame_form", -1,
                    "key.categories.demoniclegends"),
            new KeyMapping("key.demoniclegends.flame_breath", 72, "key.categories.demoniclegends"),
            new KeyMapping("key.demoniclegends.flame_pulse", 74, "key.categories.demoniclegends"),
            new KeyMapping("key.demoniclegends.flame_tail", 75, "key.categories.demoniclegends")
    };

    /**
     * Key mappings are registered through the MOD event bus, so this nested class subscribes
     * there, apart from the game-bus handlers.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            for (KeyMapping key : KEYS) event.register(key);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Input is read only at the end of a tick, and only when a local player exists and
        // f_91080_ is null.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91074_ == null
                || Minecraft.m_91087_().f_91080_ != null) return;
        // The while loop drains every queued click of a key in one tick and sends one request per
        // press. Without the fruit, the clicks are still consumed and dropped.
        for (int i = 0; i < KEYS.length; i++) while (KEYS[i].m_90859_()) {
            if (FlameAbility.hasFruit(Minecraft.m_91087_().f_91074_))
                FlameNetwork.CHANNEL.sendToServer(new FlameNetwork.Request(i));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void player(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // A player with a non-null fruit form state is always drawn normally. Otherwise, a
        // matching avatar within 2 blocks owned by this same player object cancels the player
        // render.
        if (FruitForms.state(player) != null) return;
        List<LegendEntity> avatars = player.m_9236_().m_6443_(LegendEntity.class,
                player.m_20191_().m_82400_(2.0), avatar ->
                        avatar.profile() == Profile.KAIDO_FLAMING && avatar.avatarOwner() == player);
        if (!avatars.isEmpty()) event.setCanceled(true);
    }

}
