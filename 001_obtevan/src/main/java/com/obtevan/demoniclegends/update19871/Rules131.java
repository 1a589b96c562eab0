/*
 * Registers a boolean game rule named newEraMarinePrison, default true, in the mobs category. It
 * does this by reflectively calling non-public factory and register methods. It also exposes a
 * per-player lookup of the rule's value.
 */
package com.obtevan.demoniclegends.update19871;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Rules131 {
    /**
     * Initialised when the class loads, so a reflection failure surfaces as an
     * IllegalStateException during class initialisation.
     */
    public static final GameRules.Key<GameRules.BooleanValue> PRISON = register();

    @SuppressWarnings("unchecked")
    private static GameRules.Key<GameRules.BooleanValue> register() {
        try {
            Method create = GameRules.BooleanValue.class.getDeclaredMethod("m_46250_", boolean.class);
            create.setAccessible(true);
            Method register = GameRules.class.getDeclaredMethod("m_46189_", String.class, GameRules.Category.class, GameRules.Type.class);
            register.setAccessible(true);
            // Both methods are static, so null is the receiver; create.invoke builds the rule type
            // with default true.
            return (GameRules.Key<GameRules.BooleanValue>) register.invoke(null, "newEraMarinePrison", GameRules.Category.MOBS, create.invoke(null, true));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Marine prison rule", exception);
        }
    }

    public static boolean prison(ServerPlayer player) {
        return player.m_9236_().m_46469_().m_46207_(PRISON);
    }

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Referencing PRISON here forces the class, and so the rule registration, to load during
        // common setup.
        if (PRISON == null)
            throw new IllegalStateException("Missing prison rule");
    }
}
