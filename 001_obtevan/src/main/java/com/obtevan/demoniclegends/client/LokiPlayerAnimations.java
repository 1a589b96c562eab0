/*
 * Keeps, per player UUID, the MinePiece clip that a FruitForms kind 8 player is playing and copies
 * it onto that player's LegendEntity visual. prepare mirrors the GUARD effect, turns each new arm
 * swing into an alternating left or right punch or sword clip through animate, and writes MP_CLIP
 * and MP_START while the clip lasts. clear drops the player's entries from all three maps.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicSwordProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public final class LokiPlayerAnimations {
	private record Clip(String name, long start) {}
	private static final Map<UUID, Clip> CLIPS = new HashMap<>();
	private static final Map<UUID, Integer> SWINGS = new HashMap<>();
	private static final Map<UUID, Integer> SEQUENCE = new HashMap<>();

	public static void animate(Player player, String name, boolean attack) {
		var state = FruitForms.state(player);
		if (state == null || state.kind() != 8 || name.equals("sprint2")) return;
		if (player.m_21205_().m_41619_() && name.startsWith("sword_to_"))
			name = name.replace("sword_to_", "punch_");
		if (name.startsWith("punch_") && !name.equals("punch_left") && !name.equals("punch_right")
				&& !name.equals("punch_overhead")) name = name.contains("left") ? "punch_left" : "punch_right";
		long now = player.m_9236_().m_46467_();
		Clip current = CLIPS.get(player.m_20148_());
		// Restarting the same clip within 1 tick is ignored. A different clip replaces the current
		// one only for an attack, or once the current clip's duration in ticks, rounded up, has
		// passed (0.42 s gives 9 ticks).
		if (current != null && current.name.equals(name) && now - current.start <= 1) return;
		if (attack || current == null || now - current.start >= Math.ceil(MinePieceBridge.duration(current.name) * 20))
			CLIPS.put(player.m_20148_(), new Clip(name, now));
	}

	public static void prepare(Player player, LegendEntity visual) {
		MobEffect effect = MinepieceModMobEffects.GUARD.get();
		var guard = player.m_21124_(effect);
		if (guard != null || player.m_6144_() || player.m_21254_()) visual.m_7292_(new MobEffectInstance(effect, 4,
				guard == null ? 0 : guard.m_19564_(), false, false));
		else visual.m_21195_(effect);
		UUID id = player.m_20148_();
		long now = player.m_9236_().m_46467_();
		int swing = player.f_20911_ ? player.f_20913_ : -1;
		Integer previous = SWINGS.put(id, swing);
		var clip = CLIPS.get(id);
		// A swing counts as new when swing time is set and was unset or larger before, and more
		// than 2 ticks after the last clip start. The parity of SEQUENCE picks the side, so the
		// first swing is right.
		if (swing >= 0 && (previous == null || previous < 0 || swing < previous)
				&& (clip == null || now - clip.start > 2)) {
			String side = (SEQUENCE.merge(id, 1, Integer::sum) & 1) == 0 ? "left" : "right";
			animate(player, LogicSwordProcedure.execute(player) ? "sword_to_" + side : "punch_" + side, true);
			clip = CLIPS.get(id);
		}
		if (visual.action() != 0) {
			CLIPS.remove(id);
			return;
		}
		if (clip != null && now - clip.start < Math.ceil(MinePieceBridge.duration(clip.name) * 20)) {
			FormSnapshot.set(visual, "MP_CLIP", clip.name);
			FormSnapshot.set(visual, "MP_START", (int) clip.start);
		} else if (clip != null) {
			// MP_CLIP is cleared only if the visual still shows this clip, so a different clip on
			// the visual is left in place.
			if (visual.combatClip().equals(clip.name)) FormSnapshot.set(visual, "MP_CLIP", "");
			CLIPS.remove(id);
		}
	}

	public static void clear(UUID id) {
		CLIPS.remove(id);
		SWINGS.remove(id);
		SEQUENCE.remove(id);
	}
}
