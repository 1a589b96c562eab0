/*
 * Classifies entity ids into crew tiers stored as bit flags, enforces per-crew tier caps and picks
 * fixed health values. It also holds small static helpers for spawn limits, damage and vote
 * resolution. counts tallies the tier bits of a crew and denied turns a full tally into a refusal
 * message. One id can carry several bits, so a single member can fill two caps.
 */
package com.obtevan.demoniclegends.update19521;

import com.obtevan.demoniclegends.egghead19545.EggheadResources;
import com.obtevan.demoniclegends.update19831.Stats90;
import com.obtevan.demoniclegends.update19847.Garp107;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Rules19521 {
    /**
     * Bit i (1<<i) maps to index i in counts and denied, so TOP is 0, YONKO 1, ADMIRAL 2 and OTHER
     * 3.
     */
    public static final int TOP=1,YONKO=2,ADMIRAL=4,OTHER=8;
    public static final Set<String> NAMESPACES=Set.of("minepiece","hakminepiece","demoniclegends","neronaimu","voidcentury","doflamingomob");

    /**
     * Takes the text after the first colon of the canonical id, lower-cased. With no colon,
     * indexOf gives -1, so the whole id is kept.
     */
    public static String path(String id){String c=EggheadResources.canonicalId(id);return c.substring(c.indexOf(':')+1).toLowerCase(Locale.ROOT);} 
    /**
     * The namespace before the colon must be non-empty and in NAMESPACES, so "x" and ":x" both
     * fail. The namespace match is case-sensitive.
     */
    public static boolean supported(String id){int i=id.indexOf(':');return i>0&&NAMESPACES.contains(id.substring(0,i));} 

    private static boolean named(String p,String... values){
        // Matches the whole path, a v_ prefix or a _v suffix. For example, "prime_garp_2" matches
        // "prime_garp", and "marcus_mars" also matches "mars".
        for(String v:values) if(p.equals(v)||p.startsWith(v+"_")||p.endsWith("_"+v)) return true; 
        return false;
    }

    public static int tier(String id){
        if("demoniclegends:prime_ryuma".equals(id)) return TOP;
        if(!supported(id)) return OTHER;
        String p=path(id);
        int tiers=0;
        // heyday is excluded from whitebeard, so whitebeard_heyday is TOP only, while
        // edward_newgate lands in YONKO.
        boolean garp=named(p,"garp","monkey_d_garp","prime_garp"),
            heyday=named(p,"edward_newgate_heyday","prime_whitebeard","whitebeard_prime","whitebeard_heyday"),
            whitebeard=named(p,"edward_newgate","whitebeard")&&!heyday;
        if(garp||heyday||named(p,"roger","gol_d_roger","gold_roger","rocks","rocks_d_xebec","demonic_rocks","dragon","monkey_d_dragon","joyboy","joy_boy","imu","davy_d_jones","davy_jones","mihawk","dracule_mihawk","emeth","iron_giant_emeth","marcus_mars","mars","ju_peter","shepherd_ju_peter","garling","figarland_garling","shamrock","figarland_shamrock","warcury","topman_warcury","nesjuro","nusjuro","ethanbaron_v_nusjuro","saturn","jaygarcia_saturn")) tiers|=TOP;
        // Garp ids reach both the TOP and ADMIRAL lines, so tier returns 5 for them.
        if(garp||named(p,"sengoku","kizaru","borsalino","akainu","sakazuki","aokiji","kuzan","greenbull","greenbul","ryokugyu","aramaki","fujitora","issho")) tiers|=ADMIRAL;
        if(whitebeard||named(p,"big_mom","charlotte_linlin","shanks","kaido","kaidou","blackbeard","marshall_d_teach","luffy_onigashima","luffy_wano_country","elbaph_luffy","elbaf_luffy","luffy_elbaph","luffy_elbaf")) tiers|=YONKO;
        return tiers==0?OTHER:tiers;
    }

    /**
     * A garp id adds one to both c[0] and c[2].
     */
    public static int[] counts(Collection<String> ids){int[] c=new int[4];for(String id:ids){int t=tier(id);for(int i=0;i<4;i++) if((t&(1<<i))!=0) c[i]++;}return c;}

    /**
     * Checks the candidate's bits lowest first and reports the first full cap: one member for each
     * named tier and five for OTHER. For example, with garp in the crew, the candidate sengoku
     * finds c[2]=1 and gets "This crew already has its 1 Admiral." An empty string means the
     * candidate fits.
     */
    public static String denied(Collection<String> ids,String candidate){int[] c=counts(ids);int t=tier(candidate);String[] n={"Top Tier","Yonko","Admiral","other NPC pirate"};for(int i=0;i<4;i++) if((t&(1<<i))!=0&&c[i]>=(i==3?5:1)) return"This crew already has its "+(i==3?"5 other NPC pirates":"1 "+n[i])+"."; return"";} 

    public static double fixedHealth(String id){
        // The order sets precedence: Garp107 wins, then any non-zero Stats90 value, then the
        // checks below. A result of 0 means no fixed health.
        if(Garp107.garp(id)) return 600;double existing=Stats90.health(id);if(existing!=0) return existing;
        if("demoniclegends:prime_ryuma".equals(id)) return 1049;
        if(!supported(id)) return 0;String p=path(id);
        if(p.equals("imu")||p.equals("joyboy")||p.equals("davy_d_jones")||p.equals("davy_jones")) return 1049;
        if(p.equals("monkey_d_garp_2")||p.equals("prime_garp")||p.equals("garp_prime")) return 700;
        if(named(p,"mihawk","dracule_mihawk")) return 650;
        return 0;
    }

    /**
     * Keeps the health fraction, so 50 of an old 100 with target 600 gives 300. Non-positive
     * current health is returned unchanged, an unusable old max only caps current at target, and
     * the result is clamped to [0,target].
     */
    public static float rescaleHealth(float current,float old,float target){if(current<=0)return current;if(old<=0||!Float.isFinite(old))return Math.min(current,target);return Math.max(0,Math.min(target,current/old*target));}

    public record SpawnRule(boolean enabled,int maximum){
        public SpawnRule{if(maximum==0||maximum<-1)throw new IllegalArgumentException("Maximum must be -1 or a positive integer");}
        /**
         * A maximum of 3 admits counts 0 to 2, and a disabled rule admits nothing.
         */
        public boolean admits(int count){return enabled&&(maximum<0||count<maximum);}
    }
    public static final SpawnRule DEFAULT=new SpawnRule(true,-1);

    /**
     * For example, 30 against 12 health gives 12. Non-finite or non-positive input gives 0.
     */
    public static double damage(float amount,float current){return!Float.isFinite(amount)||!Float.isFinite(current)||amount<=0||current<=0?0:Math.min(amount,current);}
    /**
     * Picks the highest finite positive vote, with ties going to the alphabetically smaller key.
     * When mixed, the best vote must reach 80% of relative, within max(1,relative)*1e-7, so
     * relative 10 accepts 8 but not 7.9.
     */
    public static String winner(Map<String,Double> votes,double relative,boolean mixed){String best="";double value=0;for(var e:votes.entrySet()){double v=e.getValue();if(!Double.isFinite(v)||v<=0)continue;if(v>value||(v==value&&(best.isEmpty()||e.getKey().compareTo(best)<0))){value=v;best=e.getKey();}}if(best.isEmpty()||!Double.isFinite(relative)||relative<=0)return"";return!mixed||value+Math.max(1,relative)*1.0e-7>=relative*.8?best:"";}
    public static boolean head(String target){return target.equals("left_head")||target.equals("middle_head")||target.equals("right_head");}private Rules19521(){}
}
