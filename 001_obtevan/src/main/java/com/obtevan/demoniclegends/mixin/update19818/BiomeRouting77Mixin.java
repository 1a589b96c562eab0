package com.obtevan.demoniclegends.mixin.update19818;

import com.obtevan.demoniclegends.update19818.BiomeRouting77;

import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = ChunkAccess.class, remap = false)
public abstract class BiomeRouting77Mixin {
    @ModifyVariable(method = "m_183442_(Lnet/minecraft/world/level/biome/BiomeResolver;Lnet/minecraft/world/level/biome/Climate$Sampler;)V", at = @At("HEAD"), argsOnly = true)
    private BiomeResolver mapped(BiomeResolver resolver) {
        // A chunk's biome fill goes through the sea-band and landmark routing; BiomeRouting77
        // hands back any resolver other than the onePiece world's own unchanged.
        return BiomeRouting77.wrap(resolver);
    }
}
