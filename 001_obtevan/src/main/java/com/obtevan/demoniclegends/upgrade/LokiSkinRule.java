/*
 * Defines a boolean player-category game rule, default false, that enabled() reads per player
 * level. The rule is created once at common setup by reflectively invoking GameRules factory
 * methods, which are not public, and the resulting key is cached. enabled() calls register()
 * itself, so it works even if setup has not run yet. The class also forwards skin checks to
 * LokiSkin112 and gives Loki's size relative to a standard player.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.update19852.client.LokiSkin112;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(
        modid = "demoniclegends",
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class LokiSkinRule {

    /**
     * The game rule's name, as used with the gamerule command.
     */
    public static final String NAME =
            "newEraLokiUsePlayerSkin";

    public static final String FLAG =
            "LokiPlayerSkin159";

    /**
     * Cached rule key. It is written only inside the synchronized register(), which keeps the rule
     * from being registered twice.
     */
    private static GameRules.Key<GameRules.BooleanValue> key;

    private LokiSkinRule() {
    }

    /**
     * Runs on the mod event bus at common setup, so the rule exists before worlds load.
     */
    @SubscribeEvent
    public static void setup(
            FMLCommonSetupEvent event
    ) {

        register();
    }

    // Registers the game rule through the non-public GameRules factories.
    public static synchronized
    GameRules.Key<GameRules.BooleanValue>
    register() {

        // Later calls reuse the first key instead of registering the same name again.
        if (
                key != null
        ) {
            return key;
        }

        try {

            // Looks up BooleanValue's factory that takes a default value, here false.
            Method create =
                    GameRules.BooleanValue.class
                            .getDeclaredMethod(
                                    "m_46250_",
                                    boolean.class
                            );

            create.setAccessible(
                    true
            );

            // Looks up the GameRules registration method that takes a name, a category and a type.
            Method rule =
                    GameRules.class
                            .getDeclaredMethod(
                                    "m_46189_",
                                    String.class,
                                    GameRules.Category.class,
                                    GameRules.Type.class
                            );

            rule.setAccessible(
                    true
            );

            // Both methods are static, hence the null receiver. The boolean type created with
            // default false is passed straight into registration.
            key =
                    (
                            GameRules.Key<
                                    GameRules.BooleanValue
                                    >
                    ) rule.invoke(
                            null,
                            NAME,
                            GameRules.Category.PLAYER,
                            create.invoke(
                                    null,
                                    false
                            )
                    );

            return key;
        }
        catch (
                ReflectiveOperationException error
        ) {
            // Any lookup or invocation failure becomes an unchecked error, so setup fails loudly.
            throw new IllegalStateException(
                    "Cannot register " + NAME,
                    error
            );
        }
    }

    /**
     * Reads the rule from the game rules of the player's current level.
     */
    public static boolean enabled(
            ServerPlayer player
    ) {
        return player.m_9236_().m_46469_().m_46207_(register());
    }

    public static boolean player(
            Entity entity
    ) {

        return LokiSkin112.player(
                entity
        );
    }

    /**
     * Ratio of Loki's profile height to 1.8, so a height of 3.6 gives 2.0.
     */
    public static float scale() {

        return
                Profile.LOKI.height
                        /
                        1.8F;
    }
}
