/*
 * Changes the procedure that reports an eaten devil fruit so that a PuddingEntity is not counted
 * as a BoaHancockEntity there.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.era1970.PuddingEntity;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ReturnDevilFruitEatenProcedure.class, remap = false, priority = 12000)
public abstract class PuddingFruitMixin {
    /**
     * Replaces every Class.isInstance call inside execute, and require = 1 makes Mixin report an
     * error if none is found; only the PuddingEntity against BoaHancockEntity pairing is answered
     * false, and every other check returns the real result.
     */
    @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Ljava/lang/Class;isInstance(Ljava/lang/Object;)Z"), require = 1)
    private static boolean fruitlessBase(Class<?> owner, Object object) {
        if (object instanceof PuddingEntity && owner == BoaHancockEntity.class) return false;
        return owner.isInstance(object);
    }
}
