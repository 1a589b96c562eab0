/*
 * Wraps the Fujitora AI procedure's call to StartTechniqueEntityProcedure so that, against an
 * enemy target, a gravity technique is picked in rotation. The rotation counter and the ready time
 * are kept in the entity's persistent data, which the next call reads back.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornTargets;

import net.mcreator.minepiece.entity.FujitoraEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.AIFujitoraProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AIFujitoraProcedure.class, remap = false)
public abstract class FujitoraAbilities19527Mixin {

   @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/StartTechniqueEntityProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;DDD)V"), remap = false)
   private static void choice(LevelAccessor world, Entity sourceentity, double xModifier, double yModifier, double zModifier) {
      // Every condition must hold; otherwise the modifiers pass through unchanged. The
      // ThornTargets.enemy test keeps the override from firing on targets that are not enemies.
      if (sourceentity instanceof FujitoraEntity fujitora && !world.m_5776_() && fujitora.m_5448_() != null && ThornTargets.enemy(fujitora, fujitora.m_5448_())) {
         CompoundTag data = fujitora.getPersistentData();
         long now = fujitora.m_9236_().m_46467_();
         // Cooldown gate: after a pick, the next pick waits until now reaches the stored ready
         // value, which is 90 more than the m_46467_ value at the last pick.
         if (now >= data.m_128454_("GravityReady19527")) {
            // floorMod keeps the index in 0..5 even if the stored counter grows past 5 or is
            // negative. For example, a stored 7 gives choice 1, so y becomes 22 and z becomes 60,
            // and 2 is written back.
            int choice = Math.floorMod(data.m_128451_("GravityChoice19527"), 6);
            yModifier = (new int[]{21, 22, 23, 25, 27, 28})[choice];
            zModifier = (new double[]{50, 60, 80, 100, 130, 160})[choice];
            // The blade and sheath are equipped every time a gravity technique is picked.
            fujitora.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(MinepieceModItems.YAKUZA_KASEN_BLADE.get()));
            fujitora.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(MinepieceModItems.YAKUZA_KASEN_SHEATH.get()));
            xModifier = 0.0D;
            data.m_128405_("GravityChoice19527", choice + 1);
            data.m_128356_("GravityReady19527", now + 90L);
         }
      }

      // The original call always happens, with either the caller's modifiers or the overridden
      // ones.
      StartTechniqueEntityProcedure.execute(world, sourceentity, xModifier, yModifier, zModifier);
   }
}
