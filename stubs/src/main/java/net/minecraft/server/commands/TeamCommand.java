// Stand-in for Minecraft: net.minecraft.server.commands.TeamCommand (/team add <team> [displayName], /team join <team> [members]).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class TeamCommand {
    private static final SimpleCommandExceptionType EXISTS = new SimpleCommandExceptionType(Component.m_237113_("A team already exists by that name"));
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.m_237113_("Unknown team"));
    public static void m_138877_(CommandDispatcher<CommandSourceStack> d) {
        // Unlike the game's command, this stub reads the display name as plain text up to the end
        // of the line instead of parsing a JSON text component, and it accepts only entities as
        // members, not any score holder name.
        d.register(Commands.m_82127_("team").requires(s -> s.m_6761_(2))
            .then(Commands.m_82127_("add").then(Commands.m_82129_("team", StringArgumentType.word())
                .executes(c -> m_138913_(c.getSource(), StringArgumentType.getString(c, "team"), Component.m_237113_(StringArgumentType.getString(c, "team"))))
                .then(Commands.m_82129_("displayName", StringArgumentType.greedyString())
                    .executes(c -> m_138913_(c.getSource(), StringArgumentType.getString(c, "team"), Component.m_237113_(StringArgumentType.getString(c, "displayName")))))))
            .then(Commands.m_82127_("join").then(Commands.m_82129_("team", StringArgumentType.word())
                .executes(c -> m_138894_(c.getSource(), StringArgumentType.getString(c, "team"), List.of(c.getSource().m_81373_())))
                .then(Commands.m_82129_("members", EntityArgument.m_91460_())
                    .executes(c -> m_138894_(c.getSource(), StringArgumentType.getString(c, "team"), EntityArgument.m_91461_(c, "members")))))));
    }
    private static int m_138913_(CommandSourceStack source, String name, Component displayName) throws CommandSyntaxException {
        Scoreboard board = source.m_81377_().m_129896_();
        if (board.m_83489_(name) != null) throw EXISTS.create();
        board.m_83492_(name).m_83353_(displayName);
        source.m_288197_(() -> Component.m_237113_("Created team [" + displayName.getString() + "]"), true);
        return board.m_83491_().size();
    }
    private static int m_138894_(CommandSourceStack source, String name, Collection<? extends Entity> members) throws CommandSyntaxException {
        Scoreboard board = source.m_81377_().m_129896_();
        PlayerTeam team = board.m_83489_(name);
        if (team == null) throw UNKNOWN.create();
        List<String> names = new ArrayList<>();
        for (Entity e : members) if (e != null) { board.m_6546_(e.m_6302_(), team); names.add(e.m_6302_()); }
        String who = names.size() == 1 ? names.get(0) : names.size() + " entities";
        source.m_288197_(() -> Component.m_237113_("Added " + who + " to team [" + team.m_83364_().getString() + "]"), true);
        return names.size();
    }
}
