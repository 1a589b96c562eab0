/*
 * Gives server-side NPC mobs from a few mod namespaces a persistent target memory, keeping the
 * UUID of the target's visible form in persistent data under TARGET. Each living tick re-resolves
 * that UUID and forgets it once the target is invalid. It then forces the mob's target back to it
 * and, when far, paths toward it. Target-change events are overridden with the remembered target,
 * and damage events seed memory for both the damaged mob and an attacking mob. All handlers run at
 * LOWEST priority, so their choice applies after other listeners.
 */
package com.obtevan.demoniclegends.update19867;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.upgrade.IcePrison;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CombatMemory127 {
    public static final String TARGET = "NewEraFightTarget127";
    private static final UUID RANGE = UUID.fromString("b674f567-6197-4b77-b726-000000000130");

    public static boolean npc(Entity entity) {
        // Mobs with m_21525_ set or tagged LegendsPossessionBody are excluded. The namespace comes
        // from the entity type's registry id, and a null id yields an empty namespace that matches
        // none of the listed ones.
        if (!(entity instanceof Mob mob) || mob.m_21525_() || entity.getPersistentData().m_128471_("LegendsPossessionBody")) return false;
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        String namespace = id == null ? "" : id.m_135827_();
        return namespace.equals("minepiece") || namespace.equals("demoniclegends") || namespace.equals("neronaimu")
                || namespace.equals("doflamingomob");
    }

    /**
     * Maps a target to its Kaido127 body when it has one, so memory and validity checks use the
     * body rather than the raw entity; null stays null.
     */
    public static LivingEntity visible(LivingEntity target) {
        if (target == null) return null;
        LegendEntity body = Kaido127.body(target);
        return body == null ? target : body;
    }

    /**
     * A target is valid only when it is non-null, not the mob, alive, not removed and in the mob's
     * level. It must also pass the m_5833_ and m_7500_ checks and not be an ally per ThornTargets.
     */
    public static boolean valid(Mob mob, LivingEntity target) {
        return target != null && target != mob && target.m_6084_() && !target.m_213877_()
                && target.m_9236_() == mob.m_9236_() && !target.m_5833_()
                && !(target instanceof Player player && player.m_7500_())
                && !ThornTargets.ally(mob, target);
    }

    /**
     * Removes any modifier with the RANGE id from the mob's f_22277_ attribute; a missing
     * attribute or modifier makes it a no-op.
     */
    private static void range(Mob mob, boolean remembered) {
        AttributeInstance range = mob.m_21051_(Attributes.f_22277_);
        if (range == null) return;
        if (range.m_22111_(RANGE) != null) range.m_22120_(RANGE);
    }

    public static void remember(Mob mob, LivingEntity target) {
        if (!npc(mob)) return;
        LivingEntity visible = visible(target);
        if (!valid(mob, visible)) return;
        // The stored UUID is that of the visible form, so later lookups resolve the body directly.
        mob.getPersistentData().m_128362_(TARGET, visible.m_20148_());
        range(mob, true);
    }

    public static LivingEntity remembered(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (!(mob.m_9236_() instanceof ServerLevel level) || !data.m_128403_(TARGET)) return null;
        // When no entity with the UUID is found in this level, the tag is kept and null returned,
        // so the memory can resolve again later. Only a target that is found but invalid erases
        // the tag.
        Entity raw = level.m_8791_(data.m_128342_(TARGET));
        if (raw == null) { range(mob, false); return null; }
        LivingEntity target = raw instanceof LivingEntity living ? visible(living) : null;
        if (!valid(mob, target)) { data.m_128473_(TARGET); range(mob, false); return null; }
        range(mob, true);
        return target;
    }

    public static void tick(Mob mob) {
        if (!npc(mob) || !(mob.m_9236_() instanceof ServerLevel) || !mob.m_6084_()) return;
        range(mob, false);
        LivingEntity target = remembered(mob);
        // With no memory, a valid current target is adopted and stored.
        if (target == null && mob.m_5448_() != null && valid(mob, visible(mob.m_5448_()))) {
            remember(mob, mob.m_5448_());
            target = visible(mob.m_5448_());
        }
        if (target == null) return;
        if (mob.m_5448_() != target) mob.m_6710_(target);
        // Runs on every tenth tick, staggered by tick count plus entity id. It acts only at a
        // squared distance of at least 144 (12 blocks) and only when the mob is neither busy nor
        // frozen.
        if ((mob.f_19797_ + mob.m_19879_()) % 10 == 0 && !(mob.m_20280_(target) < 144)
                && !MinePieceBridge.busy(mob) && !IcePrison.frozen(mob)) {
            Vec3 toward = target.m_20182_().m_82546_(mob.m_20182_());
            // Moves at most 24 blocks toward the target: at distance 40 the factor is 0.6, giving
            // a point 24 blocks out, and at distance 10 it is capped at 1, the target's own
            // position. max(1, length) keeps the division finite when the two positions coincide.
            Vec3 point = mob.m_20182_().m_82549_(toward.m_82490_(Math.min(1.0, 24.0 / Math.max(1.0, toward.m_82553_()))));
            if (((ServerLevel) mob.m_9236_()).m_46805_(BlockPos.m_274446_(point))) mob.m_21573_().m_26519_(point.f_82479_, point.f_82480_, point.f_82481_, 1.2);
            mob.m_21563_().m_24960_(target, 30, 30);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof Mob mob && !mob.m_9236_().f_46443_) tick(mob);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void changed(LivingChangeTargetEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_ || !npc(mob)) return;
        LivingEntity remembered = remembered(mob);
        // A remembered target replaces whatever the event proposed.
        if (remembered != null) { event.setNewTarget(remembered); return; }
        if (event.getNewTarget() != null && valid(mob, visible(event.getNewTarget()))) remember(mob, event.getNewTarget());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingDamageEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0 || event.getEntity().m_9236_().f_46443_) return;
        Entity attacker = FormState127.source(event.getSource());
        if (!(attacker instanceof LivingEntity living)) return;
        // A damaged mob without memory remembers its attacker, since remember itself rejects
        // non-NPC mobs. An NPC also switches its target to the attacker at once.
        if (event.getEntity() instanceof Mob mob && remembered(mob) == null) {
            remember(mob, living);
            if (npc(mob) && valid(mob, living)) mob.m_6710_(living);
        }
        // An attacking mob without memory likewise remembers the entity it damaged.
        if (living instanceof Mob mob && remembered(mob) == null) remember(mob, event.getEntity());
    }
}
