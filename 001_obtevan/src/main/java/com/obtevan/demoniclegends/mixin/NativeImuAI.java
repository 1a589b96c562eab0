package com.obtevan.demoniclegends.mixin;

import com.obtevan.neronaimu.ImuEntity;

import net.mcreator.minepiece.procedures.AIImuProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * For this mod's Imu entities the native Imu AI call is replaced by a fixed
 * status setup; any other entity still runs the original procedure.
 */
@Mixin(targets = "net.mcreator.minepiece.entity.ImuEntity", remap = false)
public abstract class NativeImuAI {
    /**
     * Replaces only the AIImuProcedure.execute call inside m_6075_, so the rest of that method
     * still runs.
     */
    @Redirect(method = "m_6075_",
            at = @At(value = "INVOKE",
            target = "Lnet/mcreator/minepiece/procedures/AIImuProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V"),
            remap = false)
    private void oneController(LevelAccessor world, Entity entity) {
        // This ImuEntity is com.obtevan.neronaimu.ImuEntity, not the target class of the same simple
        // name.
        if (entity instanceof ImuEntity) {
            // These entities get this fixed status call instead of the native AI.
            SetStatusProcedure.execute(entity, 49D, 3D, 9D, 9D);
        } else {
            // Forwards the same arguments, so other entities keep the original behaviour.
            AIImuProcedure.execute(world, entity);
        }
    }
}
