/*
 * Defines four wind skills, indexed 0 to 3, and runs them for players and for dragon mobs. NAMES,
 * ENERGY, COOLDOWN and BOUNTY are parallel arrays indexed by skill. select stores a player's
 * choice, and cast checks every gate, then either starts a spear lease or spawns tornadoes and
 * writes the cooldowns. tick clears the cast pose. npc is the dragon AI loop and calls cast in
 * rotation. State lives in the entity's persistent data under keys such as "WindChoice1970",
 * "WindReady1970_n", "WindThink1970" and "WindRotation1986".
 */
package com.obtevan.demoniclegends.era1970;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19522.DragonCombat19522;
import com.obtevan.demoniclegends.update19546.NativePlayerPose19546;
import com.obtevan.demoniclegends.update19816.WindStorms75;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;
import com.obtevan.demoniclegends.wind.DragonClimate;
import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindEffects;
import com.obtevan.demoniclegends.wind.WindSpace;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.AIMobProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class WindMoves1970 {
    /**
     * Index order matters: 0 is the spear, 2 is the five-tornado barrage and 3 is the lightning
     * tornado. These meanings are hard-coded in tornadoCount and cast, and all four arrays must
     * keep NAMES.length entries.
     */
    public static final String[] NAMES = {"Wind Spear", "Eye of the Great Tornado",
            "Cyclone Barrage", "Lightning Cyclone"};
    public static final int[] ENERGY = {180, 380, 300, 320};
    public static final int[] COOLDOWN = {600, 700, 560, 600};
    public static final long[] BOUNTY = {0L, 500_000_000L, 100_000_000L, 250_000_000L};

    private WindMoves1970() {
    }

    public static boolean wind(Entity entity) {
        // Fruit users and dragon entities both count as wind users.
        return WindController.fruit(entity) || WindStorms75.dragon(entity);
    }

    public static int selected(Entity entity) {
        // The client reads the synced PlayerSelectNumber (0 if the capability is absent); the
        // server reads its own "WindChoice1970" value.
        int selected = entity.m_9236_().f_46443_
                ? entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(values -> (int) values.PlayerSelectNumber).orElse(0)
                : entity.getPersistentData().m_128451_("WindChoice1970");
        // floorMod keeps the result in 0..3 even for bad stored values, e.g. -1 becomes 3 and 5
        // becomes 1.
        return Math.floorMod(selected, NAMES.length);
    }

    public static boolean unlocked(Entity entity, int skill) {
        // Non-players pass on the range check alone; only players are gated by bounty.
        return skill >= 0 && skill < NAMES.length
                && (!(entity instanceof Player)
                || SkillBounty.unlocked(entity, BOUNTY[skill]));
    }

    public static String key(int skill) {
        // Wraps the index the same way, so key(4) equals key(0) and key(-1) is "WindReady1970_3".
        return "WindReady1970_" + Math.floorMod(skill, NAMES.length);
    }

    public static void select(Entity entity, int direction) {
        // Only server players pick skills this way; NPC dragons cycle through skills in npc
        // instead.
        if (!(entity instanceof ServerPlayer)) return;
        int skill = Math.floorMod(selected(entity) + direction, NAMES.length);
        // Skip over skills the player has not unlocked yet, in the direction of scrolling
        for (int tries = 0;
             tries < NAMES.length && !unlocked(entity, skill);
             tries++) {
            // Example: from skill 0 scrolling up, with skill 1 locked and skill 2 unlocked, the
            // candidate goes 1 then 2. A direction of 0 steps forward. If no skill is unlocked,
            // four steps wrap back to the first candidate, and that is stored.
            skill = Math.floorMod(skill + (direction < 0 ? -1 : 1), NAMES.length);
        }
        entity.getPersistentData().m_128405_("WindChoice1970", skill);
        // The same adjusted cost goes to the technique HUD and to both capability cost fields,
        // then is synced to the client.
        double cost = WindController.cost(entity, ENERGY[skill]);
        TechniqueDecideProcedure.execute(entity, false, false, cost, skill, NAMES[skill]);
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(values -> {
            values.PlayerSelectCost = cost;
            values.PlayerSelectCostOrgin = cost;
            values.syncPlayerVariables(entity);
        });
    }

    public static int tornadoCount(int skill) {
        // Spear spawns none, Cyclone Barrage spawns five, the other two spawn one each.
        return skill == 0 ? 0 : skill == 2 ? 5 : 1;
    }

    public static boolean cast(LivingEntity entity, int skill, LivingEntity ally) {
        // Each refusal returns false before any state changes, so callers such as npc can simply
        // try the next skill.
        if (!(entity.m_9236_() instanceof ServerLevel level) || !wind(entity)
                || !entity.m_6084_() || skill < 0 || skill >= NAMES.length
                || !unlocked(entity, skill) || SeaWeakness.blocked(entity)
                || MinePieceCombat.skillActive(entity)) return false;
        long time = level.m_46467_();
        // Per-skill cooldown written at the end of a successful cast.
        if (time < entity.getPersistentData().m_128454_(key(skill))) return false;
        int tornadoCount = tornadoCount(skill);
        // Space for the tornadoes is checked before energy is spent, so a full area costs nothing.
        if (tornadoCount > 0 && !WindStorms75.room(level, entity, tornadoCount)) return false;
        // Only server players pay energy; mobs cast for free.
        if (entity instanceof ServerPlayer user
                && !FruitAbility.spend(user, WindController.cost(entity, ENERGY[skill]))) return false;
        if (skill == 0) {
            WindSpearLease.begin(entity);
            entity.getPersistentData().m_128347_("skill", 0);
            pose(entity, "right_arm_front");
            WindEffects.sound(entity, "summon", 1.0F);
        } else {
            pose(entity, "both_arm_front");
            // Tornadoes centre on the target when there is one, otherwise on the point
            // WindSpace.clip returns along the caster's facing, out to a scale of 26.
            Vec3 point = ally != null
                    ? ally.m_20182_()
                    : WindSpace.clip(entity, entity.m_20182_().m_82520_(0, 1, 0),
                    entity.m_20182_().m_82549_(entity.m_20154_().m_82490_(26)));
            int spawned = 0;
            for (int index = 0; index < tornadoCount; index++) {
                WindTornado tornado = Content1970.TORNADO.get().m_20615_(level);
                // A failed creation skips that slot; the remaining tornadoes still spawn.
                if (tornado == null) continue;
                // With five tornadoes the angles are 0, 72, 144, 216 and 288 degrees, so the first
                // sits 7 blocks along +x from the aim point.
                double angle = Math.PI * 2 * index / tornadoCount;
                // Several tornadoes are spread on a circle of radius 7 around the aim point
                Vec3 formation = tornadoCount == 1
                        ? Vec3.f_82478_
                        : new Vec3(Math.cos(angle) * 7, 0, Math.sin(angle) * 7);
                // The per-skill values are passed to launch as given: skill 1 gets 9.0, 26.0 and
                // 200; skill 3 gets 7.5, 25.0 and 200; skill 2 gets 4.5, 19.0 and 140.
                tornado.launch(entity, ally, point.m_82549_(formation),
                        skill == 1 ? 9.0D : skill == 3 ? 7.5D : 4.5D,
                        skill == 1 ? 26.0D : skill == 3 ? 25.0D : 19.0D,
                        skill == 2 ? 140 : 200);
                tornado.formation(formation);
                tornado.lightning(skill == 3);
                // Only tornadoes the level accepted are tracked and counted; a rejected one gets
                // m_146870_ instead.
                if (level.m_7967_(tornado)) {
                    WindStorms75.track(tornado);
                    spawned++;
                } else {
                    tornado.m_146870_();
                }
            }
            // If none spawned, no cooldown or pose timer is written.
            if (spawned == 0) return false;
            WindEffects.sound(entity, "storm", 2.0F);
        }
        CompoundTag data = entity.getPersistentData();
        // Example: skill 1 cast at time 1000 is ready again at 1700. The dragon's next decision
        // comes at 1060, and the pose resets at 1022.
        data.m_128356_(key(skill), time + COOLDOWN[skill]);
        data.m_128356_("WindThink1970", time + 60L);
        data.m_128356_("WindPoseUntil19816", time + 22L);
        entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME.get(), 20, 0, false, false));
        return true;
    }

    private static void pose(LivingEntity entity, String animation) {
        // Players get the pose through NativePlayerPose19546 and dragons through both animation
        // setters; any other entity gets no pose.
        if (entity instanceof ServerPlayer player) {
            NativePlayerPose19546.play(player, animation);
        } else if (entity instanceof NativeHumans.Dragon dragon) {
            dragon.setAnimation(animation);
            dragon.setAnimationProcedure(animation);
        }
    }

    public static void tick(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) return;
        // The lease tick runs on every call, even when no pose is pending.
        WindSpearLease.tick(entity);
        long time = entity.m_9236_().m_46467_();
        CompoundTag data = entity.getPersistentData();
        // The > 0 check skips entities that never cast. The key is removed before resetting, so
        // the "empty" pose is sent once per cast.
        if (data.m_128454_("WindPoseUntil19816") > 0 && time >= data.m_128454_("WindPoseUntil19816")) {
            data.m_128473_("WindPoseUntil19816");
            // If another skill is active, its pose is kept and not overwritten.
            if (!MinePieceCombat.skillActive(entity)) pose(entity, "empty");
        }
    }

    public static void npc(Mob mob) {
        if (mob.m_9236_().f_46443_ || !mob.m_6084_() || !WindStorms75.dragon(mob)) return;
        long time = mob.m_9236_().m_46467_();
        CompoundTag data = mob.getPersistentData();
        // Run at most once per game tick
        if (data.m_128441_("WindNpcTick19816") && data.m_128454_("WindNpcTick19816") == time) return;
        data.m_128356_("WindNpcTick19816", time);
        tick(mob);
        AIActiveProcedure.execute(mob.m_9236_(), mob);
        // The heavier procedures run only when f_19797_ is a multiple of 20.
        if (mob.f_19797_ % 20 == 0) {
            AIDevilFruitUserProcedure.execute(mob);
            DragonCombat19522.status(mob, 29, 3, 9, 9);
            FruitRuntime1952.dragonStats(mob);
            DragonClimate.combat(mob);
        }
        LivingEntity target = mob.m_5448_();
        // If the current target is not an enemy, the entity from m_21214_ is tried instead.
        if (!WindSpace.enemy(mob, target)) target = mob.m_21214_();
        if (WindSpace.enemy(mob, target)) {
            mob.m_6710_(target);
            Combat19522.face(mob, target);
            if (!Combat19522.disabled(mob) && !MinePieceCombat.skillActive(mob)) {
                if (time >= data.m_128454_("WindThink1970")) {
                    // Skills are tried starting at "WindRotation1986", and the first one that
                    // casts stores its index plus one. Example: stored 3 with skill 3 on cooldown,
                    // so skill 0 casts and 1 is stored.
                    int start = Math.floorMod(data.m_128451_("WindRotation1986"), NAMES.length);
                    for (int index = 0; index < NAMES.length; index++) {
                        int skill = (start + index) % NAMES.length;
                        if (cast(mob, skill, target)) {
                            data.m_128405_("WindRotation1986", skill + 1);
                            break;
                        }
                    }
                    // The next decision waits 60 ticks even when every cast was refused.
                    data.m_128356_("WindThink1970", time + 60L);
                }
                if (meleeReady(mob, target, time)) {
                    // The spear technique (101) is used only while a lease record exists and the
                    // spear is in the main hand. Otherwise technique 1 or 2 is chosen at random.
                    boolean spear = data.m_128441_("WindLeaseRecord1970")
                            && mob.m_21205_().m_41720_() == Content1970.SPEAR.get();
                    StartTechniqueEntityProcedure.execute(mob.m_9236_(), mob, spear ? 1.0D : 0.0D,
                            spear ? 101.0D : mob.m_217043_().m_188499_() ? 1 : 2, 20.0D);
                    data.m_128356_("WindMelee1970", time + 20L);
                }
            }
        }
        AIMobProcedure.execute(mob.m_9236_(), mob);
    }

    private static boolean meleeReady(Mob mob, LivingEntity target, long time) {
        // All four checks must hold: the distance from m_20280_ is under 36.0, the 20-tick melee
        // gap has passed, and neither a combat cooldown nor a skill is active.
        return mob.m_20280_(target) < 36.0
                && time >= mob.getPersistentData().m_128454_("WindMelee1970")
                && !LogicCooldownCombatProcedure.execute(mob) && !MinePieceCombat.skillActive(mob);
    }
}
