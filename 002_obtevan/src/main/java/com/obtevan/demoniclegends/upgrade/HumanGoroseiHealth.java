/*
 * Pins the maximum health of five listed entity types to 400. On the mod bus, Creation gives each
 * listed type outside the minepiece namespace a health attribute of 400. On each server living
 * tick, a lowest-priority handler resets the base max health to 400 and lowers current health to
 * fit. It skips ElderForm entities, LegendEntity in yokai form and entities whose m_6084_ is
 * false. The nusjuro type keeps its stored base health while its form attribute is above zero.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.elders.ElderForm;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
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
    public static final Set<String> IDS = Set.of("demoniclegends:ju_peter", "demoniclegends:marcus_mars", "demoniclegends:warcury", "demoniclegends:saturn", "minepiece:ethanbaron_v_nusjuro");

    /**
     * Lowest priority makes this handler run after other handlers of this event, so its base
     * health is what stands at the end of the tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity human = event.getEntity();
        if (human.m_9236_().f_46443_ || !human.m_6084_() || human instanceof ElderForm) {
            return;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(human.m_6095_());
        // Matches on the full namespaced id string. A type with no registry key gives null and is
        // skipped.
        if (id == null || !IDS.contains(id.toString())) {
            return;
        }
        if (human instanceof LegendEntity legend && legend.yokai()) {
            return;
        }
        if (id.toString().equals("minepiece:ethanbaron_v_nusjuro")) {
            Attribute form = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece", "form"));
            AttributeInstance health = human.m_21051_(Attributes.f_22276_);
            CompoundTag saved = human.getPersistentData();
            // The first base health seen is stored once under NusjuroHumanBaseHealth151 and never
            // overwritten, so that is the value restored later.
            if (health != null && !saved.m_128441_("NusjuroHumanBaseHealth151")) {
                saved.m_128347_("NusjuroHumanBaseHealth151", health.m_22115_());
            }
            // While the form attribute exists and is above 0, a base of exactly 400 is put back to
            // the stored value and the 400 pin below is skipped. Example: stored 300 with a
            // current base of 400 gives 300. If form is missing or 0, the entity falls through to
            // the pin.
            if (form != null && human.m_21051_(form) != null && human.m_21133_(form) > 0.0D) {
                if (health != null && health.m_22115_() == HEALTH) {
                    health.m_22100_(saved.m_128459_("NusjuroHumanBaseHealth151"));
                }
                return;
            }
        }
        AttributeInstance health = human.m_21051_(Attributes.f_22276_);
        // Writes only when the base differs. If m_21223_ then exceeds m_21233_, it is lowered to
        // match, so 600 of 600 becomes 400 of 400.
        if (health != null && health.m_22115_() != HEALTH) {
            health.m_22100_(HEALTH);
            if (human.m_21223_() > human.m_21233_()) {
                human.m_21153_(human.m_21233_());
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Creation {

        @SubscribeEvent
        public static void attributes(EntityAttributeModificationEvent event) {
            // minepiece ids get no attribute from this event. Of those, the tick handler pins only
            // nusjuro, and only while its form is not above 0.
            for (String id : IDS) {
                if (id.startsWith("minepiece:")) {
                    continue;
                }
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
                if (type != null) {
                    // Sets 400 as this type's default value for the health attribute.
                    event.add(type, Attributes.f_22276_, HEALTH);
                }
            }
        }
    }
}
