/*
 * Reports whether a living entity has either registered haoshoku_infusion effect, from this mod's
 * namespace or from voidcentury's.
 */
package com.obtevan.demoniclegends.standalone;

// Effects that count as an active infusion.
public final class InfusionSources {
    private static final net.minecraft.resources.ResourceLocation[] IDS = {
            new net.minecraft.resources.ResourceLocation("demoniclegends", "haoshoku_infusion"),
            new net.minecraft.resources.ResourceLocation("voidcentury", "haoshoku_infusion")};

    public static boolean infused(net.minecraft.world.entity.Entity entity) {
        if (!(entity instanceof net.minecraft.world.entity.LivingEntity living))
            return false;
        // An id missing from the Forge effect registry yields null and is skipped, so either
        // namespace may be absent. The first effect found on the entity returns true.
        for (net.minecraft.resources.ResourceLocation id : IDS) {
            net.minecraft.world.effect.MobEffect effect =
                    net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getValue(id);
            if (effect != null && living.m_21023_(effect))
                return true;
        }
        return false;
    }

    private InfusionSources() {}
}
