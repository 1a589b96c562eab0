// Stand-in for Minecraft: net.minecraft.server.commands.TeleportCommand (/tp <targets> <location>, in the source's level).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void m_139008_(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2)).then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82129_("location", Vec3Argument.m_120841_())
                .executes(c -> m_139014_(c.getSource(), EntityArgument.m_91461_(c, "targets"), Vec3Argument.m_120844_(c, "location"))))));
    }
    private static int m_139014_(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 at) {
        for (Entity e : targets) {
            if (e instanceof ServerPlayer p) p.m_8999_(source.m_81372_(), at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), p.m_146909_());
            else e.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            // Clears all velocity; Minecraft zeroes only the vertical part, sets the entity on the
            // ground, and leaves elytra flyers alone.
            e.m_20256_(Vec3.f_82478_);
            e.f_19789_ = 0; // the host's teleport resets the fall
        }
        source.m_288197_(() -> Component.m_237113_("Teleported " + (targets.size() == 1 ? targets.iterator().next().m_5446_().getString() : targets.size() + " entities")
            + String.format(" to %.1f, %.1f, %.1f", at.f_82479_, at.f_82480_, at.f_82481_)), true);
        return targets.size();
    }
}
