/*
 * Replaces the call to BlockDestroyAllDirectionProcedure.execute inside the execute method of four
 * move procedures with TremorTerrain.fracture. As a result, those moves break terrain through the
 * tremor code instead of the all-direction block destruction.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TremorTerrain;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/*
Routes the block destruction call of these moves to the tremor terrain fracture.
 */
@Mixin(targets = {
        "net.mcreator.minepiece.procedures.GekishinProcedure",
        "net.mcreator.minepiece.procedures.KabutowariProcedure",
        "net.mcreator.minepiece.procedures.TenchiMeidoProcedure",
        "net.mcreator.minepiece.procedures.KaishinProcedure"
}, remap = false)
public abstract class TremorDestructionMixin {

    // The target is matched by its full descriptor: a level, three doubles for x, y and z, then
    // the source entity. The handler keeps that parameter order and is static, matching the static
    // execute it sits in.
    @Redirect(method = "execute", remap = false, at = @At(value = "INVOKE",
            target = "Lnet/mcreator/minepiece/procedures/BlockDestroyAllDirectionProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"))
    private static void tremorBlocks(LevelAccessor level, double x, double y, double z, Entity source) {
        // Coordinates and source pass through unchanged, and the original destruction call is not
        // made.
        TremorTerrain.fracture(level, x, y, z, source);
    }
}
