/*
 * Adds the /neweraraces debug command; running it sends the calling player one chat line built by
 * RacePerformance74.diagnostic.
 */
package com.obtevan.demoniclegends.update19815;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class RaceDiagnostics74 {
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("neweraraces").then(Commands.m_82127_("debug")
            .executes(context -> {
                ServerPlayer player = context.getSource().m_81375_();
                player.m_5661_(Component.m_237113_(RacePerformance74.diagnostic(player)), false);
                // Brigadier treats the returned int as the command's result count; 1 marks a
                // single success.
                return 1;
            })));
    }

    private RaceDiagnostics74() {}
}
