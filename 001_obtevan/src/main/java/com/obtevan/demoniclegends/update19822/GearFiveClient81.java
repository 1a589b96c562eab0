/*
 * Hides the two arm bones of an eligible LuffyWanoCountryEntity for the length of one GeckoLib
 * render pass, and puts them back when it ends. The pre handler first switches the entity's
 * animation procedure to its synced animation when clip returns non-null or the GIANT_MOVE
 * attribute reads exactly 2.0. If armsHidden holds, it records each arm bone's current hidden flag
 * in HIDDEN and then hides the bone. The post handler removes those records and restores the
 * flags, so the two handlers must run as a pair around each render.
 */
package com.obtevan.demoniclegends.update19822;

import com.obtevan.demoniclegends.combat19538.client.Gear5Client19538;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.event.GeoRenderEvent;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class GearFiveClient81 {
	/**
	 * Maps each arm bone to the hidden flag it had before pre forced it to true. Weak keys let
	 * bones of discarded models drop out without an explicit cleanup.
	 */
	private static final Map<GeoBone, Boolean> HIDDEN = new WeakHashMap<>();

	@SubscribeEvent
	public static void pre(GeoRenderEvent.Entity.Pre event) {
		if (!(event.getEntity() instanceof LuffyWanoCountryEntity eye) || !GearFive81.eligible(eye))
			return;
		AttributeInstance size = eye.m_21051_(JoyboyRegistry.GIANT_MOVE.get());
		// && binds tighter than ||, so the null check on size guards the value read, and a missing
		// attribute alone never sets server.
		boolean server = Gear5Client19538.clip(eye) != null || size != null && size.m_22115_() == 2.0D;
		if (server)
			eye.setAnimationProcedure(eye.getSyncedAnimation());
		// This check is separate from the animation switch above. When arms are not hidden nothing
		// is recorded, so post finds no entry and leaves the bones alone.
		if (!Gear5Client19538.armsHidden(eye))
			return;
		for (String name : List.of("right_arm", "left_arm")) {
			var bone = event.getRenderer().getGeoModel().getBone(name).orElse(null);
			if (bone == null)
				continue;
			// The flag is saved before setHidden(true), so the stored value is the bone's own
			// state rather than the forced one.
			HIDDEN.put(bone, bone.isHidden());
			bone.setHidden(true);
		}
	}

	@SubscribeEvent
	public static void post(GeoRenderEvent.Entity.Post event) {
		if (!(event.getEntity() instanceof LuffyWanoCountryEntity eye) || !GearFive81.eligible(eye))
			return;
		for (String name : List.of("right_arm", "left_arm")) {
			var bone = event.getRenderer().getGeoModel().getBone(name).orElse(null);
			if (bone == null)
				continue;
			// Using remove rather than get empties the map after every render. A null result means
			// pre recorded nothing for this bone, for example because armsHidden was false, so the
			// bone is left untouched.
			Boolean old = HIDDEN.remove(bone);
			if (old != null)
				bone.setHidden(old);
		}
	}

	private GearFiveClient81() {
	}
}
