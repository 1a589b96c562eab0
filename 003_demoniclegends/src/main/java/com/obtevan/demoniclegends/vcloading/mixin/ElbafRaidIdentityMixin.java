/*
 * Replaces the entity-type lookup in a raid class's death handler with one that may return a type
 * named in the dying entity's persistent data, falling back to the entity's own type.
 */
package com.obtevan.demoniclegends.vcloading.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.feature.raid.ElbafRaid", remap = false)
public abstract class ElbafRaidIdentityMixin {

    /**
     * Entities that stand in for a Void Century type report that original type to the
     * raid's death handling; everything else reports its own type.
     */
    @Redirect(method = "onDeath", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6095_()Lnet/minecraft/world/entity/EntityType;"),
            remap = false, require = 1)
    private static EntityType<?> newera$encounterType(LivingEntity entity) {
        String original = entity.getPersistentData().m_128461_("NewEraOriginalVoidType189");

        // Only ids in the voidcentury namespace are tried; any other string falls through to the
        // entity's own type.
        if (original.startsWith("voidcentury:")) {
            try {
                ResourceLocation location = new ResourceLocation(original);
                // containsKey is checked first so an unregistered id falls back instead of using
                // getValue's result.
                if (ForgeRegistries.ENTITY_TYPES.containsKey(location)) {
                    return ForgeRegistries.ENTITY_TYPES.getValue(location);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return entity.m_6095_();
    }
}
