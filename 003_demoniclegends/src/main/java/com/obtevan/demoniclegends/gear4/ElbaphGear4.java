/*
 * Turns a Wano-country Luffy's gear effect into Gear4 and handles its texture during the change.
 * tick watches on the server for the gear effect at amplifier 3 and then calls transform.
 * transform ends any standalone gear, resets stage, sequence and form, clears the Gear4 keys and
 * reapplies the effect at amplifier 4 before syncing. rememberTexture and restoreTexture share one
 * persistent key, so a base texture saved before a newera_gear texture can be put back later.
 */
package com.obtevan.demoniclegends.gear4;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;

public final class ElbaphGear4 {
	/** Length in ticks of each imported Gear4 move. */
	public static int length(int mode) {
		// Mode 33 lasts 84 ticks and modes 34 and 35 share 46. Gear4Moves.tick ends a move once
		// its age reaches this value, so an unknown mode (0) ends on its first tick.
		return switch (mode) {
			case 32 -> 24;
			case 33 -> 84;
			case 34, 35 -> 46;
			case 36 -> 116;
			case 37 -> 30;
			default -> 0;
		};
	}

	public static int move(int mode, int source) { return 0; }

	public static boolean allowed(int mode, int age) { return false; }

	public static int form(LuffyWanoCountryEntity entity) { return 0; }

	public static void rememberTexture(LuffyWanoCountryEntity entity) {
		// Only the exact LuffyWanoCountryEntity class is handled, so subclasses return here.
		if (entity.getClass() != LuffyWanoCountryEntity.class) return;
		CompoundTag data = entity.getPersistentData();
		// Skips when a base texture is already stored or a newera_gear texture is showing. This
		// keeps the saved value from ever being replaced by a gear texture.
		if (data.m_128441_("NativeGear4BaseTexture163") || entity.getTexture().startsWith("newera_gear")) return;
		data.m_128359_("NativeGear4BaseTexture163", entity.getTexture());
	}

	/** Puts back the remembered base texture, or the default Luffy texture when none was stored. */
	public static void restoreTexture(LuffyWanoCountryEntity entity) {
		// Nothing changes unless a newera_gear texture is currently shown, so a texture set by
		// other code is left alone.
		if (entity.getClass() != LuffyWanoCountryEntity.class || !entity.getTexture().startsWith("newera_gear")) return;
		String restored = entity.getPersistentData().m_128461_("NativeGear4BaseTexture163");
		entity.setTexture(restored.isEmpty() ? "luffy_wano_country" : restored);
	}

	public static void transform(ElbaphLuffyEntity entity, int source) { transform((LuffyWanoCountryEntity) entity, source); }

	/** Clears the imported Gear4 state and applies the gear effect at level 4. */
	public static void transform(LuffyWanoCountryEntity entity, int source) {
		StandaloneGears.finish(entity);
		CompoundTag data = entity.getPersistentData();
		// Removing the Gear4 keys, including the move age, means the next imported move starts
		// again from age 1.
		data.m_128405_("NewEraLuffyStage", 0);
		data.m_128405_("NewEraLuffySequence", 0);
		data.m_128405_("NewEraLuffyForm", 5);
		String[] geometry = { "NativeGear4Form163", "ElbaphGear4Form160", "ElbaphGear4TransformUntil160", "ElbaphGear4Animating160", "ElbaphImportedMoveAge160" };
		for (String key : geometry) data.m_128473_(key);
		if (entity instanceof ElbaphLuffyEntity elbaph) elbaph.gearFourForm(0);
		// The effect is added with duration -1 and both flags false. Its amplifier 4 differs from
		// the 3 that tick looks for, so tick does not transform again.
		entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), -1, 4, false, false));
		StandaloneGears.sync(entity);
		if (entity instanceof ElbaphLuffyEntity elbaph) elbaph.boostNativeHaki();
		entity.m_6210_();
	}

	public static void finish(ElbaphLuffyEntity entity) { finish((LuffyWanoCountryEntity) entity); }

	public static void finish(LuffyWanoCountryEntity entity) { StandaloneGears.finish(entity); }

	public static boolean tick(ElbaphLuffyEntity entity) { return tick((LuffyWanoCountryEntity) entity); }

	/** Server side, a gear effect at amplifier 3 is turned into Gear4. */
	public static boolean tick(LuffyWanoCountryEntity entity) {
		MobEffectInstance gear = entity.m_21124_(MinepieceModMobEffects.GEAR.get());
		// Runs on the server only, and returns false whether or not a transform ran.
		if (!entity.m_9236_().f_46443_ && gear != null && gear.m_19564_() == 3) transform(entity, 0);
		return false;
	}

	private ElbaphGear4() {}
}
