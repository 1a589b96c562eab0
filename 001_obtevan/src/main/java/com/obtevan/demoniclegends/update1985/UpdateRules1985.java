/*
 * Holds shared balance numbers and the name rule for disarmed strawhat crew.
 */
package com.obtevan.demoniclegends.update1985;

import java.util.Locale;

public final class UpdateRules1985 {
  public static final int VENOM_DURATION = 200;
  public static final int VENOM_INTERVAL = 20;
  public static final float ROCKS_HEALTH = 600.0F;

  private UpdateRules1985() {
  }

  public static float venomDamage(float maxHealth) {
    // Two percent of max health, so 600 gives 12; NaN, infinite or non-positive max health gives
    // 0.
    return Float.isFinite(maxHealth) && maxHealth > 0.0F ? maxHealth * 0.02F : 0.0F;
  }

  public static double fistRadius(int awakening) {
    return awakening == 3 ? 12.0 : 8.0;
  }

  public static boolean disarmedStrawhat(String path) {
    // An optional place prefix, a crew name, then 1, 2 or an underscore suffix: egghead_luffy2
    // matches, but luffy3 does not.
    return path != null && path.toLowerCase(Locale.ROOT).matches(
        "(?:(?:egghead|elbaph|elbaf|onigashima)_)?(?:luffy|sanji|nami|robin|usopp|ussopp|chopper|franky|jinbe|jinbei)(?:[12]|_.*)?");
  }
}
