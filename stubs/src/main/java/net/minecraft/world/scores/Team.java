// Stand-in for Minecraft: net.minecraft.world.scores.Team.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public abstract String m_5758_();
    public abstract Collection<String> m_6809_();
    public abstract boolean m_6260_();
    public boolean m_83536_(Team other) { return other != null && this == other; }
}
