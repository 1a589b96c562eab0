package com.obtevan.demoniclegends.covenants;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** Runtime bridge to optional companion-mod covenants, reached only through reflection. */
public final class VoidCovenantBridge {
    /** Asks the optional companion mod to refresh the player's covenant health, if that mod is present. */
    public static void refresh(ServerPlayer player) {
        try {
            // A missing class is silent, while any other reflective or linkage failure is logged
            // by its type name only, so a mismatched companion build never breaks the caller.
            Class<?> cartel = Class.forName("net.mcreator.voidcentury.o.cl");
            cartel.getMethod("a", Player.class).invoke(null, player);
        } catch (ClassNotFoundException ignored) {
            // The optional companion mod is absent.
        } catch (ReflectiveOperationException | LinkageError error) {
            System.getLogger("Mine Piece New Era").log(System.Logger.Level.WARNING,
                    "Optional covenant health refresh unavailable: " + error.getClass().getSimpleName());
        }
    }

    /** Removes the player's covenant timers and the covenant max-health modifier. */
    public static void clear(ServerPlayer player) {
        try {
            Class<?> cartel = Class.forName("net.mcreator.voidcentury.o.cm");
            // A field that does not exist throws and skips the remaining names; a field whose
            // value is not a Map is passed over.
            for (String off : new String[] {"e", "g", "n"}) {
                Field field = cartel.getDeclaredField(off);
                field.setAccessible(true);
                if (field.get(null) instanceof Map<?, ?> map) map.remove(player.m_20148_());
            }
        } catch (ClassNotFoundException ignored) {
            // Optional companion absent.
        } catch (ReflectiveOperationException | LinkageError error) {
            System.getLogger("Mine Piece New Era").log(System.Logger.Level.WARNING,
                    "Optional covenant timer cleanup unavailable: " + error.getClass().getSimpleName());
        }
        // This runs even when the companion class is absent or the reflective cleanup failed.
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null) health.m_22120_(UUID.fromString("b7e1c2a4-3f5d-4a6b-9c8e-1d2f3a4b5c6d"));
        // Refresh runs last so it sees the cleared maps and the removed modifier.
        refresh(player);
    }

    private VoidCovenantBridge() {}
}
