/*
 * True only for the minepiece path luffy_wano_country, or for the demoniclegends paths
 * elbaph_luffy and egghead_luffy. A null argument gives false.
 */
package com.obtevan.demoniclegends.combat19540;

public final class LuffyEggPolicy19540 {
    public static boolean matches(String source, String path) {
        return "minepiece".equals(source) && "luffy_wano_country".equals(path)
            || "demoniclegends".equals(source)
            && ("elbaph_luffy".equals(path) || "egghead_luffy".equals(path));
    }

    private LuffyEggPolicy19540() {}
}
