/*
 * Turns certain mobs into legend entities and manages summoned legends, their lifetimes and their
 * targets. The tick handler runs at highest priority and gives ShamrockSummoning first claim on
 * each living entity; after that, the entity's registry key picks the case. Legends either follow
 * the avatar rules or expire with their summoner, shamrock mobs roll timed cerberus summons, and
 * kaidou becomes the flaming profile near death. The damage handler only sets a flag that the next
 * tick acts on, and the death handler removes an owner's cerberus. Every link between entities is
 * a UUID kept in persistent data.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.elders.ElderHooks;
import com.obtevan.demoniclegends.upgrade.ShamrockSummoning;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ExpansionHooks {
    /**
     * Returns the first owner it finds: a "Summoner" UUID, then an "OWNER_UUID" stored as a UUID,
     * then "OWNER_UUID" read as text; it returns null when that text does not parse.
     */
    private static UUID ownerUUID(Entity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (tag.m_128403_("Summoner")) return tag.m_128342_("Summoner");
        if (tag.m_128403_("OWNER_UUID")) return tag.m_128342_("OWNER_UUID");
        try { return UUID.fromString(tag.m_128461_("OWNER_UUID")); } catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * True when the target is the legend's owner or has the same owner. For example, two summons
     * of one shamrock are allies. A legend with no owner has no allies.
     */
    public static boolean summonAlly(LegendEntity legend, Entity target) {
        UUID owner = ownerUUID(legend);
        return owner != null && (owner.equals(target.m_20148_()) || owner.equals(ownerUUID(target)));
    }

    public static LegendEntity summon(Mob source) {
        return ShamrockSummoning.summon(source);
    }

    /**
     * The legend is built from the source's full saved data, health and target, and it takes the
     * source's UUID, so the source is discarded before the legend is added. Example: a source at
     * 200 of 500 health gives a legend at 200 of 500, with NativeMaxHealth 500.
     */
    public static LegendEntity replace(Mob source, Profile profile, boolean yokai) {
        ServerLevel level = (ServerLevel) source.m_9236_();
        LegendEntity legend = DemonicLegends.TYPES.get(profile).get().m_20615_(level);
        CompoundTag tag = source.m_20240_(new CompoundTag());
        float health = source.m_21223_(), maxHealth = source.m_21233_();
        LivingEntity target = source.m_5448_();
        // Without the source's attributes, the legend keeps its own attributes, apart from the max
        // health set below.
        tag.m_128473_("Attributes");
        // RAGNIR and CERBERUS get false, so their equipment is set up anew; every other profile
        // keeps the equipment it copied.
        tag.m_128379_("EquipmentInitialized", profile != Profile.RAGNIR && profile != Profile.CERBERUS);
        tag.m_128379_("MarsYokai", yokai);
        legend.m_20258_(tag);
        legend.m_20084_(source.m_20148_());
        legend.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        legend.m_21153_(health);
        legend.getPersistentData().m_128347_("NativeMaxHealth", maxHealth);
        legend.getPersistentData().m_128359_("OriginalEntityType", ForgeRegistries.ENTITY_TYPES.getKey(source.m_6095_()).toString());
        MinePieceBridge.clearAction(legend);
        legend.m_6710_(target);
        legend.setYokai(yokai);
        source.m_146870_();
        // The source is already gone at this point, so a refused insertion is reported with an
        // exception and not by a null result.
        if (!level.m_7967_(legend)) throw new IllegalStateException("Could not insert transformed " + profile.id);
        return legend;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        // A true result means ShamrockSummoning handled this entity, and nothing below runs for
        // it.
        if (ShamrockSummoning.tick(event.getEntity())) return;
        LivingEntity living = event.getEntity();
        if (!(living.m_9236_() instanceof ServerLevel level) || !living.m_6084_()) return;
        if (living instanceof LegendEntity legend) {
            // An avatar lives only while its owner exists and is alive, and it skips the
            // summon-expiry rules.
            if (legend.avatar()) { if (legend.avatarOwner() == null || !legend.avatarOwner().m_6084_()) legend.m_146870_(); return; }
            CompoundTag tag = legend.getPersistentData();
            if (tag.m_128441_("SummonExpires")) {
                Entity owner = tag.m_128403_("Summoner") ? FormSupport.resolve(level, tag.m_128342_("Summoner")) : null;
                // A summon ends when its game time is reached or when its summoner cannot be
                // resolved or is dead.
                if (level.m_46467_() >= tag.m_128454_("SummonExpires") || owner == null || !owner.m_6084_()) { legend.m_146870_(); return; }
                if (owner instanceof Mob mob) legend.m_6710_(mob.m_5448_());
            }
            return;
        }
        if (!(living instanceof Mob mob) || mob.m_21525_()) return;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
        if (key == null) return;
        if (key.toString().equals("minepiece:shamrock")) {
            CompoundTag tag = mob.getPersistentData();
            long now = level.m_46467_();
            // Gives each shamrock a stable random id the first time it is seen.
            if (!tag.m_128403_("demoniclegends_cerberus")) tag.m_128362_("demoniclegends_cerberus", UUID.randomUUID());
            // While the shamrock's cerberus can be resolved, it only passes on the shamrock's
            // target and no new roll starts.
            if (tag.m_128403_("LegendCerberus") && FormSupport.resolve(level, tag.m_128342_("LegendCerberus")) instanceof LegendEntity pet) {
                pet.m_6710_(mob.m_5448_());
                return;
            }
            // Losing the target cancels any pending roll, so a new fight always begins with a
            // fresh delay.
            if (mob.m_5448_() == null || !mob.m_5448_().m_6084_()) {
                tag.m_128473_("CerberusRollAt");
                return;
            }
            if (now < tag.m_128454_("CerberusReady")) return;
            // The delay is 20 plus 0 to 60, so 20 to 80 ticks. For example, now 1000 and a roll of
            // 35 give RollAt 1055.
            if (!tag.m_128441_("CerberusRollAt")) tag.m_128356_("CerberusRollAt", now + 20L + mob.m_217043_().m_188503_(61));
            if (now >= tag.m_128454_("CerberusRollAt")) { tag.m_128473_("CerberusRollAt"); summon(mob); }
            return;
        }
        // The threshold is 15% of max health plus a small epsilon to absorb float rounding. At max
        // 1000 it is 150.0001, so health 150 qualifies.
        if (key.toString().equals("minepiece:kaidou") && (mob.m_21223_() <= mob.m_21233_() * .15F + 1.0E-4F || mob.getPersistentData().m_128471_("FlamePhaseRequested"))) {
            ElderHooks.expansionReplace(mob, Profile.KAIDO_FLAMING, false);
            return;
        }
        // Only this mod's own entity types reach the switch; other namespaces stop here.
        if (!key.m_135827_().equals("demoniclegends")) return;
        switch (key.m_135815_()) {
            case "cerberus" -> ElderHooks.expansionReplace(mob, Profile.CERBERUS, false);
            // Mars is created as a yokai only when the mob already has a target.
            case "marcus_mars" -> ElderHooks.expansionReplace(mob, Profile.MARS, mob.m_5448_() != null);
            case "marcus_mars_beast" -> ElderHooks.expansionReplace(mob, Profile.MARS, true);
            default -> {}
        }
    }

    /**
     * This runs at lowest priority so it sees the final amount. It flags a kaidou hit that leaves
     * it alive at or below 15%. Example: max 1000, health 200 and a hit of 60 leave 140, which is
     * at most 150, so the flag is set. A lethal hit is never flagged.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (!entity.m_9236_().f_46443_ && key != null && key.toString().equals("minepiece:kaidou")
            && entity.m_21223_() - event.getAmount() > 0.0F && entity.m_21223_() - event.getAmount() <= entity.m_21233_() * .15F)
            entity.getPersistentData().m_128379_("FlamePhaseRequested", true);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        LivingEntity owner = event.getEntity();
        // Only entities holding a "LegendCerberus" UUID are handled, and their cerberus is
        // discarded along with them.
        if (!(owner.m_9236_() instanceof ServerLevel level) || !owner.getPersistentData().m_128403_("LegendCerberus")) return;
        Entity pet = FormSupport.resolve(level, owner.getPersistentData().m_128342_("LegendCerberus"));
        if (pet != null) pet.m_146870_();
    }
}
