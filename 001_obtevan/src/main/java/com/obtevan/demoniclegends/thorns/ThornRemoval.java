/*
 * When a ThornEffect leaves a level on the server side, its prison is released.
 */
package com.obtevan.demoniclegends.thorns;

import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens on Forge's default bus, where EntityLeaveLevelEvent is fired.
 */
@Mod.EventBusSubscriber(modid="demoniclegends")public final class ThornRemoval{@SubscribeEvent public static void gone(EntityLeaveLevelEvent event){if(!event.getLevel().f_46443_&&event.getEntity() instanceof ThornEffect effect)effect.releasePrison();}}
