// Stand-in for Minecraft: net.minecraft.server.commands.GiveCommand (/give <targets> <item> [count]).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.m_237113_("Unknown item"));
    public static void m_137772_(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx) {
        d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
            .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                    .executes(c -> m_137778_(c.getSource(), ResourceLocationArgument.m_107011_(c, "item"), EntityArgument.m_91477_(c, "targets"), 1))
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                        .executes(c -> m_137778_(c.getSource(), ResourceLocationArgument.m_107011_(c, "item"), EntityArgument.m_91477_(c, "targets"), IntegerArgumentType.getInteger(c, "count")))))));
    }
    /**
     * Unlike Minecraft, which refuses more than 100 stacks, no upper limit on count is checked.
     */
    public static int m_137778_(CommandSourceStack source, ResourceLocation id, Collection<ServerPlayer> targets, int count) throws CommandSyntaxException {
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null) throw UNKNOWN.create();
        for (ServerPlayer p : targets) {
            int left = count;
            while (left > 0) {
                int n = Math.min(item.m_41459_(), left); left -= n;
                ItemStack stack = new ItemStack(item, n);
                // Leftovers are dropped as they are; Minecraft also clears their pickup delay and
                // sets their owner, and plays a pickup sound on a full fit.
                if (!p.m_150109_().m_36054_(stack) || !stack.m_41619_()) p.m_36176_(stack, false);
            }
        }
        String what = count + " [" + new ItemStack(item).m_41786_().getString() + "]";
        source.m_288197_(() -> Component.m_237113_(targets.size() == 1 ? "Gave " + what + " to " + targets.iterator().next().m_5446_().getString() : "Gave " + what + " to " + targets.size() + " players"), true);
        return targets.size();
    }
}
