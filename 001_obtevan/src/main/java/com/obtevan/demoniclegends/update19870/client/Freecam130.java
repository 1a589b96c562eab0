/*
 * Tracks whether the client camera is detached from the player. It asks an optional freecam mod
 * through a method handle that is looked up only once. It also compares the camera entity with the
 * local player.
 */
package com.obtevan.demoniclegends.update19870.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.Minecraft;

public final class Freecam130 {
    private static boolean tried;
    private static boolean active;
    private static MethodHandle enabled;

    public static void tick() {
        // The lookup runs only once; if the class is absent, enabled stays null and only the
        // camera comparison counts.
        if (!tried) {
            tried = true;
            try {
                Class<?> type = Class.forName("net.xolt.freecam.Freecam");
                enabled = MethodHandles.publicLookup().findStatic(type, "isEnabled", MethodType.methodType(boolean.class));
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        if (enabled != null) {
            // invokeExact needs the exact boolean return cast. On any failure the handle is
            // dropped, so it is not called again, and active is cleared.
            try { active = (boolean) enabled.invokeExact(); }
            catch (Throwable ignored) { enabled = null; active = false; }
        }
    }

    public static boolean detached() {
        Minecraft client = Minecraft.m_91087_();
        // Also true when the camera entity is some entity other than the local player.
        return active || client.f_91074_ != null && client.m_91288_() != null && client.m_91288_() != client.f_91074_;
    }

    public static void clear() { active = false; }
    private Freecam130() {}
}
