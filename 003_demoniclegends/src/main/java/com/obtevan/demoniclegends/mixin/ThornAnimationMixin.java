package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornCombat;

import net.mcreator.minepiece.entity.GunkoEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injected into GunkoEntity's clip trigger.
 */
@Mixin(value = GunkoEntity.class, remap = false)
public abstract class ThornAnimationMixin {

	/** While a cast is running, refuse to replace the clip that started it with a different one. */
	private void preserve(String name, CallbackInfo info) {
		// The cast through Object lets the mixin refer to the target instance.
		GunkoEntity npc = (GunkoEntity) (Object) this;
		// The stored value is the clip index plus one, so 0 means no cast is running.
		int casting = npc.getPersistentData().m_128451_("ThornNpcCasting");
		// The same clip is still allowed through, so a cast can restart its own clip.
		if (ThornCombat.sommers(npc) && casting > 0 && !ThornCombat.clip(casting - 1).equals(name))
			info.cancel();
	}

}
