/*
 * Carries one empty client-to-server message, Cycle, on a channel that accepts only protocol
 * version "1". The server handler calls DualFruits19526.cycle for the player who sent it.
 */
package com.obtevan.demoniclegends.update19526;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The message type is registered through enqueueWork during common setup. Cycle has no fields, so
 * the encoder writes nothing and the decoder builds a fresh instance. The handler skips a null
 * sender but still marks the packet handled.
 */
@Mod.EventBusSubscriber(modid="demoniclegends",bus=Mod.EventBusSubscriber.Bus.MOD) public final class UpdateNetwork19526{ public record Cycle(){} public static final SimpleChannel CHANNEL=NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends","dual_fruits19526"),()->"1",version->"1".equals(version),version->"1".equals(version)); @SubscribeEvent public static void setup(FMLCommonSetupEvent event){event.enqueueWork(()->CHANNEL.messageBuilder(Cycle.class,0,NetworkDirection.PLAY_TO_SERVER).encoder((message,buffer)->{}).decoder(buffer->new Cycle()).consumerMainThread((message,context)->{ServerPlayer player=context.get().getSender();if(player!=null)DualFruits19526.cycle(player);context.get().setPacketHandled(true);}).add());} }
