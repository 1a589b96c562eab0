/*
 * Declares a mixin on StartCursedTechniqueProcedure with no members, so it changes none of that
 * procedure's behavior.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = StartCursedTechniqueProcedure.class, remap = false)
public abstract class RaceSkillGateMixin {
}
