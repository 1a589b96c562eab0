package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes the transform key through possession and the fruit transform first, cancelling
 *  the original procedure when one of them handles it. */
@Mixin(targets = "net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure", remap = false, priority = 2300)
public abstract class FruitFormMixin {
	private static void transform(LevelAccessor level, Entity entity, CallbackInfo ci) {
		if (entity == null) return;
		// Input number 2 is the transform key for possession input.
		if (Possession.npcInput(entity, 2)) {
			ci.cancel();
			return;
		}
		FruitForms.State state = FruitForms.state(entity);
		// Client side: a possessed form other than a player ignores the key.
		if (entity.m_9236_().f_46443_ && state != null
				&& state.kind() == 10
				&& !state.render().m_128461_("PossessedType").equals("minecraft:player")) {
			ci.cancel();
		} else if (FruitAbility.kind(entity) > 0) {
			FruitAbility.transform(entity);
			ci.cancel();
		}
	}
}
