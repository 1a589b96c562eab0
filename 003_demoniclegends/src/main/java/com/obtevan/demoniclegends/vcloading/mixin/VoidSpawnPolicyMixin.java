/*
 * Holds handlers that either cancel the surrounding call or force a null result, keyed to one
 * policy test. newera$original looks up an entity type's registry key and asks
 * CoexistencePolicy.keepOriginal about its namespace, and newera$originalFamily applies that test
 * across a list. The two event handlers cancel unconditionally, while the type and list handlers
 * act only when the test matches.
 */
package com.obtevan.demoniclegends.vcloading.mixin;

import com.obtevan.demoniclegends.integration.CoexistencePolicy;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Keeps Void Century's variant system away from entity types whose namespace
// the coexistence policy wants left as they are.
@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.feature.variants.MobVariants", remap = false)
public abstract class VoidSpawnPolicyMixin {

    @Unique
    private static boolean newera$original(EntityType<?> type) {
        // A null type never counts as kept, so handlers leave calls with a null type alone.
        if (type == null) {
            return false;
        }
        ResourceLocation key = EntityType.m_20613_(type);
        return key != null && CoexistencePolicy.keepOriginal(key.m_135827_());
    }

    @Unique
    private static boolean newera$originalFamily(List<EntityType<?>> family) {
        // A null or empty list matches nothing; one kept entry is enough to match the whole list.
        return family != null && family.stream().anyMatch(VoidSpawnPolicyMixin::newera$original);
    }

    private static void newera$keepRequestedActors(EntityJoinLevelEvent event, CallbackInfo callbackInfo) {
        // Cancels every call it receives, with no type or policy check.
        callbackInfo.cancel();
    }

    private static void newera$discardPendingUpgrades(TickEvent.ServerTickEvent event, CallbackInfo callbackInfo) {
        callbackInfo.cancel();
    }

    private static void newera$keepOriginalModel(EntityType<?> entityType,
            CallbackInfoReturnable<EntityType<?>> cir) {
        if (newera$original(entityType)) {
            // The null result replaces whatever the intercepted method would return; when the test
            // fails the callback is left untouched and that value stands.
            cir.setReturnValue(null);
        }
    }

    private static void newera$noPreferredDuplicate(List<EntityType<?>> options, boolean isChild,
            CallbackInfoReturnable<EntityType<?>> cir) {
        if (newera$originalFamily(options)) {
            cir.setReturnValue(null);
        }
    }

    private static void newera$stopNewDuplicatePreferences(List<EntityType<?>> options, boolean isChild,
            EntityType<?> base, CallbackInfo callbackInfo) {
        if (newera$originalFamily(options)) {
            callbackInfo.cancel();
        }
    }

    private static void newera$keepOwnStyle(EntityType entityType, CallbackInfoReturnable cir) {
        if (newera$original(entityType)) {
            cir.setReturnValue(null);
        }
    }
}
