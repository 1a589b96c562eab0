// Stand-in for Minecraft: net.minecraft.world.scores.PlayerTeam (a named team of player/entity names).
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The setters only store the value, while Minecraft's team setters also report each change to the
 * team's scoreboard.
 */
public class PlayerTeam extends Team {
    private final Scoreboard scoreboard; private final String name; private final Set<String> players = new LinkedHashSet<>();
    private Component displayName; private boolean allowFriendlyFire = true; private ChatFormatting color = ChatFormatting.RESET;
    public PlayerTeam(Scoreboard scoreboard, String name) { this.scoreboard = scoreboard; this.name = name; displayName = Component.m_237113_(name); }
    public Scoreboard m_83405_() { return scoreboard; }
    public String m_5758_() { return name; }
    public Collection<String> m_6809_() { return players; }
    public Component m_83364_() { return displayName; }
    public void m_83353_(Component c) { displayName = c; }
    public boolean m_6260_() { return allowFriendlyFire; }
    public void m_83355_(boolean b) { allowFriendlyFire = b; }
    public ChatFormatting m_7414_() { return color; }
    public void m_83351_(ChatFormatting c) { color = c; }
}
