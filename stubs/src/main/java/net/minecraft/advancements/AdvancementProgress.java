// Stand-in for Minecraft: net.minecraft.advancements.AdvancementProgress (which criteria of an advancement are done).
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria; private final Set<String> done = new HashSet<>();
    public AdvancementProgress(Set<String> criteria) { this.criteria = criteria; }
    /**
     * With no criteria this is done once any name is granted; Minecraft says false.
     */
    public boolean m_8193_() { return criteria.isEmpty() ? !done.isEmpty() : done.containsAll(criteria); }
    public boolean m_8196_(String c) { return done.add(c); }
    public boolean m_8209_(String c) { return done.remove(c); }
    public Iterable<String> m_8219_() { Set<String> s = new HashSet<>(criteria); s.removeAll(done); return s; }
    public Iterable<String> m_8220_() { return done; }
}
