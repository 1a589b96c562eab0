/*
 * On every setAnimation call, reads the casting marker ThornNpcCasting from the persistent data of
 * Sommers and lets through only the matching clip.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornCombat;

import net.mcreator.minepiece.entity.GunkoEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Blocks any animation other than the clip of the thorn cast Sommers is running. */
@Mixin(value=GunkoEntity.class, remap=false)
public abstract class ThornAnimationMixin {
    @Inject(method = "setAnimation(Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true)
    private void newera$preserve(String animation, CallbackInfo ci){
        GunkoEntity sommers=(GunkoEntity)(Object)this;
        int active=sommers.getPersistentData().m_128451_(
            "ThornNpcCasting");
        // A marker of zero or below means no cast is running, and entities other than Sommers are
        // never filtered.
        if(!ThornCombat.sommers(sommers) || active<=0) return;
        // The marker counts from one: a value of 3 selects clip(2). Any other request, null
        // included, fails equals and is cancelled.
        if(!ThornCombat.clip(active-1).equals(animation)) ci.cancel();
    }
}
