/*
 * Steps an entity up through the Gear forms when the skill runs: the first call of a use reads the
 * GEAR effect amplifier and switches to the next form. Every call also reapplies a short effect,
 * runs HaoshokuHakiProcedure while at the top form, and clears skill once the counter passes 40.
 * The persistent counter cnt1 is the shared clock: each call raises it by one, the form switch
 * runs only when it equals 1, and skill is reset to 0 once it exceeds 40. The persistent value
 * cnt2 can force the top form or block the second step.
 */
package com.obtevan.demoniclegends.gear5.procedures;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.HaoshokuHakiProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class SkillChangeGear2Procedure {
	/**
	 * For the form switch to fire, cnt1 must be 0 when a use starts, because the switch only runs
	 * when the raised counter equals 1.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// These two only carry values across the haki call further down.
		double old_skill = 0;
		double old_cnt1 = 0;
		// The counter is raised before any check, so the first call of a use sees 1 here and later
		// calls see 2, 3 and so on.
		entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1));
		// This effect is reapplied on every call with a 5-tick duration at amplifier 9, so it
		// lasts only while the skill keeps being called.
		if (entity instanceof LivingEntity _entity) {
			if (!_entity.m_9236_().m_5776_())
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false));
		}
		if (entity.getPersistentData().m_128459_("cnt1") == 1) {
			// Gear 2 to Gear 3 moves amplifier 1 to 2. The chat line always shows a level one
			// above the amplifier. Any nonzero cnt2 skips this step.
			if ((entity instanceof LivingEntity _livEnt1 && _livEnt1.m_21023_(MinepieceModMobEffects.GEAR.get())
					? _livEnt1.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
					: 0) == 1 && entity.getPersistentData().m_128459_("cnt2") == 0) {
				// Jumping cnt1 to 20 shortens this use. The counter then passes 40 after 21 more
				// calls (21 up to 41) instead of the usual 40.
				entity.getPersistentData().m_128347_("cnt1", 20.0);
				if (entity instanceof LivingEntity _entity) {
					if (!_entity.m_9236_().m_5776_())
						_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 2, false, false));
				}
				if (entity instanceof LivingEntity _entity)
					_entity.m_21011_(InteractionHand.MAIN_HAND, true);
				if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
					_player.m_5661_(Component.m_237113_(("\u00A7l" + Component.m_237115_("effect.minepiece.gear").getString() + " 3")), false);
			} else if ((entity instanceof LivingEntity _livEnt9 && _livEnt9.m_21023_(MinepieceModMobEffects.GEAR.get())
					? _livEnt9.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
					: 0) == 2 && ((entity instanceof Player _plr14 ? _plr14.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables()).PlayerBounty : 0) >= 3000000
							|| new Object() {
								// This creative check works on either side. A server player
								// reports its own game mode, a client-side player is looked up by
								// id in the client's player info, and any other entity counts as
								// not creative.
								public boolean checkGamemode(Entity entity) {
									if (entity instanceof ServerPlayer _serverPlayer)
										return _serverPlayer.f_8941_.m_9290_() == GameType.CREATIVE;
									else if (entity.m_9236_().m_5776_() && entity instanceof Player _player)
										return Minecraft.m_91087_().m_91403_().m_104949_(_player.m_36316_().getId()) != null && Minecraft.m_91087_().m_91403_().m_104949_(_player.m_36316_().getId()).m_105325_() == GameType.CREATIVE;
									return false;
								}
							}.checkGamemode(entity)) || entity.getPersistentData().m_128459_("cnt2") == 1) {
				// This branch is reached from Gear 3 when the bounty is at least 3,000,000 or the
				// entity is in creative. It is also reached whenever cnt2 is 1, whatever the
				// current gear, because that test sits outside the gear comparison. FORM is set to
				// 5.0 only if the entity has that attribute.
				if (entity instanceof LivingEntity _entity && _entity.m_21204_()
						.m_22171_(JoyboyRegistry.FORM.get())) {
					_entity.m_21051_(JoyboyRegistry.FORM.get()).m_22100_(5.0);
				}
				if (entity instanceof LivingEntity _entity) {
					if (!_entity.m_9236_().m_5776_())
						_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 4, false, false));
				}
				((LivingEntity) entity).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:animation_1"))).m_22100_(-26);
				((LivingEntity) entity).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:animation_2"))).m_22100_(2);
				// This call comes after both animation attributes are written, so -26 and 2 are
				// already in place when it runs.
				PlayAnimationProcedure.execute(world, entity);
				if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
					_player.m_5661_(Component.m_237113_(("\u00A7l" + Component.m_237115_("effect.minepiece.gear").getString() + " 5")), false);
				// Non-player entities drop to 80% of their max health on reaching Gear 5. For
				// example, a max of 200 leaves 160.
				if (!ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString().equals("minecraft:player")) {
					if (entity instanceof LivingEntity _entity)
						_entity.m_21153_((float) ((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1) * 0.8));
				}
			} else if (!((entity instanceof LivingEntity _livEnt16 && _livEnt16.m_21023_(MinepieceModMobEffects.GEAR.get())))) {
				((LivingEntity) entity).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:animation_1"))).m_22100_(-26);
				((LivingEntity) entity).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:animation_2"))).m_22100_(2);
				// Gear 2 is applied only when no GEAR effect is present. An entity in Gear 3 that
				// meets none of the Gear 5 conditions, or one already in Gear 5 with cnt2 not 1,
				// matches no branch and only keeps the counter running.
				PlayAnimationProcedure.execute(world, entity);
				// The sound plays at mid-body height. The server broadcasts it; otherwise it is
				// played locally without distance delay.
				if (world instanceof Level _level) {
					if (!_level.m_5776_()) {
						_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_()),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.fire.extinguish")), SoundSource.NEUTRAL, 1, 1);
					} else {
						_level.m_7785_(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.fire.extinguish")), SoundSource.NEUTRAL, 1, 1, false);
					}
				}
				// ReturnEntitySizeProcedure scales two bursts: 8 per unit spread over the body,
				// and 16 per unit spread flat at the feet with no vertical spread. For example, a
				// size of 1.5 gives 12 and 24 particles after truncation.
				if (world instanceof ServerLevel _level)
					CosmeticParticles.send(_level, ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
							(int) (8 * ReturnEntitySizeProcedure.execute(entity)), entity.m_20205_() * 0.5, entity.m_20206_() * 0.5, entity.m_20205_() * 0.5, 0.1);
				if (world instanceof ServerLevel _level)
					CosmeticParticles.send(_level, ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
							(int) (16 * ReturnEntitySizeProcedure.execute(entity)), entity.m_20205_() * 1, entity.m_20206_() * 0, entity.m_20205_() * 1, 0.1);
				if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
					_player.m_5661_(Component.m_237113_(("\u00A7l" + Component.m_237115_("effect.minepiece.gear").getString() + " 2")), false);
				// FORM is lowered to 2.0 to match Gear 2, again only if the attribute exists.
				if (entity instanceof LivingEntity _entity && _entity.m_21204_()
						.m_22171_(JoyboyRegistry.FORM.get())) {
					_entity.m_21051_(JoyboyRegistry.FORM.get()).m_22100_(2.0);
				}
				if (entity instanceof LivingEntity _entity) {
					if (!_entity.m_9236_().m_5776_())
						_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 1, false, false));
				}
				if (false) {
					Entity _ent = entity;
					if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null)
						_ent.m_20194_().m_129892_().m_230957_(
								new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel _sl ? _sl : null, 4,
										_ent.m_7755_().getString(), _ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent),
								"data merge entity @s {Texture:luffy2_gear2}");
				}
			}
		}
		// This runs on every call while at amplifier 4, not only on the first one.
		if ((entity instanceof LivingEntity _livEnt74 && _livEnt74.m_21023_(MinepieceModMobEffects.GEAR.get())
				? _livEnt74.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
				: 0) == 4) {
			// skill and cnt1 are saved and restored around the call, so this skill's id and timer
			// keep their values whatever the haki procedure writes to those keys.
			old_skill = entity.getPersistentData().m_128459_("skill");
			old_cnt1 = entity.getPersistentData().m_128459_("cnt1");
			HaoshokuHakiProcedure.execute(world, entity);
			entity.getPersistentData().m_128347_("skill", old_skill);
			entity.getPersistentData().m_128347_("cnt1", old_cnt1);
		}
		// From a start of 1, the 41st call is the first to pass 40 and ends the skill.
		if (entity.getPersistentData().m_128459_("cnt1") > 40) {
			entity.getPersistentData().m_128347_("skill", 0);
		}
	}
}
