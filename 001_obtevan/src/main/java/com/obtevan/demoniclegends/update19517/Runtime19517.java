/*
 * Applies the BalancePolicy19517 tables to live entities on the server. fixedHealth replaces an
 * entity's max health with its table value. damage scales each hurt amount by the attacker's
 * outgoing multiplier and the victim's incoming multiplier. status sets a status on Enel entities.
 * Entity ids come from RuntimeBalance1958.id. Attackers are resolved through
 * RuntimeBalance1958.owner.
 */
package com.obtevan.demoniclegends.update19517;

import com.obtevan.demoniclegends.update1958.BalancePolicy1958;
import com.obtevan.demoniclegends.update1958.HealthLimit1958;
import com.obtevan.demoniclegends.update1958.RuntimeBalance1958;

import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class Runtime19517 {
	public static boolean fixedHealth(LivingEntity entity) {
		// Returns true whenever the table has a positive health for the entity, even on the client
		// or for a dead entity where nothing is changed; it returns false only when there is no
		// fixed value.
		double health = BalancePolicy19517.health(RuntimeBalance1958.id(entity));
		if (health <= 0)
			return false;
		if (!entity.m_9236_().f_46443_ && entity.m_6084_()) {
			HealthLimit1958.ensure(Attributes.f_22276_, RangedAttribute.class);
			AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
			if (instance != null) {
				// Despite its name, damage holds the current health; both values are captured
				// before the attribute is touched so current health can be rescaled afterwards.
				float before = entity.m_21233_();
				float damage = entity.m_21223_();
				// The RuntimeBalance1958.HEALTH modifier is dropped first so that only the base
				// value set next decides the max health.
				instance.m_22120_(RuntimeBalance1958.HEALTH);
				instance.m_22100_(health);
				// Health is rescaled only when max health actually changed, so repeated calls with
				// the same table value leave current health alone.
				if (before != entity.m_21233_())
					entity.m_21153_(BalancePolicy1958.healthAfterChange(damage, before, entity.m_21233_()));
			}
		}
		return true;
	}

	public static void damage(LivingHurtEvent event) {
		if (event.isCanceled() || event.getAmount() <= 0)
			return;
		LivingEntity victim = event.getEntity();
		if (victim.m_9236_().f_46443_)
			return;
		DamageSource source = event.getSource();
		// The causing entity is tried first and the direct entity is the fallback; each goes
		// through RuntimeBalance1958.owner.
		LivingEntity attacker = RuntimeBalance1958.owner(source.m_7639_());
		if (attacker == null)
			attacker = RuntimeBalance1958.owner(source.m_7640_());
		// Player attackers and unknown attackers use 1.0, so only NPC attackers get an outgoing
		// multiplier. For example, a silvers_rayleigh NPC hitting monkey_d_garp for 10 deals 10 ×
		// 1.6 × 0.62 = 9.92.
		float multiplier = (attacker == null || attacker instanceof Player) ? 1.0F
				: BalancePolicy19517.outgoing(RuntimeBalance1958.id(attacker));
		multiplier *= BalancePolicy19517.incoming(RuntimeBalance1958.id(victim));
		event.setAmount(event.getAmount() * multiplier);
	}

	public static float npcMultiplier(LivingEntity entity) {
		// Uses the same rule as the outgoing half of damage: players get 1.0 and other entities
		// get their table value.
		return entity instanceof Player ? 1.0F : BalancePolicy19517.outgoing(RuntimeBalance1958.id(entity));
	}

	public static void status(LivingEntity entity) {
		// Acts only on the server side and only for EnelEntity instances.
		if (entity.m_9236_().f_46443_ || !(entity instanceof EnelEntity))
			return;
		SetStatusProcedure.execute(entity, -1, -1, 7, -1);
	}
}
