// Stand-in for Minecraft: net.minecraft.network.chat.contents.TranslatableContents (a translation key with arguments).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key; private final Object[] args;
    /**
     * The fallback is dropped here, unlike Minecraft, which shows it when the language has no
     * entry for the key.
     */
    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.args = args; }
    public String m_237508_() { return key; }
    public Object[] m_237523_() { return args; }
    public String text() {
        String key = net.minecraft.locale.Language.m_128107_().m_118919_(this.key);
        if (args.length == 0 || !key.contains("%")) return key;
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try { return String.format(key, a); } catch (RuntimeException e) { return key; }
    }
}
