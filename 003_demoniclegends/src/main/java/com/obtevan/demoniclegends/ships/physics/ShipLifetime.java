/*
 * Decides which ships expire and when: TICKS after creation, or at an earlier saved deadline.
 */
package com.obtevan.demoniclegends.ships.physics;

public final class ShipLifetime {
    public static final long TICKS=2400L;
    public static boolean eligible(int type,int state){return state==0&&(type==1||type==5);}
    /**
     * The sum saturates at Long.MAX_VALUE; a saved value counts only within 0..natural, so a saved
     * deadline can shorten the lifetime but never extend it.
     */
    public static long deadline(long created,boolean saved,long stored){long natural=created>Long.MAX_VALUE-TICKS?Long.MAX_VALUE:created+TICKS;return saved&&stored>=0&&stored<=natural?stored:natural;}
    public static boolean due(long now,long deadline){return now>=deadline;} private ShipLifetime(){}
}
