// Stand-in for Minecraft: net.minecraft.server.commands.SummonCommand (/summon <entity> [pos]: the entity loaded from a tag of its id).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(Component.m_237113_("Unable to summon entity"));
    public static void m_138816_(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx) {
        d.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
            .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                .executes(c -> m_138820_(c.getSource(), ResourceLocationArgument.m_107011_(c, "entity"), c.getSource().m_81371_()))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                    .executes(c -> m_138820_(c.getSource(), ResourceLocationArgument.m_107011_(c, "entity"), Vec3Argument.m_120844_(c, "pos"))))));
    }
    /**
     * Unlike Minecraft, no NBT argument is taken, and the position is not checked against the
     * level's spawnable bounds.
     */
    public static int m_138820_(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7745_(id);
        if (type == null) throw ERROR_FAILED.create();
        ServerLevel level = source.m_81372_();
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id.toString());
        Entity e = type.m_20615_(level);
        if (e == null) throw ERROR_FAILED.create();
        e.m_20258_(tag); // the entity is loaded from its tag
        e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
        if (e instanceof Mob mob) net.minecraftforge.event.ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
        // Adds only this entity; Minecraft adds passengers too and reports duplicate UUIDs with
        // its own message.
        if (!level.m_7967_(e)) throw ERROR_FAILED.create();
        source.m_288197_(() -> Component.m_237113_("Summoned new " + e.m_5446_().getString()), true);
        return 1;
    }
}
