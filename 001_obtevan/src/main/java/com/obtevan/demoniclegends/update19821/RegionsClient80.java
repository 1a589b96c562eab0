/*
 * Resets Regions80.clientWorld to false when the client logs out, so a later connection starts
 * without the atlas until a MapState packet arrives.
 */
package com.obtevan.demoniclegends.update19821;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class RegionsClient80 { @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { Regions80.clientWorld = false; } private RegionsClient80() {} }
