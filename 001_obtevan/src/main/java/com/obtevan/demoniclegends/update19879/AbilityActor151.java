/*
 * Lets ability entities expose stored health, maximum, owner and variant, and be broken when
 * depleted.
 */
package com.obtevan.demoniclegends.update19879;

import net.minecraft.world.entity.Entity;

public interface AbilityActor151 {
float newera$hp151();
float newera$max151();
void newera$set151(float hp, float max);
Entity newera$owner151();
int newera$variant151();
void newera$break151();
}
