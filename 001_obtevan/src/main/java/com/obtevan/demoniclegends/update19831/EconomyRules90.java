/*
 * Registers three integer game rules when the class initializes: a Belly reward multiplier in
 * percent, a domain claim cost and a chunk claim cost. It also offers readers that clamp their
 * values. Registration calls the private GameRules factory and register methods by reflection, and
 * reward scales an amount by the level's percent rule through scaled.
 */
package com.obtevan.demoniclegends.update19831;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus =
        Mod.EventBusSubscriber.Bus.MOD)
public final class EconomyRules90 {

    private static GameRules.Key<GameRules.IntegerValue> integer(
            String key, int fallback) {
        try {
            // Any reflection failure throws IllegalStateException naming the rule key, which fails
            // initialization of the class and so of every field.
            Method factory = GameRules.IntegerValue.class.getDeclaredMethod("m_46312_", int.class);
            factory.setAccessible(true);
            Method registrar = GameRules.class.getDeclaredMethod("m_46189_", String.class,
                    GameRules.Category.class, GameRules.Type.class);
            registrar.setAccessible(true);
            return (GameRules.Key<GameRules.IntegerValue>) registrar.invoke(null, key,
                    GameRules.Category.PLAYER, factory.invoke(null, fallback));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(key, exception);
        }
    }

    public static final GameRules.Key<GameRules.IntegerValue> BELLY =
            integer("newEraBellyMultiplierPercent", 100);
    public static final GameRules.Key<GameRules.IntegerValue> DOMAIN =
            integer("newEraDomainClaimCost", 100000);
    public static final GameRules.Key<GameRules.IntegerValue> CHUNK =
            integer("newEraChunkClaimCost", 100000);

    public static double multiplier(LevelAccessor level) {
        // The percent is clamped to 0..10000 before dividing, so the multiplier ranges from 0 to
        // 100: a rule of 250 gives 2.5, and a negative rule gives 0.
        return Math.max(0, Math.min(10000, level.m_6106_().m_5470_()
                .m_46215_(BELLY))) / 100.0D;
    }

    /* Scales a positive amount by the multiplier clamped to [0, 100],
     * capped at the wallet maximum. */
    public static long scaled(long amount, double multiplier) {
        // Example: 1000 at 2.5 gives 2500, and zero or negative amounts give 0.
        return amount <= 0L ? 0L : Math.min(9000000000000L,
                Math.round(amount * Math.max(0.0D, Math.min(100.0D, multiplier))));
    }

    public static long reward(Entity entity, long base) {
        return scaled(base, multiplier(entity.m_9236_()));
    }

    public static long domain(Entity entity) {
        // Negative rule values read as zero, so a claim cost is never negative; both cost rules
        // default to 100000.
        return Math.max(0, entity.m_9236_().m_46469_().m_46215_(DOMAIN));
    }

    public static long chunk(Entity entity) {
        return Math.max(0, entity.m_9236_().m_46469_().m_46215_(CHUNK));
    }

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Running this handler requires the class's static fields to be initialized, so the rules
        // are registered by common setup at the latest.
        if (BELLY == null)
            throw new IllegalStateException();
    }

    private EconomyRules90() {}
}
