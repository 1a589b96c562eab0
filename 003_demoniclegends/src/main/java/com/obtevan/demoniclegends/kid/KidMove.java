/*
 * Ten moves, each with title, cost, cooldown, damage, bounty and range, plus which ones charge,
 * which need ROTTEN, and lookup by wrapped index.
 */
package com.obtevan.demoniclegends.kid;

public enum KidMove {
    REPEL("Repel",40,120,22,0,0), GIBSON("Punk Gibson",100,160,45,0,6),
    ROTTEN("Punk Rotten",150,600,0,100_000_000,0), VISE("Punk Vise",85,140,50,100_000_000,12),
    SLAM("Slam Gibson",100,200,56,100_000_000,12), PISTOLS("Punk Pistols",110,240,9,50_000_000,40),
    ASSIGN("Assign — Magnetic Awakening",130,280,0,1_000_000_000,14), CLASH("Punk Clash",170,340,66,1_000_000_000,28),
    BULL("Punk Corna Dio",220,440,85,1_500_000_000L,36), RAIL("Damned Punk",330,800,75,2_000_000_000L,64);
    public final String title; public final int cost,cooldown; public final float damage; public final long bounty; public final double range;
    KidMove(String t,int c,int cd,float d,long b,double r){title=t;cost=c;cooldown=cd;damage=d;bounty=b;range=r;}
    /**
     * RAIL charges for up to 60 ticks, REPEL and GIBSON for 30.
     */
    public boolean chargeable(){return this==REPEL||this==GIBSON||this==RAIL;} public int maxCharge(){return this==RAIL?60:30;}
    public boolean rottenOnly(){return this==VISE||this==SLAM;} public String ready(){return "KidReady171_"+name();}
    /**
     * The index wraps both ways: at(10) is REPEL and at(-1) is RAIL.
     */
    public static KidMove at(int i){return values()[Math.floorMod(i,values().length)];}
    /**
     * A non-finite max becomes 1000 and values below 1 become 1; soul 500 with max 200 gives 100.
     */
    public static double energy(int soul,double max){return soul*Math.max(1,Double.isFinite(max)?max:1000)/1000.0;}
}
