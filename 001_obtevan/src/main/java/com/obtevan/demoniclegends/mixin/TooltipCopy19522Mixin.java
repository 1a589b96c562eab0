/*
 * Redirects each getItemStack call inside the imported onItemTooltip handler, so the handler
 * receives the result of m_41777_ on the event's stack.
 */
package com.obtevan.demoniclegends.mixin;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * require = 1 makes the mixin fail to apply unless at least one such call is found, so a handler
 * without that call is reported at load.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.SetAttributeProcedure", remap = false)
public abstract class TooltipCopy19522Mixin {
    /** Gives the tooltip procedure a copy, so it cannot change the shown stack. */
    @Redirect(method = "onItemTooltip", remap = false, require = 1,
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraftforge/event/entity/player/ItemTooltipEvent;getItemStack()Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack copy(ItemTooltipEvent event) {
        return event.getItemStack().m_41777_();
    }
}
