/*
 * Registers the /newera command tree. Its belly branch reads or changes a player's Belly balance,
 * and its settings branch writes the three economy game rules from EconomyRules90. Every balance
 * command goes through wallet, which computes the new value, stores it under Belly19817 in
 * Belly76.data, pushes it with Network76.send and reports the result to the source.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19817.Network76;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class EconomyCommands90 {

    private static int wallet(CommandSourceStack source, ServerPlayer target,
                              String action, long amount) {
        long current = Belly76.balance(target);
        // Add and give fall to the default branch, capped at 9,000,000,000,000; remove and take
        // stop at zero; get writes the current value back unchanged. Example: a balance of 500
        // with remove 800 stores 0.
        long result = switch (action) {
            case "set" -> amount;
            case "remove", "take" -> Math.max(0L, current - amount);
            case "get" -> current;
            default -> Math.min(9000000000000L, current + amount);
        };
        Belly76.data(target).m_128356_("Belly19817", result);
        Network76.send(target, false);
        source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() +
                ": " + result + " Belly"), true);
        return 1;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Bare /newera belly shows the balance of the player running it, with no check. Every
        // other belly and settings branch requires m_6761_(2).
        LiteralArgumentBuilder<CommandSourceStack> belly = Commands.m_82127_("belly")
                .executes(context -> wallet(context.getSource(),
                        context.getSource().m_81375_(), "get", 0L));
        belly.then(Commands.m_82127_("get").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> wallet(context.getSource(),
                                EntityArgument.m_91474_(context, "player"), "get", 0L))));

        // Each literal gets its own player and amount nodes, with amount limited to 0 through
        // 9,000,000,000,000. Each lambda captures its own branch, so it passes that literal's
        // action.
        for (String branch : new String[]{"add", "give", "remove", "take", "set"}) {
            belly.then(Commands.m_82127_(branch).requires(source -> source.m_6761_(2))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .then(Commands.m_82129_("amount", LongArgumentType.longArg(
                                    0L, 9000000000000L)).executes(context -> wallet(
                                    context.getSource(), EntityArgument.m_91474_(context, "player"),
                                    branch, LongArgumentType.getLong(context, "amount"))))));
        }

        LiteralArgumentBuilder<CommandSourceStack> economy = Commands.m_82127_("settings")
                .requires(source -> source.m_6761_(2));
        economy.then(Commands.m_82127_("bellymultiplier")
                .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0D, 100.0D))
                        .executes(context -> {
                            // The rule is written on the level of the player resolved through
                            // m_81375_.
                            ServerPlayer source = context.getSource().m_81375_();
                            (source.m_9236_().m_46469_()
                                    .m_46170_(EconomyRules90.BELLY)).m_151489_(
                                    (int) Math.round(DoubleArgumentType.getDouble(context, "value") *
                                            100.0D), source.m_20194_());
                            return 1;
                        })));
        for (String key : new String[]{"domaincost", "chunkcost"}) {
            economy.then(Commands.m_82127_(key)
                    .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                            .executes(context -> {
                                ServerPlayer source = context.getSource().m_81375_();
                                // Only two keys reach here, so any key other than domaincost
                                // selects CHUNK; values may be any integer from zero up.
                                GameRules.Key<GameRules.IntegerValue> selected =
                                        key.equals("domaincost") ? EconomyRules90.DOMAIN : EconomyRules90.CHUNK;
                                (source.m_9236_().m_46469_()
                                        .m_46170_(selected)).m_151489_(IntegerArgumentType
                                        .getInteger(context, "value"), source.m_20194_());
                                return 1;
                            })));
        }

        // Both branches hang under one newera root, registered on each command registration event.
        event.getDispatcher().register(Commands.m_82127_("newera").then(belly).then(economy));
    }

    private EconomyCommands90() {}
}
