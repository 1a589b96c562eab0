/*
 * Gives the Gear 5 move slots, the move an NPC of a given kind uses for a slot, and the punch clip
 * for a slot.
 */
package com.obtevan.demoniclegends.combat19541;

import com.obtevan.demoniclegends.combat19538.NativeJetPose19539;

/** Gear 5 move slots and the moves and clips used for them. */
public final class Gear5Moves19541 {
    public static int[] slots(){return new int[]{1,21,22,23,24,26,29,30,31};}
    public static int npc(int kind,int slot){
        int[] s=kind==5?new int[]{38,22,26,24,30,24}:new int[]{21,22,24,23};
        // floorMod wraps any slot, negatives included; with kind 5, slot 7 gives index 1, which is
        // 22.
        return s[Math.floorMod(slot,s.length)];}
    public static String nativeClip(double range,int slot){
        // A range of exactly -7 asks NativeJetPose19539 for the clip; otherwise even slots punch
        // left and odd slots punch right.
        return range==-7 ? NativeJetPose19539.clip(slot) : Math.floorMod(slot,2)==0?"punch_left":"punch_right";}
    private Gear5Moves19541(){}}
