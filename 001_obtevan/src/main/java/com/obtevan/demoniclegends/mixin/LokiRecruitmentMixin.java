/*
 * Lets LokiRecruitment claim right-clicks routed through WhenEntityRightClickProcedure.execute
 * before the procedure runs. When it claims one, both the platform event and the procedure are
 * stopped.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiRecruitment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityRightClickProcedure", remap = false, priority = 2100)
public abstract class LokiRecruitmentMixin {
    @Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void recruit(Event event, LevelAccessor level, double x, double y, double z, Entity source, Entity target, CallbackInfo info) {
        // When level.m_5776_() is true, handle is never called and the procedure runs as usual; a
        // false result from handle also lets it run.
        if (level.m_5776_() || !LokiRecruitment.handle(source, target)) return;
        // Both checks come first because a Forge Event throws on setCanceled when it is not
        // cancelable, and a null event is tolerated here.
        if (event != null && event.isCancelable()) event.setCanceled(true);
        info.cancel();
    }
}
