/*
 * Registers a boolean game rule named NAME in the PLAYER category with a default of false. It does
 * this by reflecting into two non-public GameRules factory methods, either during common setup or
 * lazily when enabled first asks for it. The key is cached, so registration happens once per class
 * load. Player separately checks a form kind of 8 and the FLAG boolean in its render data, and
 * scale gives Loki's height relative to a player.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.Profile;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Game rule that lets Loki-form players keep their own skin; it is off by
 * default.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LokiSkinRule {
	public static final String NAME = "newEraLokiUsePlayerSkin";
	public static final String FLAG = "LokiPlayerSkin159";
	/**
	 * This is written only inside the synchronized register, so concurrent first callers cannot
	 * register the rule twice.
	 */
	private static GameRules.Key<GameRules.BooleanValue> key;
	@SubscribeEvent public static void setup(FMLCommonSetupEvent event) { register(); }
	public static synchronized GameRules.Key<GameRules.BooleanValue> register() {
		if (key != null) return key;
		try {
			// If either method lookup or invoke fails, it surfaces as an IllegalStateException
			// from setup or from whichever enabled call triggered registration.
			Method create = GameRules.BooleanValue.class.getDeclaredMethod("m_46250_", boolean.class);
			create.setAccessible(true);
			Method rule = GameRules.class.getDeclaredMethod("m_46189_",
					String.class, GameRules.Category.class, GameRules.Type.class);
			rule.setAccessible(true);
			key = (GameRules.Key<GameRules.BooleanValue>) rule.invoke(null,
					NAME, GameRules.Category.PLAYER, create.invoke(null, false));
			return key;
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Cannot register " + NAME, exception);
		}
	}
	public static boolean enabled(ServerPlayer player) {
		// After setup this just returns the cached key.
		return player.m_9236_().m_46469_().m_46207_(register());
	}
	public static boolean player(Entity entity) {
		if (entity == null) return false;
		var form = FruitForms.state(entity);
		// Both the Loki form and the FLAG entry in that form's render tag are required.
		return form != null && form.kind() == 8 && form.render().m_128471_(FLAG);
	}
	/**
	 * The ratio is taken against 1.8, the standard player height, so a profile height of 9 would
	 * give 5.
	 */
	public static float scale() { return Profile.LOKI.height / 1.8F; }
	private LokiSkinRule() {}
}
