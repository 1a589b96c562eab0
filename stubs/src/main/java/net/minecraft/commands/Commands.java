// Stand-in for Minecraft: net.minecraft.commands.Commands (the server's dispatcher; runs typed command lines with feedback).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public Commands(CommandSelection selection, CommandBuildContext context) {
        // Only these few built-in commands are registered before the Forge event, unlike
        // Minecraft, which registers its whole vanilla command set here.
        net.minecraft.server.commands.SummonCommand.m_138816_(dispatcher, context);
        net.minecraft.server.commands.GiveCommand.m_137772_(dispatcher, context);
        net.minecraft.server.commands.GameModeCommand.m_137729_(dispatcher);
        net.minecraft.server.commands.TeamCommand.m_138877_(dispatcher);
        net.minecraft.server.commands.TeleportCommand.m_139008_(dispatcher);
        net.minecraft.server.commands.FillCommand.register(dispatcher);
        net.minecraft.gametest.framework.TestCommand.register(dispatcher);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.RegisterCommandsEvent(dispatcher, selection, context));
    }
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        return m_242674_(dispatcher.parse(line, source), line);
    }
    public int m_242674_(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        var last = parse.getContext().getLastChild();
        var nodes = last.getNodes();
        // A known but incomplete command prints its usage lines and returns 0 here. Minecraft lets
        // execution throw its unknown or incomplete command error instead.
        if (!parse.getReader().canRead() && parse.getExceptions().isEmpty() && !nodes.isEmpty() && last.getCommand() == null) {
            // A known command cut short: what the client's suggestion box would show, its usage.
            var node = nodes.get(nodes.size() - 1).getNode();
            source.m_81352_(Component.m_237113_("Incomplete command; usage:"));
            for (String usage : dispatcher.getAllUsage(node.getRedirect() != null ? node.getRedirect() : node, source, true))
                source.m_81352_(Component.m_237113_("/" + command.strip() + " " + usage));
            return 0;
        }
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }
}
