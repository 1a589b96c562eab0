/*
 * Keeps certain NPC types on the server at fixed health, haki and effect levels, and raises the
 * damage that Enel deals. tune() is the single entry point: it picks a branch by entity class and
 * calls health(), haki() and NpcTuning19526.exact() with that type's numbers. joined() runs it
 * when a living entity enters a server level, and tick() runs it again every tenth tick, so values
 * changed elsewhere are set back. The setters skip work when a value already matches. tick() also
 * drives the Zoro AI procedure for ElbaphZoroEntity on every server tick.
 */
package com.obtevan.demoniclegends.update19527;

import com.obtevan.demoniclegends.bullet.DouglasBulletEntity;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19526.NpcTuning19526;
import com.obtevan.demoniclegends.update19814.Health73;
import com.obtevan.demoniclegends.update1988.PrimeRyumaEntity;
import com.obtevan.demoniclegends.upgrade.ElbaphZoroEntity;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.mcreator.minepiece.entity.AkainuFleetAdmiraEntity;
import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.entity.FujitoraEntity;
import net.mcreator.minepiece.entity.MihawkEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIZoroProcedure;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NpcBalance19527 {
    public static boolean dragon(Entity e) {
        return e instanceof NativeHumans.Dragon;
    }

    public static boolean pipe(ItemStack s) {
        return !s.m_41619_() && s.m_150930_(MinepieceModItems.PIPE.get());
    }

    public static boolean zoro(Entity e) {
        return e instanceof ElbaphZoroEntity;
    }

    /**
     * Sets the max-health base value while keeping the same fraction of current health. Nothing
     * happens when Health73.fix(e) returns true, when the entity has no max-health attribute, or
     * when the base is already within 0.01 of the target, so the ten-tick reapply does not touch
     * health again and again.
     */
    public static void health(LivingEntity e, double value) {
        if (Health73.fix(e)) {
            return;
        }
        AttributeInstance attr = e.m_21051_(Attributes.f_22276_);
        if (attr == null || Math.abs(attr.m_22115_() - value) < 0.01D) {
            return;
        }
        // The ratio is taken before the change, and Math.max stops a division by zero. Example:
        // 100 of 200 health gives 0.5, and after the base is set to 700 the entity gets 0.5 times
        // the new max, which is 350, clamped to the range from 0 to max.
        float ratio = e.m_21223_() / Math.max(1, e.m_21233_());
        attr.m_22100_(value);
        e.m_21153_(Math.min(e.m_21233_(), Math.max(0, ratio * e.m_21233_())));
    }

    /**
     * Applies the armament and observation levels both as effects (passed as level minus one) and
     * as attribute base values, skipping any attribute the entity lacks. Sovereign haki is written
     * only when s is above zero, so an s of 0 leaves any existing effect and supreme_king_haki
     * value as they are.
     */
    public static void haki(LivingEntity e, int a, int o, int s) {
        NpcTuning19526.exact(e, MinepieceModMobEffects.ARMAMENT_HAKI.get(), a - 1);
        NpcTuning19526.exact(e, MinepieceModMobEffects.OBSERVATION_HAKI.get(), o - 1);
        for (Object[] row : new Object[][] {
                { MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(), a },
                { MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get(), o } }) {
            AttributeInstance attr = e.m_21051_((Attribute) row[0]);
            if (attr != null) {
                attr.m_22100_((Integer) row[1]);
            }
        }

        if (s > 0) {
            NpcTuning19526.exact(e, MinepieceModMobEffects.SOVEREIGN_HAKI.get(), s - 1);
            e.getPersistentData().m_128347_("supreme_king_haki", s);
        }
    }

    /**
     * PrimeRyumaEntity is left out before anything else. The branches form an else-if chain,
     * checked in this order, so an entity gets at most one set of numbers from it.
     */
    public static void tune(LivingEntity e) {
        if (e instanceof PrimeRyumaEntity) {
            return;
        }

        if (dragon(e)) {
            health(e, 700D);
            // Any pipe is removed from either hand of a dragon; other held items stay.
            for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND }) {
                if (pipe(e.m_6844_(slot))) {
                    e.m_8061_(slot, ItemStack.f_41583_);
                }
            }
        } else if (e instanceof DouglasBulletEntity) {
            health(e, 650D);
        } else if (e instanceof FujitoraEntity) {
            health(e, 550D);
        } else if (e instanceof AkainuFleetAdmiraEntity) {
            health(e, 650D);
        } else if (zoro(e)) {
            health(e, 500D);
            haki(e, 10, 10, 9);
            NpcTuning19526.exact(e, StandaloneEffects.INFUSION.get(), 0);
        } else if (e instanceof EnelEntity) {
            health(e, 600D);
            haki(e, 8, 10, 0);
            NpcTuning19526.exact(e, MobEffects.f_19600_, 25);
            NpcTuning19526.exact(e, MobEffects.f_19606_, 3);
        }

        // This check sits outside the chain, so it runs for every MihawkEntity on each pass: the
        // sovereign effect is removed and supreme_king_haki is forced to 0, which undoes any grant
        // made since the last pass.
        if (e instanceof MihawkEntity) {
            e.m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
            e.getPersistentData().m_128347_("supreme_king_haki", 0);
            NpcTuning19526.exact(e, StandaloneEffects.INFUSION.get(), 0);
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // Client levels are skipped, and only living entities are tuned.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof LivingEntity e)) {
            return;
        }
        tune(e);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // Runs when the entity's tick count is 0, 10, 20 and so on, which is once every ten ticks.
        if (event.getEntity().f_19797_ % 10 == 0) {
            tune(event.getEntity());
        }
        if (event.getEntity() instanceof ElbaphZoroEntity zoroEntity) {
            // The procedure runs every server tick, except while the entity has its AI turned off.
            if (!zoroEntity.m_21525_()) {
                AIZoroProcedure.execute(zoroEntity.m_9236_(), zoroEntity);
            }
        }
    }

    /**
     * LOWEST priority means this scales the amount left by earlier handlers. A hit from an
     * EnelEntity is multiplied by 1.5 and capped at 70, unless CombatHits19526.ours marks the
     * source: 30 becomes 45, and 50 would be 75 but is cut to 70.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void enelDamage(LivingHurtEvent event) {
        if (event.getSource().m_7639_() instanceof EnelEntity && !CombatHits19526.ours(event.getSource())) {
            event.setAmount(Math.min(70F, event.getAmount() * 1.5F));
        }
    }

}
