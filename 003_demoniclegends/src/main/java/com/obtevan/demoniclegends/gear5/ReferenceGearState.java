package com.obtevan.demoniclegends.gear5;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The running reference move of a Gear 5 Luffy and its start tick, held in two synced attributes
 * so the client poses and effects follow the server cast.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ReferenceGearState {
    /** Both stay null until registration runs. */
    public static Attribute MOVE, START;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ATTRIBUTES, helper -> {
            MOVE = new RangedAttribute("attribute.demoniclegends.reference_gear_move", 0.0D, 0.0D, 3.0D).m_22084_(true);
            START = new RangedAttribute("attribute.demoniclegends.reference_gear_start", 0.0D, 0.0D, 9_007_199_254_740_991.0D).m_22084_(true);
            helper.register(new ResourceLocation("demoniclegends", "reference_gear_move"), MOVE);
            helper.register(new ResourceLocation("demoniclegends", "reference_gear_start"), START);
        });
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeModificationEvent event) {
        if (MOVE == null || START == null) return;
        event.add(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), MOVE);
        event.add(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), START);
    }

    /** 0 when no move runs or the entity lacks the attribute, else 1 to 3. */
    public static int move(LivingEntity entity) {
        AttributeInstance move = MOVE == null ? null : entity.m_21051_(MOVE);
        return move == null ? 0 : (int) move.m_22115_();
    }

    /**
     * Ticks since the move started, with the partial tick. The start is stored plus one, so a cast
     * begun at world time 0 still reads as running.
     */
    public static double age(LivingEntity entity, float partialTick) {
        AttributeInstance start = START == null ? null : entity.m_21051_(START);
        if (start == null || start.m_22115_() <= 0.0D) return -1.0D;
        return entity.m_9236_().m_46467_() - (start.m_22115_() - 1.0D) + partialTick;
    }

    /** Move 0 clears the state. */
    public static void set(LivingEntity entity, int move, long start) {
        AttributeInstance moveValue = MOVE == null ? null : entity.m_21051_(MOVE);
        AttributeInstance startValue = START == null ? null : entity.m_21051_(START);
        if (moveValue == null || startValue == null) return;
        moveValue.m_22100_(move);
        startValue.m_22100_(move == 0 ? 0.0D : start + 1.0D);
    }

    private ReferenceGearState() {}
}
