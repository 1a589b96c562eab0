// Stand-in for Minecraft: net.minecraft.server.commands.FillCommand (/fill <from> <to> <block>, replace mode: every block of the box set to the block's default state).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class FillCommand {
    private static final SimpleCommandExceptionType FAILED = new SimpleCommandExceptionType(Component.m_237113_("No blocks were filled"));
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("fill").requires(s -> s.m_6761_(2))
            .then(Commands.m_82129_("from", Vec3Argument.m_120841_()).then(Commands.m_82129_("to", Vec3Argument.m_120841_())
                .then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_())
                    .executes(c -> fill(c.getSource(), BlockPos.m_274446_(Vec3Argument.m_120844_(c, "from")), BlockPos.m_274446_(Vec3Argument.m_120844_(c, "to")), ResourceLocationArgument.m_107011_(c, "block")))))));
    }
    private static int fill(CommandSourceStack source, BlockPos from, BlockPos to, ResourceLocation id) throws CommandSyntaxException {
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        if (block == null) throw new SimpleCommandExceptionType(Component.m_237113_("Unknown block type '" + id + "'")).create();
        long size = (long) (Math.abs(from.m_123341_() - to.m_123341_()) + 1) * (Math.abs(from.m_123342_() - to.m_123342_()) + 1) * (Math.abs(from.m_123343_() - to.m_123343_()) + 1);
        if (size > 32768) throw new SimpleCommandExceptionType(Component.m_237113_("Too many blocks in the specified area (maximum 32768, specified " + size + ")")).create();
        int count = 0;
        // Each position gets the block's default state with flag 2. Minecraft's /fill also takes
        // block state properties and NBT, and sends a block update to each changed position after
        // the loop.
        for (BlockPos pos : BlockPos.m_121940_(from, to)) if (source.m_81372_().m_7731_(pos, block.m_49966_(), 2)) count++;
        if (count == 0) throw FAILED.create();
        int filled = count;
        source.m_288197_(() -> Component.m_237113_("Successfully filled " + filled + " block(s)"), true);
        return count;
    }
}
