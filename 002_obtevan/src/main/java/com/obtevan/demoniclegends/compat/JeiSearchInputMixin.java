/*
 * Empty pseudo mixin naming JEI's search layer; it adds no members.
 */
package com.obtevan.demoniclegends.compat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = JeiHoverBridge.TARGET, remap = false)
public abstract class JeiSearchInputMixin {
}
