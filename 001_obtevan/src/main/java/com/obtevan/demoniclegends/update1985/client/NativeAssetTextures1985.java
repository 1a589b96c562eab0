/*
 * Maps texture ids to resource locations by prefix, checked in order: the zoro and stussy prefixes
 * give fixed minepiece textures, the bust prefix picks a chest texture by entity type, and any
 * other id gives null.
 */
package com.obtevan.demoniclegends.update1985.client;

import com.obtevan.demoniclegends.egghead19545.EggheadNamiEntity;
import com.obtevan.demoniclegends.egghead19545.EggheadRobinEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class NativeAssetTextures1985 {

    private NativeAssetTextures1985() {
    }

    public static ResourceLocation texture(Entity entity, String id) {
        if (id.startsWith("native_zoro_")) {
            return new ResourceLocation("minepiece", "textures/entities/zoro_2yearslater.png");
        }

        if (id.startsWith("native_stussy_1985")) {
            return new ResourceLocation("minepiece", "textures/entities/stussy.png");
        }

        if (id.startsWith("native_bust_1985")) {
            // Nami entities get native_chest_nami1985.png, Robin entities get robin, and any other
            // entity falls back to stussy.
            String suffix = entity instanceof EggheadNamiEntity ? "nami" : entity instanceof EggheadRobinEntity ? "robin" : "stussy";

            return new ResourceLocation("demoniclegends", "textures/entity/native_chest_" + suffix + "1985.png");
        }

        return null;
    }
}
