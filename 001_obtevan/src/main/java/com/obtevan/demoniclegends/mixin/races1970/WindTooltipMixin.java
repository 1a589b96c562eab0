/*
 * Replaces the wind fruit item's tooltip with three fixed lines naming the fruit, its four moves
 * and the flight controls.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.wind.WindRegistry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WindRegistry.WindFruitItem.class, remap = false, priority = 12000)
public abstract class WindTooltipMixin {
    @Inject(method = "m_7373_(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Ljava/util/List;Lnet/minecraft/world/item/TooltipFlag;)V", at = @At("HEAD"), cancellable = true)
    private void current(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag, CallbackInfo ci) {
        // The lines are appended to the list passed in, and the cancel after them stops the item's
        // own tooltip code, so the item adds only these three lines, whatever the stack, level or
        // flag.
        lines.add(Component.m_237113_("Kaze Kaze no Mi • Wind Logia"));
        lines.add(Component.m_237113_("Wind Spear • Great Tornado • Cyclone Barrage • Lightning Cyclone"));
        lines.add(Component.m_237113_("Native MinePiece flight: hold Space to rise, crouch to descend."));
        ci.cancel();
    }
}
