/*
 * Runs the server side of zoan fruit forms. A fruit item maps to a kind number, and that number
 * picks the form mob. started and stopped add and remove health and speed modifiers and the saved
 * covenant state. update publishes the form's shape and snapshot to clients, while cast, tick and
 * syncMovement drive the form's skills and underground travel. The player's persistent data
 * carries the state between these calls, so stopped must follow started to undo its changes.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuRegistry19518;
import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.elders.ElderRegistry;
import com.obtevan.demoniclegends.elders.MarsController;
import com.obtevan.demoniclegends.performance.FormSyncBudget;
import com.obtevan.demoniclegends.update19838.Fruit98;
import com.obtevan.demoniclegends.update19838.Spider98;
import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update19841.GenieContent101;
import com.obtevan.demoniclegends.update19841.GenieEntity101;
import com.obtevan.demoniclegends.update19848.Forest108;
import com.obtevan.demoniclegends.update19848.ForestContent108;
import com.obtevan.demoniclegends.update19848.TreeEntity108;
import com.obtevan.demoniclegends.update19864.FormPolicy124;

import java.util.UUID;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.procedures.EntityVectorProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class ZoanForms {
	/**
	 * Fixed ids let stopped remove exactly the modifiers that started added.
	 */
	private static final UUID DEFENCE = UUID.fromString("42011da9-c7b2-4c81-a5e8-68ff11500a01");
	private static final UUID SPEED = UUID.fromString("42011da9-c7b2-4c81-a5e8-68ff11500a02");
	/**
	 * The order of the checks matters: the first match wins. Forest gives 15, Fruit98 gives 12,
	 * the Cthulhu fruit gives 13, then ITSUMADE, FENGXI and SANDWORM give 5, 6 and 7. Any other
	 * item gives 0.
	 */
	public static int fruitKind(ItemStack item) {
		if (Forest108.fruitStack(item)) return 15; if (Fruit98.fruit(item)) return 12; if (item.m_150930_((Item) CthulhuRegistry19518.FRUIT.get())) return 13; return item.m_150930_(UpgradeRegistry.ITSUMADE.get()) ? 5
			: item.m_150930_(UpgradeRegistry.FENGXI.get()) ? 6 : item.m_150930_(UpgradeRegistry.SANDWORM.get()) ? 7 : 0;
	}
	/**
	 * Stores the player's entity id in "ZoanOwner" so that owner and tick can find the player
	 * again from the form.
	 */
	public static Mob create(ServerPlayer player, int kind) { Mob form = createClient(player.m_9236_(), kind); if (form != null) form.getPersistentData().m_128405_("ZoanOwner", player.m_19879_()); return form; }
	public static Mob createClient(Level level, int kind) {
		if (kind == 15) return ForestContent108.create(level);
		if (kind == 14) return GenieContent101.create(level);
		if (kind == 12) return Fruit98.create(level);
		if (kind == 13) return CthulhuRegistry19518.makeForm(level);
		return kind == 4 ? UpgradeRegistry.KIRIN.get().m_20615_(level) : kind == 5 ? ElderRegistry.MARS.get().m_20615_(level)
			: kind == 6 ? ElderRegistry.WARCURY.get().m_20615_(level) : kind == 7 ? ElderRegistry.WORM.get().m_20615_(level)
			: kind == 8 ? DemonicLegends.TYPES.get(Profile.LOKI).get().m_20615_(level) : kind == 9 ? DemonicLegends.TYPES.get(Profile.ROCKS).get().m_20615_(level) : null;
	}
	/**
	 * Returns null when the tag is missing, or when the stored id no longer resolves to a living
	 * entity in the form's level.
	 */
	public static LivingEntity owner(LivingEntity form) { return !form.getPersistentData().m_128441_("ZoanOwner") ? null
		: form.m_9236_().m_6815_(form.getPersistentData().m_128451_("ZoanOwner")) instanceof LivingEntity owner ? owner : null; }
	/**
	 * Call when a form begins; the health modifier, the Kirin speed modifier and the Cthulhu start
	 * hook are all undone or paired in stopped.
	 */
	public static void started(ServerPlayer player, int kind) {
		// For kind 1, saves the player's covenant flag and any effect already active in
		// MobEffects.f_19605_, so stopped can put them back. This is skipped when the player's
		// fruit ability is already kind 1.
		if (kind == 1 && FruitAbility.kind(player) != 1) {
			CompoundTag data = player.getPersistentData();
			data.m_128379_("ImuPreviousCovenant", data.m_128471_("DomiCovenant"));
			MobEffectInstance previous = player.m_21124_(MobEffects.f_19605_);
			if (previous != null) data.m_128365_("ImuPreviousRegen", previous.m_19555_(new CompoundTag()));
			data.m_128379_("ImuCovenantForm", true);
		}
		// Kinds 2 and 6 get 1.5; every other kind of 5 or more gets 1.35; kind 1 gets 1.25; the
		// rest get none. For example, kind 7 adds a 0.35 MULTIPLY_TOTAL modifier.
		double defence = kind == 2 || kind == 6 ? 1.5 : kind >= 5 ? 1.35 : kind == 1 ? 1.25 : 1.0;
		if (defence > 1.0) {
			player.getPersistentData().m_128347_("ZoanDurabilityBaseMax", player.m_21233_());
			player.getPersistentData().m_128347_("ZoanDurabilityMultiplier", defence);
			// Keeps the health fraction. For example, 10/20 health with 1.35 raises the max to 27,
			// and health is set to 13.5.
			float ratio = player.m_21223_() / player.m_21233_();
			player.m_21051_(Attributes.f_22276_).m_22125_(new AttributeModifier(DEFENCE, "Zoan durability", defence - 1, AttributeModifier.Operation.MULTIPLY_TOTAL));
			player.m_21153_(player.m_21233_() * ratio);
		}
		// A 0.65 MULTIPLY_TOTAL modifier makes the Kirin form's speed 1.65 times the base.
		if (kind == 4) player.m_21051_(Attributes.f_22279_).m_22125_(new AttributeModifier(SPEED, "Kirin gallop", 0.65, AttributeModifier.Operation.MULTIPLY_TOTAL));
		newEraStarted19518(player,kind);
	}
	/**
	 * Undoes started: it restores the covenant state, removes both modifiers while keeping the
	 * health fraction, and runs the three content stop hooks.
	 */
	public static void stopped(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		// Restores the effect and covenant flag saved by started, then clears every covenant key,
		// including the level.
		if (data.m_128471_("ImuCovenantForm") && FruitAbility.kind(player) != 1) {
			player.m_21195_(MobEffects.f_19605_);
			if (data.m_128441_("ImuPreviousRegen")) {
				MobEffectInstance previous = MobEffectInstance.m_19560_(data.m_128469_("ImuPreviousRegen"));
				if (previous != null) player.m_7292_(previous);
			}
			data.m_128379_("DomiCovenant", data.m_128471_("ImuPreviousCovenant"));
			for (String key : new String[]{"ImuCovenantForm","ImuPreviousCovenant","ImuPreviousRegen","ImuCovenantLevel"}) data.m_128473_(key);
		}
		// Players whose own fruit ability is kind 1 keep their covenant: the saved keys are
		// dropped, but "ImuCovenantLevel" is kept, and the covenant is granted again.
		if (FruitAbility.kind(player) == 1) {
			for (String key : new String[]{"ImuCovenantForm","ImuPreviousCovenant","ImuPreviousRegen"}) data.m_128473_(key);
			ImuFruitCovenant.grant(player);
		}
		// Math.max keeps the division off zero when the max health is below 1.
		float ratio = player.m_21223_() / Math.max(1, player.m_21233_());
		player.m_21051_(Attributes.f_22276_).m_22120_(DEFENCE);
		player.m_21051_(Attributes.f_22279_).m_22120_(SPEED);
		player.m_21153_(player.m_21233_() * ratio);
		player.getPersistentData().m_128473_("ZoanDurabilityBaseMax");
		player.getPersistentData().m_128473_("ZoanDurabilityMultiplier");
		CthulhuController19518.stopped(player); Genie101.stopped(player); Forest108.stopped(player);
	}
	/**
	 * Forest, Genie and Cthulhu forms publish through their own code and return. Other forms go
	 * through FormSyncBudget, which can skip the update.
	 */
	public static void update(ServerPlayer player, LivingEntity form) {
		if (form instanceof TreeEntity108) { Forest108.publish(player, form); return; }
		if (form instanceof GenieEntity101) { Genie101.publish(player, form); return; }
		if (CthulhuController19518.form(form)) { CthulhuController19518.publish(player, form); return; }
		// A false result from the budget skips this update without sending anything.
		if (!FormSyncBudget.update(player, form)) return;
		int kind = player.getPersistentData().m_128451_("LegendsFruitFormKind");
		if (form instanceof LegendEntity legend && legend.profile() == Profile.LOKI) kind = 8;
		// Set after the Loki check, so a form flagged with "RocksClothing" is sent as kind 9 even
		// if it is Loki.
		if (form.getPersistentData().m_128471_("RocksClothing")) kind = 9;
		EntityDimensions rotated = form.m_6972_(Pose.STANDING);
		// Kind 9 uses a fixed 0.6 × 1.8 box in place of the form's standing size.
		float width = kind == 9 ? .6F : rotated.f_20377_, height = kind == 9 ? 1.8F : rotated.f_20378_;
		CompoundTag snapshot = FormSnapshot.capture(form);
		snapshot.m_128359_("NativeClip", form instanceof IAnimatableEntity animated ? animated.getSyncedAnimation() : "");
		boolean lokiSkin = kind == 8 && LegendEntity.allowOwnSkin119(LokiSkinRule.enabled(player),form);
		if (kind == 8) snapshot.m_128379_("LokiPlayerSkin159",lokiSkin);
		if (form instanceof Mob mob && mob.m_5448_() != null) snapshot.m_128405_("Target", mob.m_5448_().m_19879_());
		snapshot.m_128379_("Flying", player.m_150110_().f_35935_ && !player.m_20096_());
		snapshot.m_128379_("ElderUnderground", form.getPersistentData().m_128471_("ElderUnderground"));
		// Kind 8 takes the adjusted Loki height times 0.9 with the player skin or 0.78 without.
		// Other kinds use height × 0.82 for kind 4, else × 0.78; for example, 1.8 gives 1.404.
		FruitForms.State state = new FruitForms.State(player.m_19879_(), player.m_20148_(), kind, form.m_19879_(), width, height,
			kind == 8 ? FormPolicy124.adjust(Profile.LOKI.height,form) * (lokiSkin ? .9F : .78F) : height * (kind == 4 ? .82F : .78F),
			kind == 2 || kind == 8 ? 128 : Math.max(4, height * 1.8), snapshot);
		// A packet goes to the player and to those tracking them only when the new state differs
		// from the current one.
		if (!state.equals(FruitForms.state(player))) { FruitForms.apply(player, state); FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(()->player), state); }
	}
	/**
	 * Returns true only when a skill was started. Saturn forms hand off to Fruit98, Mars forms aim
	 * up to 48 blocks, and other elder forms aim up to 200 blocks.
	 */
	public static boolean cast(ServerPlayer player, Mob form, int key) {
		if (form instanceof SaturnYokaiEntity) return Fruit98.cast(player,form,key);
		if (MarsController.mars(form)) { LivingEntity target = Aim.target(player, form, 48.0, 12.0); form.m_6710_(target); return MarsController.begin(form, key, target); }
		// A "skill" of 0 means the elder is idle; a skill that is still running blocks a new cast.
		if (form instanceof ElderForm manager && form.getPersistentData().m_128459_("skill") == 0) {
			LivingEntity target = Aim.target(player, form, 200, 12); form.m_6710_(target);
			// Warcury's key 2 may fire with no target; all other elder skills need one.
			if (target != null || manager.elderKind()==ElderForm.Kind.WARCURY&&key==2) {
				// Keys 0 and 1 pick the first two ids; any other key picks the third. Note that
				// the last row gives 9151 for key 0 and 9150 for key 1.
				int skill = manager.elderKind() == ElderForm.Kind.WORM ? key == 0 ? 9140 : key == 1 ? 9141 : 9142
					: manager.elderKind() == ElderForm.Kind.MARS ? key == 0 ? 9160 : key == 1 ? 9161 : 9162
					: key == 0 ? 9151 : key == 1 ? 9150 : 9170;
				ElderCombat.begin(form, skill); return true;
			}
		}
		return false;
	}
	/**
	 * Returns true when the form was handled here, and false when it has no owning server player.
	 */
	public static boolean tick(Mob form) {
		if (form instanceof TreeEntity108) return Forest108.tickRig(form);
		if (form instanceof GenieEntity101) return Genie101.tickRig(form);
		if (form instanceof SaturnYokaiEntity) return Spider98.tick(form.m_9236_(), form);
		if (CthulhuController19518.form(form)) return true;
		// A running skill not handled by ElderCombat.nativeSkill goes to ElderFruitCombat.
		if (owner(form) instanceof ServerPlayer player) {
			if (MarsController.mars(form)) MarsController.tick(form);
			else if (form.getPersistentData().m_128459_("skill") != 0 && !ElderCombat.nativeSkill(player.m_9236_(), form)) ElderFruitCombat.tick(player, form);
			return true;
		}
		return false;
	}
	/**
	 * Only elder forms are synced.
	 */
	public static void syncMovement(ServerPlayer player, Mob form) {
		if (!(form instanceof ElderForm)) return;
		CompoundTag data = player.getPersistentData();
		if (form.getPersistentData().m_128471_("ElderUnderground")) {
			// The flag guard saves the player's own physics and gravity flags only on the first
			// underground tick, so the forced values below never overwrite them.
			if (!data.m_128471_("LegendsElderMove")) {
				data.m_128379_("LegendsElderMove", true); data.m_128379_("LegendsElderNoPhysics", player.f_19794_); data.m_128379_("LegendsElderNoGravity", player.m_20068_());
			}
			// Zeroing the velocity and teleporting each tick pin the player to the form while it
			// moves underground.
			player.f_19794_ = true; player.m_20242_(true); player.m_20256_(Vec3.f_82478_);
			player.f_8906_.m_9774_(form.m_20185_(), form.m_20186_(), form.m_20189_(), player.m_146908_(), player.m_146909_());
		} else if (data.m_128471_("LegendsElderMove")) endMovement(player, form);
		// While skill 9150 runs (key 1 of the last skill row), the player takes the form's
		// velocity.
		if (form.getPersistentData().m_128459_("skill") == 9150.0) {
			Vec3 velocity = form.m_20184_(); player.m_20256_(velocity);
			EntityVectorProcedure.execute(player, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
		}
	}
	/**
	 * Does nothing unless syncMovement saved the flags; it restores them and then clears all three
	 * keys.
	 */
	public static void endMovement(ServerPlayer player, LivingEntity form) {
		CompoundTag data = player.getPersistentData();
		if (!data.m_128471_("LegendsElderMove")) return;
		double ground = form.getPersistentData().m_128459_("ElderSurfaceY");
		player.f_19794_ = data.m_128471_("LegendsElderNoPhysics"); player.m_20242_(data.m_128471_("LegendsElderNoGravity"));
		// The height is raised to at least "ElderSurfaceY", so the player does not come out below
		// the stored surface.
		player.f_8906_.m_9774_(form.m_20185_(), Math.max(ground, form.m_20186_()), form.m_20189_(), player.m_146908_(), player.m_146909_());
		for (String key : new String[]{"LegendsElderMove","LegendsElderNoPhysics","LegendsElderNoGravity"}) data.m_128473_(key);
	}
	/**
	 * Only kind 13 has a start hook here; started calls this last.
	 */
	public static void newEraStarted19518(ServerPlayer player,int kind) {
		if (kind==13) CthulhuController19518.started(player);
	}
}
