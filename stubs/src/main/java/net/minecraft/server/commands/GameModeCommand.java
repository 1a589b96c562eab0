// Stand-in for Minecraft: net.minecraft.server.commands.GameModeCommand (/gamemode <mode> [targets]).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void m_137729_(CommandDispatcher<CommandSourceStack> d) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2));
        for (GameType mode : GameType.values())
            root.then(Commands.m_82127_(mode.m_46405_()).executes(c -> m_137731_(c.getSource(), List.of(c.getSource().m_81375_()), mode))
                .then(Commands.m_82129_("target", EntityArgument.m_91470_()).executes(c -> m_137731_(c.getSource(), EntityArgument.m_91477_(c, "target"), mode))));
        d.register(root);
    }
    private static int m_137731_(CommandSourceStack source, Collection<ServerPlayer> targets, GameType mode) {
        int n = 0;
        for (ServerPlayer p : targets) if (p.m_143403_(mode)) {
            n++;
            String name = mode.m_46405_().substring(0, 1).toUpperCase() + mode.m_46405_().substring(1) + " Mode";
            // Unlike Minecraft, a target other than the source gets no message of its own.
            source.m_288197_(() -> Component.m_237113_(p == source.m_81373_() ? "Set own game mode to " + name : "Set " + p.m_5446_().getString() + "'s game mode to " + name), true);
        }
        return n;
    }
}
