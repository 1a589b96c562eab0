/*
 * Extends EggheadMember without adding any methods; EggheadNamiEntity implements it.
 */
package com.obtevan.demoniclegends.egghead19545;

public interface EggheadArmedMember extends EggheadMember {
}
