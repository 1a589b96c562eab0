/*
 * Calls into optional classes from another mod through reflection, so this code runs whether or
 * not they are loaded. refresh invokes the static method a(Player) on one class. clear removes the
 * player's UUID from three static map fields of another class, removes an attribute modifier with
 * a fixed UUID, then calls refresh. A missing class is silently skipped, and other reflection or
 * linkage errors only log a warning with the exception's class name.
 */
package com.obtevan.demoniclegends.covenants;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class VoidCovenantBridge {
    public static void refresh(ServerPlayer player) {
        // Passing a null receiver to invoke requires a to be static.
        try { Class.forName("net.mcreator.voidcentury.o.cl").getMethod("a", Player.class).invoke(null, player); }
        catch (ClassNotFoundException ignored) {}
        catch (ReflectiveOperationException | LinkageError error) {
            System.getLogger("Mine Piece New Era").log(System.Logger.Level.WARNING, "Optional covenant health refresh unavailable: " + error.getClass().getSimpleName());
        }
    }
    public static void clear(ServerPlayer player) {
        try {
            Class<?> type = Class.forName("net.mcreator.voidcentury.o.cm");
            for (String fieldName : new String[]{"e", "g", "n"}) {
                // setAccessible allows reading non-public fields. Only fields whose value is a Map
                // are changed.
                var field = type.getDeclaredField(fieldName); field.setAccessible(true);
                if (field.get(null) instanceof Map<?, ?> values) values.remove(player.m_20148_());
            }
        } catch (ClassNotFoundException ignored) {}
        catch (ReflectiveOperationException | LinkageError error) {
            System.getLogger("Mine Piece New Era").log(System.Logger.Level.WARNING, "Optional covenant timer cleanup unavailable: " + error.getClass().getSimpleName());
        }
        // This step sits outside the try block, so it runs even when the class is absent, and it
        // skips players that lack the attribute.
        var health = player.m_21051_(Attributes.f_22276_);
        if (health != null) health.m_22120_(UUID.fromString("b7e1c2a4-3f5d-4a6b-9c8e-1d2f3a4b5c6d"));
        refresh(player);
    }
    private VoidCovenantBridge() {}
}
