/*
 * Fixed stat table for each demonic legend: an id string, haki, health, width, height, reach and
 * two spawn-egg colours, plus predicates that group profiles by size class.
 */
package com.obtevan.demoniclegends;

public enum Profile {
    KID("eustass_kid", 6, 250, 1.0F, 2.2F, 3.8, 10365232, 14068532),
    LOKI("loki", 10, 810, 19.53F, 78.0F, 36, 3154474, 14926972),
    IMUKO("imuko", 8, 300, 1.1F, 2.4F, 3.8, 1445412, 10648008),
    ROCKS("rocks_demonic", 10, 500, 2.3F, 5.0F, 9, 592658, 10098726),
    NIDHOGG("nidhogg", 10, 900, 30.45F, 40.83F, 65, 394760, 7094638),
    DORRY("dorry_demonic", 10, 400, 8, 17, 18, 1183769, 11938614),
    BROGGY("broggy_demonic", 10, 400, 10, 18.5F, 20, 1576985, 13514544),
    CERBERUS("cerberus", 8, 300, 5, 9, 4, 2497826, 14935270),
    RAGNIR("ragnir", 9, 600, 5, 11, 5, 13099758, 7388642),
    MARS("marcus_mars", 10, 555, 1, 2, 5, 14998462, 5257035),
    KAIDO_FLAMING("kaido_flaming", 10, 1000, 9, 12, 20, 16726796, 16762920);

    public final String id; public final int haki;
    public final double health; public final float width;
    public final float height; public final double reach;
    public final int eggPrimary; public final int eggSecondary;
    /**
     * Width and height are floats, so integer arguments such as DORRY's 8 and 17 widen to 8.0 and
     * 17.0.
     */
    Profile(String id,int haki,double health,float width,float height,double reach,int primary,int secondary){
        this.id=id;this.haki=haki;this.health=health;this.width=width;this.height=height;this.reach=reach;this.eggPrimary=primary;this.eggSecondary=secondary;
    }
    public boolean demonicGiant(){return this==DORRY||this==BROGGY;}
    public boolean expansion(){return this==CERBERUS||this==RAGNIR||this==MARS||this==KAIDO_FLAMING;}
    /**
     * Covers LOKI, NIDHOGG, both demonic giants and all four expansion profiles, which leaves only
     * KID, IMUKO and ROCKS returning false.
     */
    public boolean giant(){return this==LOKI||this==NIDHOGG||demonicGiant()||expansion();}
}
