/*
 * Mutable poneglyph state: an owner that is set once, cleaned inscription text and a revision
 * counter, stored in an NBT tag under "Owner", "Inscription" and "Revision".
 */
package com.obtevan.demoniclegends.races1960;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class PoneglyphRecord {
    private UUID owner;
    private String text = "";
    private long revision;

    public UUID owner() { return owner; }
    public String text() { return text; }
    public long revision() { return revision; }

    public void initialize(UUID creator) {
        // The first call fixes the owner and later calls are ignored; a null creator throws only
        // while no owner is set.
        if (owner == null) owner = Objects.requireNonNull(creator);
    }

    public void write(String clean) {
        // Cleaning runs before the counter moves, so rejected text leaves both text and revision
        // unchanged.
        text = PoneglyphPolicy.clean(clean);
        // Wraps to 0 after Long.MAX_VALUE instead of overflowing to a negative value.
        revision = revision == Long.MAX_VALUE ? 0 : revision + 1;
    }

    public void save(CompoundTag tag) {
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128359_("Inscription", text);
        tag.m_128356_("Revision", revision);
    }

    public void load(CompoundTag tag) {
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        String loaded = tag.m_128461_("Inscription");
        // Stored text is cut to MAX_TEXT so clean cannot reject it. With 8193 chars and a high
        // surrogate at index 8191, end steps back to 8191 so the pair stays whole.
        int end = Math.min(loaded.length(), PoneglyphPolicy.MAX_TEXT);
        if (end > 0 && end < loaded.length() && Character.isHighSurrogate(loaded.charAt(end - 1))) --end;
        text = PoneglyphPolicy.clean(loaded.substring(0, end));
        revision = tag.m_128454_("Revision");
    }
}
