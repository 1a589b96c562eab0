/*
 * Balance numbers keyed by canonical entity ids, devil fruit item ids and a numeric style
 * selector. path() cuts an id down to the part after its namespace, and the name sets below
 * classify those paths for moveMultiplier, healthBonus and fixedHealth. multiplier combines the
 * character, fruit, swordsman and passive factors, while the remaining helpers clamp or threshold
 * health values.
 */
package com.obtevan.demoniclegends.update1958;

import com.obtevan.demoniclegends.egghead19545.EggheadResources;

import java.util.Set;

public final class BalancePolicy1958 {
    private static final Set<String> STANDARD = Set.of("scopper_gaban","scopper_gaban_old","silvers_rayleigh","silvers_rayleigh_old","dragon","mihawk","mihawk_cross_guild","loki","douglas_bullet","gol_d_roger","aokiji","kizaru","sengoku","ryokugyu");
    private static final Set<String> SANJI = Set.of("elbaph_sanji","sanji_onigashima","sanji_1","sanji_2_years_later","sanji_east_blue");
    private static final Set<String> ZORO = Set.of("elbaph_zoro","zoro_onigashima","zoro_1","zoro_2_years_later","zoro_east_blue");
    private static final Set<String> LUFFY = Set.of("elbaph_luffy","luffy_wano_country","luffy_1","luffy_2_years_later","luffy_east_blue");
    private static final Set<String> TEACH = Set.of("marshall_d_teach","marshall_d_teach_four_emperors");
    private static final Set<String> GARP = Set.of("monkey_d_garp","monkey_d_garp_2");

    /**
     * Returns "" when canonicalization gives null, the id has no colon, or the namespace is
     * neither minepiece nor demoniclegends, so such ids match no set or case; a canonical
     * "minepiece:enel" yields "enel".
     */
    private static String path(String id){String canon=EggheadResources.canonicalId(id);if(canon==null)return"";int colon=canon.indexOf(':');return colon<0||!(canon.startsWith("minepiece:")||canon.startsWith("demoniclegends:"))?"":canon.substring(colon+1);}

    /**
     * Checks run from the highest factor down; the sets do not overlap, so each listed path meets
     * exactly one branch. Garp's 1.35 applies only when swordmanSigned.
     */
    public static float moveMultiplier(String id,boolean swordmanSigned){String path=path(id);if(path.equals("enel"))return 1.70F;if(path.equals("joyboy")||path.equals("harald")||SANJI.contains(path)||ZORO.contains(path))return 1.50F;if(TEACH.contains(path))return 1.35F;if(GARP.contains(path))return swordmanSigned?1.35F:1.0F;if(STANDARD.contains(path)||LUFFY.contains(path))return 1.25F;return 1.0F;}
    /**
     * A null fruit id is matched as "" and falls through to 1.0.
     */
    public static float fruitMultiplier(String fruitId){return switch(fruitId==null?"":fruitId){case "minepiece:item_devil_fruit_goro_goro"->1.70F;case "minepiece:item_devil_fruit_yami_yami","minepiece:item_devil_fruit_gura_gura"->1.35F;case "minepiece:item_devil_fruit_pika_pika","minepiece:item_devil_fruit_hie_hie","minepiece:item_devil_fruit_hito_hito_daibutsu","minepiece:item_devil_fruit_mori_mori","minepiece:item_devil_fruit_gomu_gomu","demoniclegends:kaze_kaze_no_mi"->1.25F;default->1.0F;};}
    /**
     * Takes the larger of the character and fruit factors, lifts it to at least 1.35 for a signed
     * swordsman, then scales it by 1.30 when the passive is on. For example, luffy_1 (1.25) with
     * the goro fruit (1.70) gives 1.70, and 2.21 with the passive.
     */
    public static float multiplier(String entityId,String fruitId,boolean swordmanSigned,boolean passiveActive){float move=Math.max(moveMultiplier(entityId,swordmanSigned),fruitMultiplier(fruitId));if(swordmanSigned)move=Math.max(move,1.35F);return move*(passiveActive?1.30F:1.0F);}
    /**
     * Only a finite whole number selects a style, and stolen always yields the player style; 3.0
     * gives zoro_onigashima, while 3.5 or NaN give minecraft:player.
     */
    public static String selectedStyle(double raw,boolean stolen){if(stolen||!Double.isFinite(raw)||raw!=Math.rint(raw))return "minecraft:player";return switch((int)raw){case 3->"minepiece:zoro_onigashima";case 5->"minepiece:mihawk";case 14->"minepiece:monkey_d_garp";case 16->"minepiece:gol_d_roger";case 18->"minepiece:sanji_onigashima";case 1701->"demoniclegends:loki";default->"minecraft:player";};}
    /**
     * Covers every named set plus joyboy; enel and harald are left out and get their value from
     * fixedHealth instead.
     */
    public static boolean healthBonus(String id){String path=path(id);return STANDARD.contains(path)||SANJI.contains(path)||ZORO.contains(path)||LUFFY.contains(path)||TEACH.contains(path)||GARP.contains(path)||path.equals("joyboy");} 
    /**
     * Every other path gets 0.
     */
    public static double fixedHealth(String id){return switch(path(id)){case "enel"->400;case "harald"->500;default->0;};}
    /**
     * Keeps the recorded health ratio, capped at 1, on the new maximum and clamps the result to
     * 0..newMax; 10 of 20 moved to a maximum of 40 gives 20. Any non-finite input or non-positive
     * maximum returns 0.
     */
    public static float healthAfterChange(float recordedHealth,float recordedMax,float newMax){if(!Float.isFinite(recordedHealth)||!Float.isFinite(recordedMax)||!Float.isFinite(newMax)||recordedMax<=0||newMax<=0)return 0;return Math.max(0,Math.min(newMax,newMax*Math.min(1,recordedHealth/recordedMax)));}
    /**
     * True at or below half health, for example 50 of 100, for a hostile, unstunned entity with
     * positive health.
     */
    public static boolean enelTransform(float health,float max,boolean hostile,boolean stunned){return hostile&&!stunned&&health>0&&max>0&&health/max<=.5F;}
    /**
     * Caps the available amount by both current hearts and the room left after committed; hearts
     * 8, max 10 and committed 5 give 5. A negative committed counts as 0, and any non-finite input
     * gives 0.
     */
    public static float windAvailable(float hearts,float maxHearts,float committed){return Float.isFinite(hearts)&&Float.isFinite(maxHearts)&&Float.isFinite(committed)?Math.max(0,Math.min(hearts,maxHearts-Math.max(0,committed))):0;}
    private BalancePolicy1958(){}
}
