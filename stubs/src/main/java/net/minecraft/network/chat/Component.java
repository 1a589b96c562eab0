// Stand-in for Minecraft: net.minecraft.network.chat.Component (chat text: literal or translatable, with siblings).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    ComponentContents m_214077_();
    List<Component> m_7360_();
    Style m_7383_();
    default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }
    default MutableComponent m_6879_() { return MutableComponent.create(m_214077_()); }
    default MutableComponent m_6881_() { MutableComponent c = MutableComponent.create(m_214077_()).m_6270_(m_7383_()); m_7360_().forEach(c::m_7220_); return c; }
    static MutableComponent m_237113_(String text) { String t = text == null ? "null" : text; return MutableComponent.create(() -> t); }
    static MutableComponent m_237119_() { return m_237113_(""); }
    static MutableComponent m_237115_(String key) { return MutableComponent.create(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }
}
