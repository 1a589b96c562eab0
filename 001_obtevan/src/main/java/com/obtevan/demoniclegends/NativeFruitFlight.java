/*
 * Gives a server player temporary flight and later restores the state it replaced. start snapshots
 * the player's flight values, the game time and four effects into persistent data under BEFORE,
 * then applies the flight speed. maintain re-asserts the speed, the fly_effect effect and the
 * "Mayfly" flag on each call, and boost caps velocity while flying. stop restores the snapshot and
 * deletes it. Because the BEFORE key marks flight as active, boost and stop do nothing without a
 * prior start.
 */
package com.obtevan.demoniclegends;

import net.mcreator.minepiece.procedures.EntityVectorProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class NativeFruitFlight {
	private static final String BEFORE = "LegendsNativeFlightBefore";
	private static final String[] NAMES = {"fly_effect", "levitation", "slow_falling", "cooldown_time_fly"};

	/**
	 * Flight speed is 0.13 when FruitAbility.kind returns 2 and 0.1 for any other kind.
	 */
	public static float speed(ServerPlayer p) { return FruitAbility.kind(p) == 2 ? 0.13F : 0.1F; }

	private static MobEffect effect(String s) {
		return s.equals("levitation") ? MobEffects.f_19620_ : s.equals("slow_falling") ? MobEffects.f_19591_ : MinePieceBridge.effect(s);
	}

	public static void start(ServerPlayer p) {
		CompoundTag data = new CompoundTag();
		data.m_128356_("Time", p.m_9236_().m_46467_());
		data.m_128350_("FlyingSpeed", p.m_150110_().m_35942_());
		data.m_128379_("Mayfly", p.m_150110_().f_35936_);
		data.m_128379_("Flying", p.m_150110_().f_35935_);
		for (String name : NAMES) {
			MobEffectInstance e = p.m_21124_(effect(name));
			if (e != null) data.m_128365_(name, e.m_19555_(new CompoundTag()));
		}
		p.getPersistentData().m_128365_(BEFORE, data);
		p.m_150110_().m_35943_(speed(p));
		p.m_6885_();
		maintain(p);
	}

	public static void maintain(ServerPlayer p) {
		float needed = speed(p);
		if (Math.abs(p.m_150110_().m_35942_() - needed) > 0.001F) {
			p.m_150110_().m_35943_(needed);
			p.m_6885_();
		}
		MobEffect levitation = MinePieceBridge.effect("fly_effect");
		MobEffectInstance current = p.m_21124_(levitation);
		// Keeps the value read by m_19557_ for fly_effect between 40 and 100. A value above 100 is
		// removed and replaced, and a missing effect or a value under 40 is re-added at 100.
		if (current != null && current.m_19557_() > 100) {
			p.m_21195_(levitation);
			current = null;
		}
		if (current == null || current.m_19557_() < 40) {
			p.m_7292_(new MobEffectInstance(levitation, 100, 0, false, false));
		}
		p.f_19789_ = 0.0F;
		if (!p.m_150110_().f_35936_) {
			p.m_150110_().f_35936_ = true;
			p.m_6885_();
		}
	}

	public static void boost(Entity et) {
		if (!(et instanceof ServerPlayer p) || !p.getPersistentData().m_128441_(BEFORE)) return;
		if (!p.m_150110_().f_35935_) return;
		Vec3 velocity = p.m_20184_();
		// Caps the velocity's length without changing its direction. With kind 1 and length 6,
		// normalising and scaling by 3.0 gives length 3.0, while a length of 2 passes through
		// unchanged.
		double max = FruitAbility.kind(p) == 2 ? 3.9 : 3.0;
		if (velocity.m_82553_() > max) velocity = velocity.m_82541_().m_82490_(max);
		EntityVectorProcedure.execute(p, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
	}

	public static void stop(ServerPlayer p) {
		if (!p.getPersistentData().m_128441_(BEFORE)) return;
		CompoundTag data = p.getPersistentData().m_128469_(BEFORE);
		// The "Mayfly" flag goes back to its saved value, but stays set whenever m_7500_ or
		// m_5833_ returns true.
		p.m_150110_().f_35936_ = data.m_128471_("Mayfly") || p.m_7500_() || p.m_5833_();
		p.m_150110_().f_35935_ = data.m_128471_("Flying");
		if (data.m_128441_("FlyingSpeed")) p.m_150110_().m_35943_(data.m_128457_("FlyingSpeed"));
		p.m_6885_();
		// Counts the ticks since start, clamped at zero when the stored time lies ahead of the
		// current one.
		long elapsed = Math.max(0, p.m_9236_().m_46467_() - data.m_128454_("Time"));
		for (String name : NAMES) {
			p.m_21195_(effect(name));
			if (!data.m_128441_(name)) continue;
			CompoundTag old = data.m_128469_(name).m_6426_();
			int duration = old.m_128451_("Duration");
			// Saved durations shrink by the elapsed time and are floored at 0, while a negative
			// Duration is left as is. Example: with 600 saved, 250 elapsed gives 350, whereas 700
			// elapsed gives 0, and that effect is re-added only when m_267577_ returns true.
			if (duration >= 0) old.m_128405_("Duration", (int) Math.max(0, duration - elapsed));
			MobEffectInstance e = MobEffectInstance.m_19560_(old);
			if (e != null && (e.m_267577_() || e.m_19557_() > 0)) p.m_7292_(e);
		}
		p.m_36321_();
		p.getPersistentData().m_128473_(BEFORE);
		p.getPersistentData().m_128379_("PRESS_SPACE_AIR", false);
		p.f_19789_ = 0.0F;
	}
}
