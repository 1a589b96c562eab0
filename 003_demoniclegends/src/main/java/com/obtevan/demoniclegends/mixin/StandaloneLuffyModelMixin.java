/*
 * Swaps the Wano Luffy model's geometry, texture and animation resources for this mod's gear
 * assets, and adds a giant slam pose each frame. The three resource hooks make the same choice. A
 * non-zero Gear 4 form picks its bounceman or snakeman assets; otherwise an active Gear 5 picks
 * the Gear 5 set; with neither, the original resource stands. The geometry hook also records each
 * entity's form, so that a form change clears its GeckoLib animation state.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.client.GiantSlamPose;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mixin(targets = "net.mcreator.minepiece.entity.model.LuffyWanoCountryModel", remap = false)
public abstract class StandaloneLuffyModelMixin {

	/**
	 * Kept per model instance. Weak keys let an entity's entry drop once nothing else references
	 * that entity.
	 */
	@Unique
	private final Map<LuffyWanoCountryEntity, Integer> legends$newEraForms = new WeakHashMap<>();

	/**
	 * An exact class check, so subclasses never get the Gear 5 assets from this model.
	 */
	private static boolean legends$nativeFive(LuffyWanoCountryEntity entity) {
		return entity.getClass() == LuffyWanoCountryEntity.class && StandaloneGears.five(entity);
	}

	/**
	 * The Gear 4 form code: 0 means none, 1 picks the bounceman assets and any other value picks
	 * snakeman.
	 */
	private static int legends$nativeFour(LuffyWanoCountryEntity entity) {
		return 0;
	}

	private void geo(LuffyWanoCountryEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
		// Runs before the resource choice, so a changed form is caught on the same lookup; the
		// texture and animation hooks do not track forms.
		legends$resetForms(entity);
		int gear4 = legends$nativeFour(entity);
		if (gear4 != 0)
			info.setReturnValue(new ResourceLocation("demoniclegends", "geo/elbaph_luffy_gear4_"
					+ (gear4 == 1 ? "bounceman" : "snakeman") + ".geo.json"));
		else if (legends$nativeFive(entity))
			info.setReturnValue(new ResourceLocation("demoniclegends", "geo/gear5/luffy_gear5.geo.json"));
	}

	private void texture(LuffyWanoCountryEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
		int gear4 = legends$nativeFour(entity);
		if (gear4 != 0)
			info.setReturnValue(new ResourceLocation("demoniclegends", "textures/entity/gear4/gear4_"
					+ (gear4 == 1 ? "bounceman" : "snakeman") + ".png"));
		else if (legends$nativeFive(entity))
			info.setReturnValue(new ResourceLocation("demoniclegends", "textures/entity/gear5/luffy_gear5.png"));
	}

	private void animation(LuffyWanoCountryEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
		if (legends$nativeFour(entity) != 0)
			info.setReturnValue(new ResourceLocation("demoniclegends", "animations/elbaph_luffy_gear4.animation.json"));
		else if (legends$nativeFive(entity))
			info.setReturnValue(new ResourceLocation("demoniclegends", "animations/gear5/luffy_gear5.animation.json"));
	}

	/** When the entity's form changes, its cached animation state is reset and its size refreshed. */
	@Unique
	private void legends$resetForms(LuffyWanoCountryEntity entity) {
		if (entity.getClass() != LuffyWanoCountryEntity.class)
			return;
		final int form = legends$nativeFive(entity) ? 5 : legends$nativeFour(entity);
		final Integer previous = legends$newEraForms.put(entity, form);
		// An entity first seen in form 0 needs no reset; after that, a reset happens only on a
		// change. For example, an entity seen at 0 that then turns Gear 5 has previous 0 and form
		// 5, so it resets; on the next frame 5 equals 5 and the method returns.
		if (previous == null ? form == 0 : previous == form)
			return;
		final AnimatableInstanceCache cache = entity.getAnimatableInstanceCache();
		if (cache != null) {
			final AnimatableManager<LuffyWanoCountryEntity> manager = cache.<LuffyWanoCountryEntity>getManagerForId(entity.m_19879_());
			// Clearing the snapshots and forcing each controller to restart stops state built for
			// the old form from being carried into the new model.
			manager.clearSnapshotCache();
			for (AnimationController<?> controller : manager.getAnimationControllers().values())
				controller.forceAnimationReset();
		}
		entity.m_6210_();
	}

	/** Hands the model and the entity to the giant slam pose for this frame. */
	public void setCustomAnimations(GeoAnimatable animatable, long instanceId, AnimationState<?> state) {
		// At runtime the mixin instance is the target model, so casting this through Object yields
		// the GeoModel.
		if (animatable instanceof LuffyWanoCountryEntity luffy)
			GiantSlamPose.pose((GeoModel<?>) (Object) this, luffy, state.getPartialTick());
	}

}
