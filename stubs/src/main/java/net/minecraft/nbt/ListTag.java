// Stand-in for Minecraft: net.minecraft.nbt.ListTag (a real list of tags).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;
    public ListTag() {}
    public byte m_7060_() { return 9; }
    public int m_7264_() { return type; }
    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
    public Tag set(int i, Tag t) { type = t.m_7060_(); return list.set(i, t); }
    /**
     * Takes a tag of any type; Minecraft throws when it differs from the list's type.
     */
    public void add(int i, Tag t) { if (list.isEmpty()) type = t.m_7060_(); list.add(i, t); }
    public Tag remove(int i) { return list.remove(i); }
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128744_(int i) { return i >= 0 && i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }
    public String m_128778_(int i) { return i >= 0 && i < size() ? (get(i) instanceof StringTag s ? s.m_7916_() : get(i).toString()) : ""; }
    /**
     * Converts any numeric tag; Minecraft gives 0 unless the element has the exact type asked for.
     */
    private Number num(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.value : 0; }
    public int m_128763_(int i) { return num(i).intValue(); }
    public double m_128772_(int i) { return num(i).doubleValue(); }
    public float m_128775_(int i) { return num(i).floatValue(); }
    public ListTag m_6426_() { ListTag c = new ListTag(); for (Tag t : list) c.add(t.m_6426_()); return c; }
    public String m_7916_() { return toString(); }
}
