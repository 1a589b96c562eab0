/*
 * Adds extra attributes to a fixed set of entity types, and each tick it calls
 * StandaloneGears.sync for every living entity whose level has f_46443_ unset. The nested class
 * listens on the mod bus for attribute setup, while the tick handler listens on the main Forge
 * bus.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.upgrade.ElbaphRegistry;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GearState {
    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Attributes {
        @SubscribeEvent
        public static void add(EntityAttributeModificationEvent event) {
            // Both listed types gain FORM and SIZE.
            for (EntityType<? extends LivingEntity> type : List.of(EntityType.f_20532_,
                    MinepieceModEntities.LUFFY_WANO_COUNTRY.get())) {
                event.add(type, JoyboyRegistry.FORM.get());
                event.add(type, JoyboyRegistry.SIZE.get());
            }
            // The Wano Luffy type and ElbaphRegistry.LUFFY each gain the slam start, slam target
            // and giant move attributes.
            event.add(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(),
                    JoyboyRegistry.SLAM_START.get());
            event.add(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(),
                    JoyboyRegistry.SLAM_TARGET.get());
            event.add(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(),
                    JoyboyRegistry.GIANT_MOVE.get());
            event.add(ElbaphRegistry.LUFFY.get(), JoyboyRegistry.SLAM_START.get());
            event.add(ElbaphRegistry.LUFFY.get(), JoyboyRegistry.SLAM_TARGET.get());
            event.add(ElbaphRegistry.LUFFY.get(), JoyboyRegistry.GIANT_MOVE.get());
            // For the JOYBOY type, each of the same three attributes is added only when the type
            // does not already have it.
            for (Attribute attribute : List.of(JoyboyRegistry.SLAM_START.get(),
                    JoyboyRegistry.SLAM_TARGET.get(), JoyboyRegistry.GIANT_MOVE.get()))
                if (!event.has(JoyboyRegistry.JOYBOY.get(), attribute))
                    event.add(JoyboyRegistry.JOYBOY.get(), attribute);
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // The tick event fires for every living entity on every tick, so this check is the only
        // filter before the sync.
        if (!event.getEntity().m_9236_().f_46443_) StandaloneGears.sync(event.getEntity());
    }
}
