/*
 * Exposes the ServerPlayer stored in ShipSlicerAdapter's field p. Callers cast an adapter instance
 * to this interface and call newera$player to read it.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.ships.ShipSlicerAdapter;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ShipSlicerAdapter.class, remap = false)
public interface ShipSlicerPlayer19528Access {
    @Accessor("p")
    ServerPlayer newera$player();
}
