/*
 * Replaces the native gear-change procedure with this mod's ChangeGear2Procedure. Gear-4 fruit
 * players, null entities and client-side calls fall through to the native code. Each other call
 * runs ChangeGear2Procedure; a Wano Luffy entity that is not Joyboy also gets an ElbaphGear4 tick
 * and a StandaloneGears sync. The native procedure is then cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.ElbaphGear4;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.procedures.ChangeGear2Procedure;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.ChangeGearProcedure", remap = false)
public abstract class StandaloneGearChangeMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void change(Entity entity, CallbackInfo info) {
        // Players handled by the gear-4 controller keep the native gear change.
        if (entity instanceof Player player && Gear4Controller19529.fruit(player)) return;
        // f_46443_ is the level's client-side flag, so only server-side calls are replaced. A null
        // entity also leaves the native procedure to run.
        if (entity == null || entity.m_9236_().f_46443_) return;
        ChangeGear2Procedure.execute(entity.m_9236_(), entity);
        // Only Luffy NPCs that are not Joyboy need the Elbaph tick and the standalone gear sync
        // after the change.
        if (entity instanceof LuffyWanoCountryEntity luffy && !(entity instanceof JoyboyEntity)) {
            ElbaphGear4.tick(luffy);
            StandaloneGears.sync(luffy);
        }
        // Every entity that reaches this point has already been changed by ChangeGear2Procedure,
        // so the native change must not also run.
        info.cancel();
    }
}
