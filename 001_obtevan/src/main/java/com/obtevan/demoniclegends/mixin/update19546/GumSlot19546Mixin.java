/*
 * Takes over slot 23 of the Gomu Gomu skill dispatcher. Gear-five living entities run the Kraken
 * gatling, which is started when not yet running and ticked on each call; every other entity gets
 * the base gatling procedure directly.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.kraken.KrakenGatling;

import net.mcreator.minepiece.procedures.GomuGomuGatlingProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SkillGomuGomuProcedure", remap = false, priority = 2400)
public abstract class GumSlot19546Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void dispatch(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // The stored skill value is truncated to an int, then reduced mod 50; 23.0, 73.0 and 123.9
        // all hit slot 23, but -27.0 gives -27 and is ignored.
        if (entity == null || ((int) entity.getPersistentData().m_128459_("skill") % 50) != 23) return;
        if (entity instanceof LivingEntity living && StandaloneGears.five(living)) {
            // begin is skipped once running reports true, so only the first call of a run starts
            // it, while tick runs on every call.
            if (!KrakenGatling.running(living)) KrakenGatling.begin(living);
            KrakenGatling.tick(living);
        } else GomuGomuGatlingProcedure.execute(world, entity);
        // In both branches the base dispatcher is skipped for slot 23.
        ci.cancel();
    }
}
