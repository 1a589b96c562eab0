/*
 * Tries to start gear technique 25 for a gomu-fruit mob, only when no skill is running,
 * LogicStartProcedure allows it and the gear amplifier is below 4, with a missing gear effect
 * counting as 0. On success it resets the counters, stores 25 in the skill entry and gives the
 * minepiece:skill effect by command; otherwise skill_num stays 0 and the call changes nothing.
 */
package com.obtevan.demoniclegends.gear5.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class ChangeGear2Procedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		ItemStack p_devil_fruit = ItemStack.f_41583_;
		double skill_num = 0;
		// A running skill blocks the change, so a mob already in skill 25 is not restarted.
		if (entity.getPersistentData().m_128459_("skill") == 0) {
			p_devil_fruit = ReturnCharactorDevilFrutiProcedure.execute(entity).m_41777_();
			if (ForgeRegistries.ITEMS.getKey(p_devil_fruit.m_41720_()).toString().equals("minepiece:item_devil_fruit_gomu_gomu") && LogicStartProcedure.execute(entity)) {
				if ((entity instanceof LivingEntity _datEntInt210h && _datEntInt210h.m_21023_(MinepieceModMobEffects.GEAR.get())
						? _datEntInt210h.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
						: 0) < 4) {
					skill_num = 25;
				}
			}
		}
		if (!(skill_num == 0)) {
			ResetCounterProcedure.execute(entity);
			entity.getPersistentData().m_128347_("skill", skill_num);
			{
				Entity _ent = entity;
				// The command runs only on the server side with a server present.
				if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
					_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(), _ent.m_5446_(),
							_ent.m_9236_().m_7654_(), _ent), "effect give @s minepiece:skill infinite 0 true");
				}
			}
		}
	}
}
