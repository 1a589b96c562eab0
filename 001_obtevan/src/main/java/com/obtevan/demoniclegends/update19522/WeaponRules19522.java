/*
 * Static rules that turn item ids into weapon keys with canonical and sort mob ids into families
 * by name fragments with family. defaults gives each family's fallback weapons, and roll applies
 * the 5% drop chance.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.update19521.Rules19521;

import java.util.List;
import java.util.Set;

public final class WeaponRules19522 {
    public static final double CHANCE = 0.05;
    private static final Set<String> SWORDS = Set.of(
            "yoru", "kitetsu_shodai", "griffon", "ace", "murakumogiri", "wado_ichimonji",
            "enma", "kitetsu_sandai", "shusui", "ameno_habakiri", "yubashiri");

    public static boolean name(String key, String... targets) {
        for (String target : targets) {
            // A target matches the whole key, a prefix followed by "_", or a suffix preceded by
            // "_". So "prime_whitebeard" matches "whitebeard", while "shankster" does not match
            // "shanks".
            if (key.equals(target) || key.startsWith(target + "_") || key.endsWith("_" + target)) return true;
        }
        return false;
    }

    public static String canonical(String id) {
        // These three ids pass through unchanged.
        if (id.equals("demoniclegends:cerberus") || id.equals("demoniclegends:eclipse")
                || id.equals("demoniclegends:hammer")) return id;
        if (!id.startsWith("minepiece:")) return "";
        String path = Rules19521.path(id);
        // Strips "_blade": the path "enma_blade" becomes "enma", giving "minepiece:enma". Paths
        // not in SWORDS give "".
        if (path.endsWith("_blade")) path = path.substring(0, path.length() - 6);
        return SWORDS.contains(path) ? "minepiece:" + path : "";
    }

    public static String family(String attackerId) {
        // Checks run in order and the first match wins, so loki is tested before the others.
        if (!Rules19521.supported(attackerId)) return "";
        String path = Rules19521.path(attackerId);
        if (name(path, "loki")) return "loki";
        if (name(path, "mihawk", "dracule_mihawk")) return "mihawk";
        if (name(path, "nusjuro", "nasujuro", "nesjuro", "ethanbaron_v_nusjuro")) return "nusjuro";
        if (name(path, "shamrock", "figarland_shamrock")) return "shamrock";
        if (name(path, "shanks")) return "shanks";
        if (name(path, "roger", "gol_d_roger", "gold_roger")) return "roger";
        if (name(path, "edward_newgate", "whitebeard", "prime_whitebeard")) return "whitebeard";
        if (name(path, "zoro", "roronoa_zoro", "elbaph_zoro")) return "zoro";
        if (name(path, "oden", "kouzuki_oden", "kozuki_oden")) return "oden";
        if (name(path, "rocks", "rocks_d_xebec", "demonic_rocks")) return "rocks";
        return "";
    }

    public static List<String> defaults(String family) {
        return switch (family) {
            case "mihawk" -> List.of("minepiece:yoru");
            case "nusjuro" -> List.of("minepiece:kitetsu_shodai");
            case "shamrock" -> List.of("demoniclegends:cerberus");
            case "shanks" -> List.of("minepiece:griffon");
            case "roger" -> List.of("minepiece:ace");
            case "rocks" -> List.of("minepiece:griffon");
            case "loki" -> List.of("demoniclegends:hammer");
            case "whitebeard" -> List.of("minepiece:murakumogiri");
            case "zoro" -> List.of("minepiece:wado_ichimonji", "minepiece:enma", "minepiece:kitetsu_sandai");
            case "oden" -> List.of("minepiece:enma", "minepiece:ameno_habakiri");
            default -> List.of();
        };
    }

    /**
     * Half-open range [0, 0.05), so negative values and 0.05 itself fail.
     */
    public static boolean roll(double value) {
        return value >= 0 && value < CHANCE;
    }

    private WeaponRules19522() {}
}
