/*
 * Holds the fixed stats for the six nightmare kinds; the entity and combat code read their height,
 * width, haki, damage and reach.
 */
package com.obtevan.demoniclegends.nightmares;

public enum NightmareKind {
    ZAZA("rain_god_zaza","rain_god_zaza",92.5f,32,1000,9,24,30),
    WOLF("nightmare_wolf","nightmare_wolf",27.75f,11,500,5,22,12),
    OGRE("nightmare_ogre","nightmare_draugr",32.375f,11,600,5,28,13),
    ELEPHANT("nightmare_elephant","nightmare_nika",32.375f,5.9f,650,5,26,13.5),
    SERPENT("nightmare_serpent","nightmare_nidhogg",27.75f,12,600,5,24,14.5),
    CLOUD("nightmare_cloud","nightmare_cloud",27.75f,18,450,5,12,16);
    public final String id,model; public final float height,width,damage; public final int health,haki; public final double reach;
    /**
     * The arguments run id, model, height, width, health, haki, damage and reach, so OGRE has
     * damage 28 and reach 13.
     */
    NightmareKind(String i,String m,float h,float w,int hp,int hk,float d,double r){id=i;model=m;height=h;width=w;health=hp;haki=hk;damage=d;reach=r;}
}
