/*
 * Hooks two event buses. A living-tick handler runs StandaloneGears.sync for each ticking entity
 * on the server side only, and a mod-bus handler adds the Joyboy form and size attributes to two
 * entity types.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side Gear 5 sync on each living tick, plus the Joyboy form/size attributes. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GearState {
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // The client-side flag is checked so that sync never runs on client levels.
        if (!event.getEntity().m_9236_().f_46443_) {
            StandaloneGears.sync(event.getEntity());
        }
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends",
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Attributes {
        @SubscribeEvent
        public static void add(
                EntityAttributeModificationEvent event) {
            // Each listed type receives both attributes, so they exist on every entity of those
            // types.
            for (EntityType type : List.of(
                    EntityType.f_20532_,
                    (EntityType) MinepieceModEntities.LUFFY_WANO_COUNTRY.get())) {
                event.add(type, (Attribute) JoyboyRegistry.FORM.get());
                event.add(type, (Attribute) JoyboyRegistry.SIZE.get());
            }
        }
    }
}
