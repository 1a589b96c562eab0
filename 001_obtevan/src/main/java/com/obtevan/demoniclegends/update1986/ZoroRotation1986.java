/*
 * Prepares EggheadZoroEntity mobs with their three swords, and starts techniques through the
 * MinePiece procedure. equip fills the main hand with ENMA and the off hand with KITETSU_SANDAI
 * and forces WADO_ICHIMONJI into the head slot.
 */
package com.obtevan.demoniclegends.update1986;

import com.obtevan.demoniclegends.egghead19545.EggheadZoroEntity;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelAccessor;

public final class ZoroRotation1986 {
	public static boolean egghead(Entity entity) { return entity instanceof EggheadZoroEntity; }
	public static void equip(Entity entity) {
		// Returns early for other entities, when the level's f_46443_ is true, or when the entity
		// is not a Mob.
		if (!egghead(entity) || entity.m_9236_().f_46443_ || !(entity instanceof Mob mob)) return;
		// Hands are filled only when m_41619_ holds for the held stack, so items already held are
		// kept.
		if (mob.m_21205_().m_41619_()) mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack((ItemLike) MinepieceModItems.ENMA.get()));
		if (mob.m_21206_().m_41619_()) mob.m_8061_(EquipmentSlot.OFFHAND, new ItemStack((ItemLike) MinepieceModItems.KITETSU_SANDAI.get()));
		// Unlike the hands, the head slot is overwritten whenever it does not already hold
		// WADO_ICHIMONJI.
		if (!mob.m_6844_(EquipmentSlot.HEAD).m_150930_(MinepieceModItems.WADO_ICHIMONJI.get())) mob.m_8061_(EquipmentSlot.HEAD, new ItemStack((ItemLike) MinepieceModItems.WADO_ICHIMONJI.get()));
	}
	public static void start(LevelAccessor level, Entity entity, double x, double y, double z) {
		StartTechniqueEntityProcedure.execute(level, entity, x, y, z);
	}
	private ZoroRotation1986() {}
}
