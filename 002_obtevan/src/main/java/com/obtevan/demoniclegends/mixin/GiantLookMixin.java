/*
 * Changes how a mob's LookControl aims at two kinds of target: a Loki LegendEntity that is not a
 * dragon, or any entity in form kind 8. For these, mobs whose m_20206_ is at most 8 aim at a
 * height clamped inside the target's box.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LookControl.class, remap = false)
public abstract class GiantLookMixin {

    @Shadow @Final protected Mob f_24937_;

    @Inject(method = "m_24960_(Lnet/minecraft/world/entity/Entity;FF)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void reachable(Entity target, float yaw, float pitch, CallbackInfo info) {
        FruitForms.State form = FruitForms.state(target);
        boolean playerGiant = target instanceof LegendEntity giant && giant.profile() == Profile.LOKI && !giant.dragon();
        boolean zoanGiant = form != null && form.kind() == 8;
        if (f_24937_.m_20206_() > 8f || (!playerGiant && !zoanGiant)) return;
        AABB box = target.m_20191_();
        // Clamps the mob's m_20188_ to between f_82289_ plus 0.25 and f_82292_ minus 0.25; with 64
        // and 100, a mob value of 65.6 stays 65.6, while 50 becomes 64.25.
        double y = Math.max(box.f_82289_ + 0.25, Math.min(box.f_82292_ - 0.25, f_24937_.m_20188_()));
        ((LookControl)(Object)this).m_24950_(target.m_20185_(), y, target.m_20189_(), yaw, pitch);
        info.cancel();
    }
}
