// Stand-in for Minecraft: net.minecraft.commands.arguments.EntityArgument (an entity or player selector argument).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Offers no suggestions or examples, since neither method is overridden. Minecraft's version
 * suggests selectors and online player names.
 */
public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType f_91436_ = new SimpleCommandExceptionType(Component.m_237113_("Only one entity is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType f_91437_ = new SimpleCommandExceptionType(Component.m_237113_("Only one player is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType f_91438_ = new SimpleCommandExceptionType(Component.m_237113_("Only players may be affected by this command, but the provided selector includes entities"));
    public static final SimpleCommandExceptionType f_91439_ = new SimpleCommandExceptionType(Component.m_237113_("No entity was found"));
    public static final SimpleCommandExceptionType f_91440_ = new SimpleCommandExceptionType(Component.m_237113_("No player was found"));
    final boolean single, playersOnly;
    protected EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }
    public static EntityArgument m_91449_() { return new EntityArgument(true, false); }
    public static EntityArgument m_91460_() { return new EntityArgument(false, false); }
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }
    public static EntityArgument m_91470_() { return new EntityArgument(false, true); }
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector s = new EntitySelectorParser(reader).m_121377_();
        if (s.m_121138_() > 1 && single) { reader.setCursor(start); throw (playersOnly ? f_91437_ : f_91436_).createWithContext(reader); }
        // The player-only check reads the selector text: @s, @p, @a, @r and anything not starting
        // with @ pass, and every @e is refused. That includes @e[type=player], which Minecraft
        // accepts because it judges the parsed selector.
        if (s.m_121162_() && playersOnly && !onlyPlayersAnyway(reader, start)) { reader.setCursor(start); throw f_91438_.createWithContext(reader); }
        return s;
    }
    private static boolean onlyPlayersAnyway(StringReader reader, int start) { String t = reader.getString().substring(start, reader.getCursor()); return t.startsWith("@s") || t.startsWith("@p") || t.startsWith("@a") || t.startsWith("@r") || !t.startsWith("@"); }
    public static Entity m_91452_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { return ctx.getArgument(name, EntitySelector.class).m_121139_(ctx.getSource()); }
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> c = m_91467_(ctx, name); if (c.isEmpty()) throw f_91439_.create(); return c;
    }
    public static Collection<? extends Entity> m_91467_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { return ctx.getArgument(name, EntitySelector.class).m_121160_(ctx.getSource()); }
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { return ctx.getArgument(name, EntitySelector.class).m_121163_(ctx.getSource()); }
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> c = ctx.getArgument(name, EntitySelector.class).m_121166_(ctx.getSource()); if (c.isEmpty()) throw f_91440_.create(); return c;
    }
}
