/*
 * Keeps Joyboy gear state in step with each living entity and gives selected entity types the
 * attributes that state uses. The tick handler passes each living entity to StandaloneGears.sync,
 * but only when m_9236_().f_46443_ is false. The nested Attributes class listens on the mod bus
 * and attaches FORM, SIZE and the slam and move attributes to the chosen types.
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
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Sync is skipped whenever f_46443_ is true, so it runs on one side only.
        if (!event.getEntity().m_9236_().f_46443_) {
            StandaloneGears.sync(event.getEntity());
        }
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Attributes {
        /**
         * This runs on the mod bus as the attribute sets are built, so any type left out here
         * never has these attributes.
         */
        @SubscribeEvent
        public static void add(EntityAttributeModificationEvent event) {
            // EntityType.f_20532_ gets only FORM and SIZE, while LUFFY_WANO_COUNTRY also gets the
            // three slam and move attributes below.
            for (EntityType<? extends LivingEntity> type : List.of(EntityType.f_20532_, MinepieceModEntities.LUFFY_WANO_COUNTRY.get())) {
                event.add(type, JoyboyRegistry.FORM.get());
                event.add(type, JoyboyRegistry.SIZE.get());
            }
            event.add(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), JoyboyRegistry.SLAM_START.get());
            event.add(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), JoyboyRegistry.SLAM_TARGET.get());
            event.add(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), JoyboyRegistry.GIANT_MOVE.get());
            event.add(ElbaphRegistry.LUFFY.get(), JoyboyRegistry.SLAM_START.get());
            event.add(ElbaphRegistry.LUFFY.get(), JoyboyRegistry.SLAM_TARGET.get());
            event.add(ElbaphRegistry.LUFFY.get(), JoyboyRegistry.GIANT_MOVE.get());
            // Joyboy may already carry these attributes; only add the missing ones
            for (Attribute attribute : List.of(JoyboyRegistry.SLAM_START.get(), JoyboyRegistry.SLAM_TARGET.get(), JoyboyRegistry.GIANT_MOVE.get())) {
                if (!event.has(JoyboyRegistry.JOYBOY.get(), attribute)) {
                    event.add(JoyboyRegistry.JOYBOY.get(), attribute);
                }
            }
        }
    }
}
