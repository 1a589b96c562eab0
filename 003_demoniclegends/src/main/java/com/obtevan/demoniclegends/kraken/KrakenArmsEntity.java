/*
 * Server-side driver for eight timed arms that stays on its owner and swings them at a locked
 * hostile target. Each server tick it checks that the owner is still holding the move, moves to
 * the owner, refreshes the aim point and target, and on each lane's impact tick applies a hit and
 * impact effect. Clients only read the synced owner id, a coarse clock and the aim point, and
 * rebuild arm tips through KrakenArmShape and renderClock. Age, owner and target persist in NBT,
 * and the entity removes itself once the owner lets go or KrakenPolicy.DURATION ticks pass.
 */
package com.obtevan.demoniclegends.kraken;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.gear5.BarrageImpact;
import com.obtevan.demoniclegends.gear5.DawnGatlingStrike;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.upgrade.CursorTargets;

import java.util.UUID;

import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class KrakenArmsEntity extends Entity {

	/**
	 * Network entity id of the owner, -1 until launch; owner() falls back to it on clients, where
	 * ownerId is never set.
	 */
	private static final EntityDataAccessor<Integer> OWNER =
			SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_135028_);
	// The clock is only synced every fourth tick; clients extrapolate in renderClock.
	private static final EntityDataAccessor<Integer> CLOCK =
			SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_135028_);
	// Aim point the arms reach for, synced to clients.
	private static final EntityDataAccessor<Vector3f> AIM =
			SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_268676_);

	private UUID ownerId;
	private UUID targetId;
	private int age;
	/**
	 * Last synced clock value seen and the game time it arrived; -1 forces a reset on the first
	 * renderClock call.
	 */
	private int clientClock = -1;
	private long clientClockAt;

	public KrakenArmsEntity(EntityType<KrakenArmsEntity> type, Level level) {
		super(type, level);
		// Disables collision physics and gravity, since position is set from the owner every tick.
		f_19794_ = true;
		m_20242_(true);
	}

	@Override
	protected void m_8097_() {
		f_19804_.m_135372_(OWNER, -1);
		f_19804_.m_135372_(CLOCK, 0);
		f_19804_.m_135372_(AIM, new Vector3f());
	}

	/**
	 * Stores the owner both as a UUID for server lookup and as a network id for clients, then
	 * seeds AIM so the first synced aim point is real.
	 */
	public void launch(LivingEntity owner) {
		ownerId = owner.m_20148_();
		f_19804_.m_135381_(OWNER, owner.m_19879_());
		m_146884_(owner.m_20182_());
		getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
		getPersistentData().m_128347_("projectile_type", 1);
		getPersistentData().m_128379_("attack", true);
		updateAim(owner);
	}

	public LivingEntity owner() {
		if (m_9236_() instanceof ServerLevel server && ownerId != null)
			return server.m_8791_(ownerId) instanceof LivingEntity result ? result : null;
		return m_9236_().m_6815_(f_19804_.m_135370_(OWNER)) instanceof LivingEntity result ? result : null;
	}

	public int clock() {
		return f_19804_.m_135370_(CLOCK);
	}

	/**
	 * Extrapolates between four-tick syncs: clock 40 seen at time 1000, rendered at 1003 with
	 * partial .5, gives 43.5. Elapsed is capped at 5 so a stalled sync cannot run far ahead, and
	 * the result never exceeds DURATION.
	 */
	public double renderClock(float partial) {
		int packeted = clock();
		long time = m_9236_().m_46467_();
		if (clientClock != packeted) {
			clientClock = packeted;
			clientClockAt = time;
		}
		long elapsed = Math.max(0, Math.min(5, time - clientClockAt));
		return Math.min(KrakenPolicy.DURATION, packeted + elapsed + partial);
	}

	/**
	 * The lane is ignored; every arm reaches for the same aim point.
	 */
	public Vec3 end(int lane) {
		var aim = f_19804_.m_135370_(AIM);
		return new Vec3(aim.x, aim.y, aim.z);
	}

	public Vec3 tip(LivingEntity owner, int lane, float partial) {
		return KrakenArmShape.tip(socket(owner, lane), end(lane), renderClock(partial), lane,
				Math.max(1, owner.m_20205_() / .6F));
	}

	/**
	 * Side is the horizontal perpendicular of the look vector, and it falls back to +X when
	 * looking straight up or down. Even lanes sit on one side, odd on the other; lane/2 - 1.5
	 * spans -1.5 to 1.5, so lane 5 sits 0.05 × scale above 72% of the owner's height.
	 */
	public static Vec3 socket(LivingEntity owner, int lane) {
		Vec3 look = owner.m_20154_();
		Vec3 side = new Vec3(look.f_82481_, 0, -look.f_82479_).m_82541_();
		if (side.m_82556_() < .01)
			side = new Vec3(1, 0, 0);
		double scale = Math.max(1, owner.m_20205_() / .6F);
		double x = lane % 2 == 0 ? 1 : -1;
		return owner.m_20182_().m_82549_(side.m_82490_(x * Math.max(.45, owner.m_20205_() * .55)))
				.m_82520_(0, owner.m_20206_() * .72 + (lane / 2 - 1.5) * .1 * scale, 0);
	}

	public static boolean hostile(LivingEntity owner, LivingEntity candidate) {
		return candidate != owner && candidate.m_6084_() && !(candidate instanceof ArmorStand)
				&& (!(candidate instanceof Player player && (player.m_7500_() || player.m_5833_())))
				&& !owner.m_7307_(candidate) && !DemonConversion.allied(owner, candidate)
				&& LogicAttackProcedure.execute(owner.m_9236_(), owner, candidate);
	}

	/**
	 * Re-validates the stored target on every call and drops it if it is no longer hostile or is
	 * beyond 48 blocks; always null on clients.
	 */
	public LivingEntity lockedTarget() {
		if (!(m_9236_() instanceof ServerLevel server) || targetId == null)
			return null;
		Entity candidate = server.m_8791_(targetId);
		LivingEntity owner = owner();
		if (owner != null && candidate instanceof LivingEntity living && hostile(owner, living)
				&& owner.m_20280_(living) <= 48 * 48)
			return living;
		return null;
	}

	private void updateAim(LivingEntity owner) {
		LivingEntity locked = null;
		Vec3 target;
		if (owner instanceof ServerPlayer player) {
			CursorTargets.Aim aim = CursorTargets.aim(player, this,
					candidate -> hostile(owner, candidate) && owner.m_20280_(candidate) <= 48 * 48, false);
			locked = aim.target();
			target = aim.point();
		} else {
			if (owner instanceof Mob mob)
				locked = mob.m_5448_();
			target = owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(32));
		}
		// An invalid candidate leaves the previous targetId in place, and lockedTarget then
		// re-checks that one.
		if (locked != null && hostile(owner, locked) && owner.m_20280_(locked) <= 48 * 48)
			targetId = locked.m_20148_();
		LivingEntity persisted = lockedTarget();
		if (persisted != null)
			target = persisted.m_20191_().m_82399_();
		else
			targetId = null;
		// Without a locked target, clamp the aim point to 48 blocks from the eyes.
		if (persisted == null && target.m_82546_(owner.m_146892_()).m_82556_() > 48 * 48)
			target = owner.m_146892_().m_82549_(target.m_82546_(owner.m_146892_()).m_82541_().m_82490_(48));
		f_19804_.m_135381_(AIM, new Vector3f((float) target.f_82479_, (float) target.f_82480_, (float) target.f_82481_));
	}

	@Override public void m_8119_() {
		super.m_8119_();
		if (!(m_9236_() instanceof ServerLevel level)) return;
		LivingEntity owner = owner();
		boolean held = owner != null && owner.m_6084_() && StandaloneGears.five(owner)
				&& KrakenGatling.running(owner)
				&& (!(owner instanceof Player) || owner.getPersistentData().m_128471_("PRESS_Z"));
		// A missing or dead owner, lost gear state, or a player no longer pressing Z ends the
		// entity immediately.
		if (!held || !KrakenPolicy.active(age)) {
			m_146870_();
			return;
		}
		m_146884_(owner.m_20182_());
		f_19804_.m_135381_(OWNER, owner.m_19879_());
		// Syncing only every fourth tick is why renderClock extrapolates.
		if (age % 4 == 0) f_19804_.m_135381_(CLOCK, age);
		updateAim(owner);
		LivingEntity locked = lockedTarget();
		for (int lane = 0; lane < KrakenPolicy.ARMS; lane++) {
			// Lane l first strikes at age l×4+18, then every 32 ticks: lane 0 at 18, 50 and 82,
			// and lane 7 at 46 and 78, since 110 is past the duration.
			if (KrakenPolicy.strikes(age, lane) && locked != null) {
				Vec3 impact = locked.m_20191_().m_82399_();
				DawnGatlingStrike.hit(owner, locked, impact, age);
				BarrageImpact.impact(level, this, impact, false);
			}
		}
		// Incremented last so that age 0 is processed, matching KrakenPolicy.active.
		age++;
	}

	@Override protected void m_7378_(CompoundTag tag) {
		age = tag.m_128451_("Age");
		ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
		targetId = tag.m_128403_("LockedTarget165") ? tag.m_128342_("LockedTarget165") : null;
	}
	@Override protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("Age", age);
		if (ownerId != null) tag.m_128362_("Owner", ownerId);
		if (targetId != null) tag.m_128362_("LockedTarget165", targetId);
	}
	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
	/**
	 * Renders within 128 blocks; the argument is a squared distance.
	 */
	@Override public boolean m_6783_(double distance) { return distance < 128 * 128; }
}
