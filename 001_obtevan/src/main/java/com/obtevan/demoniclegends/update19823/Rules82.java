/*
 * Registers a boolean game rule named newEraExtendedBounty, default false, in the PLAYER category,
 * and reads it per level. Registration runs reflectively when the class initializes, because
 * EXTENDED is built by register; setup reads EXTENDED during common setup, so that has happened by
 * then.
 */
package com.obtevan.demoniclegends.update19823;

import java.lang.reflect.Method;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Rules82 {
    public static final GameRules.Key<GameRules.BooleanValue> EXTENDED = register();

    @SuppressWarnings("unchecked")
    private static GameRules.Key<GameRules.BooleanValue> register() {
        try {
            Method value = GameRules.BooleanValue.class.getDeclaredMethod("m_46250_", boolean.class);
            value.setAccessible(true);
            Method key = GameRules.class.getDeclaredMethod("m_46189_", String.class, GameRules.Category.class, GameRules.Type.class);
            key.setAccessible(true);
            // Builds the boolean rule type with default false, then registers the key; any
            // reflective failure becomes an IllegalStateException that aborts class
            // initialization.
            return (GameRules.Key<GameRules.BooleanValue>) key.invoke(null, "newEraExtendedBounty", GameRules.Category.PLAYER, value.invoke(null, false));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Bounty rule registration", exception);
        }
    }

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        if (EXTENDED == null) throw new IllegalStateException("Bounty rule registration");
    }

    public static boolean extended(LevelAccessor level) {
        // Reads this rule's current value from the level's m_6106_ data.
        return level.m_6106_().m_5470_().m_46207_(EXTENDED);
    }

    private Rules82() {}
}
