/*
 * Lets the renderer swap in an uncoated-arm skin for the Wano Luffy entity when Haki82 reports no
 * coating. uncoatedArm decides, bone by bone, whether a GeckoLib bone belongs to a bare arm.
 * texture picks the matching uncoated texture for the current gear.
 */
package com.obtevan.demoniclegends.update19838.client;

import com.obtevan.demoniclegends.client.ElbaphLuffyModel;
import com.obtevan.demoniclegends.update19823.Haki82;

import java.util.Locale;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.cache.object.GeoBone;

public final class NpcSkin98 {
    public static boolean uncoatedArm(GeoBone bone, LivingEntity entity) {
        if (!(entity instanceof LuffyWanoCountryEntity) || Haki82.coated(entity)) return false;
        // The walk climbs from the bone through its parents, at most 48 levels. Names are
        // lowercased with underscores removed, and item or weapon is tested before arm. Example:
        // "Left_Arm_Item" becomes "leftarmitem" and returns false.
        for (int depth = 0; bone != null && depth < 48; depth++, bone = bone.getParent()) {
            String name = bone.getName().toLowerCase(Locale.ROOT).replace("_", ""); if (name.contains("item") || name.contains("weapon")) return false;
            if (name.contains("arm")) return true;
        }
        return false;
    }

    public static ResourceLocation texture(LivingEntity entity) {
        // The cast requires a LuffyWanoCountryEntity. Gear five takes priority, then gear four
        // value 1 or 2. Example: no gear five and gear 2 give
        // elbaph_luffy_gear4_snakeman_uncoated19858.png.
        LuffyWanoCountryEntity luffy = (LuffyWanoCountryEntity)entity; int gear = ElbaphLuffyModel.gearFour(luffy);
        String base = ElbaphLuffyModel.gearFive(luffy) ? "elbaph_luffy_gear5" : gear == 1 ? "elbaph_luffy_gear4_bounceman" : gear == 2 ? "elbaph_luffy_gear4_snakeman" : "elbaph_luffy";
        return new ResourceLocation("demoniclegends", "textures/entity/" + base + "_uncoated19858.png");
    }
    private NpcSkin98() {}
}
