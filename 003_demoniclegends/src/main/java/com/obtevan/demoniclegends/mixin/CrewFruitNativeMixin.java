package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets fruit-fed crew decide their own casts and skips the host AI while
 * one of those casts is running.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.AIActiveProcedure", remap = false)
public abstract class CrewFruitNativeMixin {
    private static void ownCast(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // decision() runs first and on every call, so a cast it starts now already cancels the
        // host AI on this same call.
        CrewFruitCombat.decision(entity);
        if (CrewFruitCombat.fed(entity) && entity.getPersistentData()
                .m_128471_("CrewFruitCasting190")) {
            ci.cancel();
        }
    }
}
