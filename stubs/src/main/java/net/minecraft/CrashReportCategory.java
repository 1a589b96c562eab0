// Stand-in for Minecraft: net.minecraft.CrashReportCategory (a named section of a crash report).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class CrashReportCategory {
    private final String title; private final Map<String, String> entries = new LinkedHashMap<>();
    public CrashReportCategory(String title) { this.title = title; }
    public CrashReportCategory m_128159_(String key, Object value) { entries.put(key, String.valueOf(value)); return this; }
    public static void m_178950_(CrashReportCategory c, LevelHeightAccessor level, BlockPos pos, BlockState state) {
        if (state != null) c.m_128159_("Block", state);
        // The location is the position's string only; Minecraft formats it with the level's
        // section and region too.
        c.m_128159_("Block location", pos);
    }
    public void m_128168_(StringBuilder b) { b.append("-- ").append(title).append(" --\n"); entries.forEach((k, v) -> b.append("\t").append(k).append(": ").append(v).append('\n')); }
}
