/*
 * Egghead crew entities implement this to report a lowercase name such as "nami".
 */
package com.obtevan.demoniclegends.egghead19545;

public interface EggheadMember {

    String eggheadName();
}
