/*
 * Forces a maximum health of 400 on a fixed set of entity types during each server-side living
 * tick. The handler runs at lowest priority, so it acts after other handlers, and it skips
 * ElderForm instances and yokai legends. For the Nusjuro type it saves the original base health
 * once, and while its "minepiece:form" attribute is above zero it restores that base instead of
 * forcing 400. Creation gives this mod's own listed types a max-health attribute with a default of
 * 400 when attributes are built.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.elders.ElderForm;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class HumanGoroseiHealth {
    public static final double HEALTH = 400D;
    public static final Set<String> IDS = Set.of(
            "demoniclegends:ju_peter", "demoniclegends:marcus_mars",
            "demoniclegends:warcury", "demoniclegends:saturn",
            "minepiece:ethanbaron_v_nusjuro");

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Client-side ticks and dead entities are ignored.
        if (entity.m_9236_().f_46443_ || !entity.m_6084_() || entity instanceof ElderForm) return;
        var key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Types with no registry key or outside the list are left alone.
        if (key == null || !IDS.contains(key.toString())) return;
        if (entity instanceof LegendEntity legend && legend.yokai()) return;
        if (key.toString().equals("minepiece:ethanbaron_v_nusjuro")) {
            var form = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece", "form"));
            AttributeInstance value = entity.m_21051_(Attributes.f_22276_);
            CompoundTag tag = entity.getPersistentData();
            // Saves the base health only once, from the first tick that reaches here.
            if (value != null && !tag.m_128441_("NusjuroHumanBaseHealth151")) tag.m_128347_("NusjuroHumanBaseHealth151", value.m_22115_());
            if (form != null && entity.m_21051_(form) != null && entity.m_21133_(form) > 0D) {
                // Restores the saved base only while the value is exactly 400, so changes made by
                // other code are kept.
                if (value != null && value.m_22115_() == HEALTH) value.m_22100_(tag.m_128459_("NusjuroHumanBaseHealth151"));
                return;
            }
        }
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        // The equality check stops the base from being set again on every tick.
        if (health == null || health.m_22115_() == HEALTH) return;
        health.m_22100_(HEALTH);
        // Clamps current health to the new max, so 500 of 400 becomes 400.
        if (entity.m_21223_() > entity.m_21233_()) entity.m_21153_(entity.m_21233_());
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Creation {
        @SubscribeEvent
        public static void attributes(EntityAttributeModificationEvent event) {
            for (String id : IDS) {
                // Types in the other namespace are skipped here and get their health only from the
                // tick handler.
                if (id.startsWith("minepiece:")) continue;
                EntityType type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
                // Ids missing from the registry are skipped.
                if (type != null) event.add(type, Attributes.f_22276_, HEALTH);
            }
        }
    }
}
