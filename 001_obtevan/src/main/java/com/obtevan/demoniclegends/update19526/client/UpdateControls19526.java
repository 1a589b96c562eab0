/*
 * Registers a key mapping on the client and, on each client tick, sends one Cycle message to the
 * server for every recorded press of that key.
 */
package com.obtevan.demoniclegends.update19526.client;

import com.obtevan.demoniclegends.update19526.UpdateNetwork19526;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Presses are read only at the end of a tick, while a local player exists and no screen is open.
 * The while loop sends one message for each click queued since the last read. The nested Keys
 * class adds CYCLE during key mapping registration.
 */
@Mod.EventBusSubscriber(modid="demoniclegends",value=Dist.CLIENT) public final class UpdateControls19526{ /* default key: backslash */ public static final KeyMapping CYCLE=new KeyMapping("key.demoniclegends.cycle_second_fruit",92,"key.categories.demoniclegends"); @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event){if(event.phase!=TickEvent.Phase.END||Minecraft.m_91087_().f_91074_==null||Minecraft.m_91087_().f_91080_!=null)return;while(CYCLE.m_90859_())UpdateNetwork19526.CHANNEL.sendToServer(new UpdateNetwork19526.Cycle());} @Mod.EventBusSubscriber(modid="demoniclegends",value=Dist.CLIENT,bus=Mod.EventBusSubscriber.Bus.MOD)public static class Keys{@SubscribeEvent public static void keys(RegisterKeyMappingsEvent event){event.register(CYCLE);}} }
