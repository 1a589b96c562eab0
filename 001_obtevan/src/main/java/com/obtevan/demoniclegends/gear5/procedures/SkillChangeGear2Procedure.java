/*
 * Runs one step of a gear-change skill on an entity, counting its calls in the "cnt1"
 * persistent-data value. On the first call it reads the current GEAR effect amplifier and picks
 * one of three transitions. Amplifier 1 moves to amplifier 2, shown as "Gear 3". Amplifier 2 with
 * enough bounty or creative mode, or any case with "cnt2" equal to 1, moves to amplifier 4, shown
 * as "Gear 5". An entity with no GEAR effect gets amplifier 1, shown as "Gear 2". On every later
 * call, amplifier 4 runs Haoshoku Haki, and the skill ends once "cnt1" passes 40 and "skill" is
 * reset to 0.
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class SkillChangeGear2Procedure {

	/**
	 * Each call advances the counter by one. Only the call that sees the counter equal to 1
	 * changes the gear, so a skill reset that leaves "cnt1" at 0 is needed for the transition to
	 * run again.
	 */
	public static void execute(LevelAccessor world, Entity entity) {

		if (entity == null)
			return;

		double old_skill = 0;
		double old_cnt1 = 0;
		// Reads and rewrites "cnt1" as a double. The first call of a fresh skill makes it 1, and
		// later calls count upward from whatever value the first call left.
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		// The effect lasts only 5 ticks and is added again on every call, so it holds only while
		// this procedure keeps being called. It is added on the server side only.
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false));
		// Every gear transition below happens on this first call only; later calls skip straight
		// to the Haki and end checks.
		if (entity.getPersistentData().m_128459_("cnt1") == 1) {
			// A missing GEAR effect counts as amplifier 0. The displayed gear number is the
			// amplifier plus one, so amplifier 1 is "Gear 2" and the amplifier 2 set here is "Gear
			// 3".
			if ((entity instanceof LivingEntity _livEnt
					&& _livEnt.m_21023_((MinepieceModMobEffects.GEAR.get())) ? _livEnt.m_21124_((MinepieceModMobEffects.GEAR.get())).m_19564_() : 0) == 1 && entity.getPersistentData().m_128459_("cnt2") == 0) {
				// Jumping the counter to 20 shortens this path. From here call k holds 19 + k, so
				// the end check first fires on call 22 rather than on call 41 as on the other
				// paths.
				entity.getPersistentData().m_128347_("cnt1", 20);
				if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
					_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 2, false, false));
				if (entity instanceof LivingEntity _entity)
					_entity.m_21011_(InteractionHand.MAIN_HAND, true);
				if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
					_player.m_5661_(Component.m_237113_(("\u00A7l" + Component.m_237115_("effect.minepiece.gear").getString() + " 3")), false);
			} else if ((entity instanceof LivingEntity _livEnt
					&& _livEnt.m_21023_((MinepieceModMobEffects.GEAR.get())) ? _livEnt.m_21124_((MinepieceModMobEffects.GEAR.get())).m_19564_() : 0) == 2 && (entity instanceof Player
							&& (entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables())).PlayerBounty >= 3e6
							|| new Object() {
								// Reports creative mode from the server's game mode for a server
								// player, or from the client connection's player list on the
								// client side. Any other entity gives false.
								public boolean checkGamemode(Entity ent) {
									if (ent instanceof ServerPlayer _serverPlayer)
										return _serverPlayer.f_8941_.m_9290_() == GameType.CREATIVE;
									else if (ent.m_9236_().m_5776_() && ent instanceof Player _player)
										return Minecraft.m_91087_().m_91403_().m_104949_(_player.m_36316_().getId()) != null
												&& Minecraft.m_91087_().m_91403_().m_104949_(_player.m_36316_().getId()).m_105325_() == GameType.CREATIVE;
									return false;
								}
							}.checkGamemode(entity)) || entity.getPersistentData().m_128459_("cnt2") == 1) {
				// The condition above groups as (amplifier 2 and (bounty at least 3e6 or
				// creative)) or cnt2 == 1. So a "cnt2" of 1 alone reaches this branch, for example
				// with amplifier 1, because the first branch needs "cnt2" equal to 0.
				if (entity instanceof LivingEntity _livEnt1 && _livEnt1.m_21204_().m_22171_(JoyboyRegistry.FORM.get())) {
					AttributeInstance _livEntAttr = ((LivingEntity) entity).m_21051_(JoyboyRegistry.FORM.get());
					_livEntAttr.m_22100_(5);
				}
				if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
					_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 4, false, false));
				{
					// The two animation attributes are set before the animation procedure call
					// below, which runs right after them.
					AttributeInstance _attribute = ((LivingEntity) entity).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:animation_1")));
					_attribute.m_22100_(-26);
				}
				{
					AttributeInstance _attribute = ((LivingEntity) entity).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:animation_2")));
					_attribute.m_22100_(2);
				}
				PlayAnimationProcedure.execute(world, entity);
				if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
					_player.m_5661_(Component.m_237113_(("\u00A7l" + Component.m_237115_("effect.minepiece.gear").getString() + " 5")), false);
				// Only entities whose type key is not "minecraft:player" are touched, and their
				// health is set to 80% of max health. For example, 200 max health becomes 160.
				if (!ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString().equals("minecraft:player") && entity instanceof LivingEntity _entity)
					_entity.m_21153_((float) ((entity instanceof LivingEntity _livEnt1 ? _livEnt1.m_21233_() : -1) * 0.8));
			} else if (!((entity instanceof LivingEntity _livEnt && _livEnt.m_21023_((MinepieceModMobEffects.GEAR.get()))))) {
				{
					// Reached only when there is no GEAR effect at all. An entity at amplifier 3,
					// or at amplifier 2 without the bounty, creative mode or "cnt2", gets no
					// transition on this call.
					AttributeInstance _attribute = ((LivingEntity) entity).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:animation_1")));
					_attribute.m_22100_(-26);
				}
				{
					AttributeInstance _attribute = ((LivingEntity) entity).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:animation_2")));
					_attribute.m_22100_(2);
				}
				PlayAnimationProcedure.execute(world, entity);
				// The server plays the sound for nearby players. The client plays it locally at
				// the same mid-height point.
				if (world instanceof Level _level) {
					if (!_level.m_5776_()) {
						_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() + (entity.m_20206_() * (0.5)), entity.m_20189_()), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.fire.extinguish")), SoundSource.NEUTRAL, 1, 1);
					} else {
						_level.m_7785_(entity.m_20185_(), entity.m_20186_() + (entity.m_20206_() * (0.5)), entity.m_20189_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.fire.extinguish")), SoundSource.NEUTRAL, 1, 1,
								false);
					}
				}
				// Particle counts scale with entity size: 8 times the size at mid-height, then 16
				// times the size spread flat at the feet with zero vertical spread.
				if (world instanceof ServerLevel)
					CosmeticParticles.send((ServerLevel) world, ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + (entity.m_20206_() * (0.5)), entity.m_20189_(), (int) (8 * ReturnEntitySizeProcedure.execute(entity)), entity.m_20205_() * 0.5,
							entity.m_20206_() * 0.5, entity.m_20205_() * 0.5, 0.1);
				if (world instanceof ServerLevel)
					CosmeticParticles.send((ServerLevel) world, ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), (int) (16 * ReturnEntitySizeProcedure.execute(entity)), entity.m_20205_() * 1, entity.m_20206_() * (0), entity.m_20205_() * 1, 0.1);
				if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
					_player.m_5661_(Component.m_237113_(("\u00A7l" + Component.m_237115_("effect.minepiece.gear").getString() + " 2")), false);
				if (entity instanceof LivingEntity _livEnt1 && _livEnt1.m_21204_().m_22171_(JoyboyRegistry.FORM.get())) {
					AttributeInstance _livEntAttr = ((LivingEntity) entity).m_21051_(JoyboyRegistry.FORM.get());
					_livEntAttr.m_22100_(2);
				}
				// Sets amplifier 1 ("Gear 2") for 3000 ticks; the next first call would then take
				// the "Gear 3" path.
				if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
					_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 1, false, false));
				if (false) {
					if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
						entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_,
								entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity), "data merge entity @s {Texture:luffy2_gear2}");
					}
				}
			}
		}
		// Runs on every call, not just the first, while the GEAR amplifier is 4.
		if ((entity instanceof LivingEntity _livEnt17
				&& _livEnt17.m_21023_((MinepieceModMobEffects.GEAR.get())) ? _livEnt17.m_21124_((MinepieceModMobEffects.GEAR.get())).m_19564_() : 0) == 4) {
			// "skill" and "cnt1" are saved before the Haki procedure and written back after it, so
			// this procedure's own counter and skill id win over whatever that procedure stores.
			old_skill = entity.getPersistentData().m_128459_("skill");
			old_cnt1 = entity.getPersistentData().m_128459_("cnt1");
			HaoshokuHakiProcedure.execute(world, entity);
			entity.getPersistentData().m_128347_("skill", old_skill);
			entity.getPersistentData().m_128347_("cnt1", old_cnt1);
		}
		// Clearing "skill" ends the skill. A counter of 41 or more triggers it, and it is checked
		// after any restore above.
		if (entity.getPersistentData().m_128459_("cnt1") > 40) {
			entity.getPersistentData().m_128347_("skill", 0);
		}
	}
}
