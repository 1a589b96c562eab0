/*
 * Limits where several entity types may spawn and gathers naturally spawned leaders into roaming
 * groups. mark flags a natural or chunk-generation spawn of ELDERS[0] or KNIGHTS[0] in its
 * persistent data. On that mob's next living tick, Roam.tick calls create, which spawns the rest
 * of the array around it and stores the leader UUID, group id and slot on every member. From then
 * on each member acts every tenth tick: it takes the leader's target or walks back to its slot,
 * teleporting when far away. sameGroup compares the stored leader UUIDs.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatUpgrade;

import java.lang.reflect.Field;

import net.mcreator.minepiece.procedures.NewWorldProcedure;
import net.mcreator.minepiece.procedures.SpawnNewWorldProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

public final class NewWorldGroups {
    public static final String[] SOLO = {"imuko", "loki", "elbaph_luffy", "elbaph_sanji", "elbaph_zoro"};
    /**
     * Index 0 of ELDERS and KNIGHTS is the leader type and the only one mark flags; create spawns
     * entries 1 onward, so array order decides both the leader and each member's slot.
     */
    public static final String[] ELDERS = {"demoniclegends:saturn", "minepiece:ethanbaron_v_nusjuro", "demoniclegends:ju_peter", "demoniclegends:warcury", "demoniclegends:marcus_mars"};
    public static final String[] KNIGHTS = {"demoniclegends:harald", "demoniclegends:killingham", "demoniclegends:sommers", "demoniclegends:garling"};

    public static void register(SpawnPlacementRegisterEvent event) {
        // These short names all resolve under the demoniclegends namespace; a name with no
        // registered type throws, so a bad entry fails registration instead of being skipped.
        for (String spawn : new String[]{"imuko", "loki", "elbaph_luffy", "elbaph_sanji", "elbaph_zoro", "saturn", "harald"}) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("demoniclegends", spawn));
            if (type == null) throw new IllegalStateException("Missing spawn type " + spawn);
            // REPLACE swaps out any earlier placement rule for the type. A spawn passes only when
            // both procedures return true for the level and two coordinates of the position, and
            // && skips the second procedure once the first fails.
            event.register(type, SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entity, world, reason, pos, random) -> NewWorldProcedure.execute(world, pos.m_123341_(), pos.m_123343_()) && SpawnNewWorldProcedure.execute(world, pos.m_123341_(), pos.m_123343_()), SpawnPlacementRegisterEvent.Operation.REPLACE);
        }
    }

    /**
     * Only natural and chunk-generation spawns start a group, and only leader types are flagged.
     * Members created with the EVENT reason never pass this filter, so they cannot start groups of
     * their own.
     */
    public static void mark(Mob mob, MobSpawnType reason) {
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) return;
        String id = EntityType.m_20613_(mob.m_6095_()).toString();
        if (id.equals(ELDERS[0]) || id.equals(KNIGHTS[0])) mob.getPersistentData().m_128379_("NewWorldGroupPending30", true);
    }

    private static void create(Mob leader, ServerLevel level) {
        CompoundTag data = leader.getPersistentData();
        // The flag is cleared first so that Roam.tick builds the group only once. The leader's own
        // UUID heads RoamMembers30 and its RoamLeader30 points to itself.
        data.m_128473_("NewWorldGroupPending30");
        String type = EntityType.m_20613_(leader.m_6095_()).toString();
        // Any type other than ELDERS[0] gets the KNIGHTS roster.
        String[] members = type.equals(ELDERS[0]) ? ELDERS : KNIGHTS;
        ListTag ids = new ListTag();
        ids.add(StringTag.m_129297_(leader.m_20148_().toString()));
        data.m_128362_("RoamLeader30", leader.m_20148_());
        data.m_128359_("RoamGroup30", type);
        for (int i = 1; i < members.length; i++) {
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(members[i]));
            if (entityType == null) throw new IllegalStateException("Missing group member " + members[i]);
            Entity created = entityType.m_20615_(level);
            if (!(created instanceof Mob mob)) throw new IllegalStateException("Group member is not a mob " + members[i]);
            // x alternates sides and widens while z steps back every two slots: i=1 gives (+11,
            // 0), i=2 gives (-14, 10), i=3 gives (+17, 10) and i=4 gives (-20, 20) from the
            // leader. CombatUpgrade.ground then adjusts the point.
            Vec3 at = CombatUpgrade.ground(leader, leader.m_20182_().m_82520_((i % 2 == 0 ? -1 : 1) * (8 + i * 3), 0, (i / 2) * 10));
            mob.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, leader.m_146908_(), 0);
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.EVENT, null, null);
            mob.getPersistentData().m_128362_("RoamLeader30", leader.m_20148_());
            mob.getPersistentData().m_128359_("RoamGroup30", type);
            // Roam.tick reuses this slot number to compute the member's home offset.
            mob.getPersistentData().m_128405_("RoamSlot30", i);
            mob.m_21530_();
            // Only members the level accepted are added to the list.
            if (level.m_7967_(mob)) ids.add(StringTag.m_129297_(mob.m_20148_().toString()));
        }
        data.m_128365_("RoamMembers30", ids);
        leader.m_21530_();
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void spawning(SpawnPlacementRegisterEvent event) {
            NewWorldGroups.register(event);
        }
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends")
    public static final class Roam {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void tick(LivingEvent.LivingTickEvent event) {
            // Skips non-mobs, client-side copies, dead mobs, frozen mobs and mobs for which
            // m_21525_ is true.
            if (!(event.getEntity() instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel level) || !mob.m_6084_() || IcePrison.frozen(mob) || mob.m_21525_()) return;
            CompoundTag data = mob.getPersistentData();
            // A flagged leader spends this tick building its group and does nothing else.
            if (data.m_128471_("NewWorldGroupPending30")) {
                create(mob, level);
                return;
            }
            // Only grouped mobs act, and only every tenth tick, which spreads the cost of the work
            // below.
            if (!data.m_128403_("RoamLeader30") || mob.f_19797_ % 10 != 0) return;
            // The leader has to be loaded in this level and alive. The leader stores its own UUID,
            // so it stops here and only members go on.
            if (!(level.m_8791_(data.m_128342_("RoamLeader30")) instanceof Mob leader) || !leader.m_6084_() || leader == mob) return;
            // Removes the member's random-stroll goals through reflection so they do not pull it
            // away from its slot. RoamGoals30 makes this happen once per mob, and a failed field
            // lookup throws.
            if (!data.m_128471_("RoamGoals30")) {
                try {
                    Field field = Mob.class.getDeclaredField("f_21345_");
                    field.setAccessible(true);
                    ((GoalSelector) field.get(mob)).m_262460_(goal -> goal instanceof WaterAvoidingRandomStrollGoal);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
                data.m_128379_("RoamGoals30", true);
            }
            LivingEntity target = leader.m_5448_();
            // If the leader's target is missing or dead, this falls back to leader.m_21188_().
            if (target == null || !target.m_6084_()) target = leader.m_21188_();
            // Anything in the same group is excluded so that members never attack the leader or
            // each other.
            if (target != null && target.m_6084_() && !NewWorldGroups.sameGroup(mob, target)) {
                mob.m_6710_(target);
                return;
            }
            mob.m_6710_(null);
            double distance = mob.m_20280_(leader);
            int slot = data.m_128451_("RoamSlot30");
            // Home positions sit closer than the spawn offsets: slot 1 is (+8, 0), slot 2 is (-10,
            // 7), slot 3 is (+12, 7) and slot 4 is (-14, 14) from the leader.
            Vec3 home = leader.m_20182_().m_82520_((slot % 2 == 0 ? -1 : 1) * (6 + slot * 2), 0, (slot / 2) * 7);
            // The distance is squared, so this means more than 160 blocks. The member is placed at
            // its home and its motion is zeroed, but only when the level check on the leader's
            // position passes.
            if (distance > 160 * 160 && level.m_46805_(leader.m_20183_())) {
                mob.m_146884_(CombatUpgrade.ground(leader, home));
                mob.m_20256_(Vec3.f_82478_);
            } else if (mob.m_20182_().m_82557_(home) > 81) {
                mob.m_21573_().m_26519_(home.f_82479_, home.f_82480_, home.f_82481_, 1.1);
            }
        }
    }

    /**
     * Both entities must carry a leader UUID, so ungrouped entities never match. A leader matches
     * its own members because it stores its own UUID.
     */
    public static boolean sameGroup(Entity left, Entity right) {
        return left.getPersistentData().m_128403_("RoamLeader30") && right.getPersistentData().m_128403_("RoamLeader30") && left.getPersistentData().m_128342_("RoamLeader30").equals(right.getPersistentData().m_128342_("RoamLeader30"));
    }

    private NewWorldGroups() {
    }
}
