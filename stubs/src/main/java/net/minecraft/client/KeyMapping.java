// Stand-in for Minecraft: net.minecraft.client.KeyMapping (a named key with its code, held state and pending clicks).
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final int key;
    private boolean isDown;
    private int f_90818_;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name; this.key = keyCode;
        ALL.put(name, this);
    }

    public boolean m_90857_() { return isDown; }
    public void m_7249_(boolean down) { isDown = down; }
    public boolean m_90859_() {
        if (f_90818_ == 0) return false;
        f_90818_--;
        return true;
    }
    public boolean m_90832_(int keyCode, int scanCode) { return keyCode != -1 && keyCode == key; }
    public String m_90860_() { return name; }

    /** Not in the host: a key press as the keyboard handler gives it for the launcher's `press KEY`: one click, the key held
     *  until m_7249_(false), then Forge's InputEvent.Key (action 1 = press; Shift among its modifiers while sneaking). */
    public void press() {
        f_90818_++;
        isDown = true;
        net.minecraftforge.network.simple.SimpleChannel.dispatch(() -> MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, modifiers())));
    }
    /** Not in the host: the key let go for the launcher's `hold KEY N`: no longer held, then Forge's InputEvent.Key (action 0 = release). */
    public void release() {
        isDown = false;
        net.minecraftforge.network.simple.SimpleChannel.dispatch(() -> MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 0, modifiers())));
    }
    /** GLFW's modifier bits of a key event: Shift while the sneak key (left Shift) is held down. */
    private static int modifiers() { return Minecraft.m_91087_().f_91066_.f_92090_.m_90857_() ? org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT : 0; }
    /** Not in the host: the launcher's lookup of a mapping by its name ("key.demoniclegends.x", or just its last part) or key code. */
    public static KeyMapping byName(String nameOrCode) {
        KeyMapping found = ALL.get(nameOrCode);
        if (found == null) for (KeyMapping k : ALL.values()) if (k.name.endsWith("." + nameOrCode) || String.valueOf(k.key).equals(nameOrCode)) return k;
        return found;
    }
}
