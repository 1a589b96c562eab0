/*
 * Picks the GUI atlas texture for a dimension id in the demoniclegends namespace.
 */
package com.obtevan.demoniclegends.update19838.client;

import net.minecraft.resources.ResourceLocation;

public final class Atlas98 {
    public static ResourceLocation texture(String dimension) {
        // Each of the six listed voyage dimensions has its own image, and any other id falls back
        // to overworld. Example: "demoniclegends_voyages:zou" gives
        // textures/gui/atlas19838_zou.png.
        String type = switch (dimension) { case "demoniclegends_voyages:wano" -> "wano"; case "demoniclegends_voyages:skypiea" -> "skypiea"; case "demoniclegends_voyages:impeldown" -> "impeldown"; case "demoniclegends_voyages:raids" -> "raids"; case "demoniclegends_voyages:mirror_world" -> "mirror_world"; case "demoniclegends_voyages:zou" -> "zou"; default -> "overworld";};
        return new ResourceLocation("demoniclegends", "textures/gui/atlas19838_" + type + ".png");
    }
    private Atlas98() {}
}
