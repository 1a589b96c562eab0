/*
 * Registers two command trees when Forge fires RegisterCommandsEvent: a standalone newerafruits
 * literal, and a newera literal with fruits and organization subcommands. Both fruit routes call
 * FruitDirectory73.send with the source's m_81375_ player, and organization calls Factions73.open.
 */
package com.obtevan.demoniclegends.update19814;

import net.minecraft.commands.Commands;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Commands73 {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("newerafruits").executes(context -> {
            FruitDirectory73.send(context.getSource().m_81375_());
            return 1;
        }));

        // newerafruits and newera fruits run the same code, so a change to one route should be
        // matched in the other; each executes lambda returns 1 as its result count.
        event.getDispatcher().register(Commands.m_82127_("newera")
                .then(Commands.m_82127_("fruits").executes(context -> {
                    FruitDirectory73.send(context.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("organization").executes(context -> {
                    Factions73.open(context.getSource().m_81375_());
                    return 1;
                })));
    }
}
