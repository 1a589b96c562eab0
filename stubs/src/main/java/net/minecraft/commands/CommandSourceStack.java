// Stand-in for Minecraft: net.minecraft.commands.CommandSourceStack (who runs a command, where; success and failure feedback go to its source and stdout).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    /**
     * These two messages are literal English here; Minecraft uses translatable keys.
     */
    public static final SimpleCommandExceptionType f_81286_ = new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here"));
    public static final SimpleCommandExceptionType f_81287_ = new SimpleCommandExceptionType(Component.m_237113_("An entity is required to run this command here"));
    private final CommandSource source; private final Vec3 worldPosition; private final ServerLevel level; private final int permissionLevel;
    private final String textName; private final Component displayName; private final MinecraftServer server; private final boolean silent;
    private final Entity entity; private final Vec2 rotation;
    public CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, pos, rot, level, permission, textName, displayName, server, entity, false);
    }
    protected CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source; worldPosition = pos; rotation = rot; this.level = level; permissionLevel = permission; this.textName = textName;
        this.displayName = displayName; this.server = server; this.entity = entity; this.silent = silent;
    }
    /**
     * A null entity keeps the current names and clears the entity; Minecraft's version reads the
     * entity's name and fails on null.
     */
    public CommandSourceStack m_81329_(Entity e) { return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, e == null ? textName : e.m_7755_().getString(), e == null ? displayName : e.m_5446_(), server, e, silent); }
    public CommandSourceStack m_81348_(Vec3 pos) { return new CommandSourceStack(source, pos, rotation, level, permissionLevel, textName, displayName, server, entity, silent); }
    public CommandSourceStack m_81346_(Vec2 rot) { return new CommandSourceStack(source, worldPosition, rot, level, permissionLevel, textName, displayName, server, entity, silent); }
    public CommandSourceStack m_81327_(ServerLevel l) { return new CommandSourceStack(source, worldPosition, rotation, l, permissionLevel, textName, displayName, server, entity, silent); }
    public CommandSourceStack m_81325_(int p) { return new CommandSourceStack(source, worldPosition, rotation, level, p, textName, displayName, server, entity, silent); }
    public CommandSourceStack m_81324_() { return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true); }
    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public Vec3 m_81371_() { return worldPosition; }
    public Vec2 m_81376_() { return rotation; }
    public ServerLevel m_81372_() { return level; }
    public MinecraftServer m_81377_() { return server; }
    public Entity m_81373_() { return entity; }
    public String m_81368_() { return textName; }
    public Component m_81357_() { return displayName; }
    public CommandSource source() { return source; }
    public Entity m_81374_() throws CommandSyntaxException { if (entity == null) throw f_81287_.create(); return entity; }
    public ServerPlayer m_81375_() throws CommandSyntaxException { if (entity instanceof ServerPlayer p) return p; throw f_81286_.create(); }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }
    public boolean m_230897_() { return entity instanceof ServerPlayer; }
    /**
     * broadcast is ignored and nothing is forwarded to operators, whereas Minecraft also sends
     * broadcast success messages to admins when the source is set to inform them.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        if (silent) return;
        Component c = message.get();
        if (source.m_6999_()) source.m_213846_(c);
    }
    public void m_81352_(Component message) {
        if (silent) return;
        Component c = Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED);
        if (source.m_7028_()) source.m_213846_(c);
    }
    public java.util.Collection<String> m_5982_() { return java.util.Arrays.asList(server.m_6846_().m_11291_()); }
}
