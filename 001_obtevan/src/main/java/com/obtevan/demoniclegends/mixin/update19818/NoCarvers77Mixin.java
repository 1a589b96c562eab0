/*
 * Skips NoiseBasedChunkGenerator's m_213679_ pass, which receives a GenerationStep.Carving, for
 * every generator that WorldAtlas76.onePiece accepts. Chunks from those generators get none of
 * that pass's work, while other generators run the original method. The check is keyed on the
 * generator instance rather than on a level or chunk, unlike the sibling hooks that test a level.
 */
package com.obtevan.demoniclegends.mixin.update19818;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NoiseBasedChunkGenerator.class, remap = false)
public abstract class NoCarvers77Mixin {
    @Inject(method = "m_213679_(Lnet/minecraft/server/level/WorldGenRegion;JLnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/biome/BiomeManager;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/world/level/levelgen/GenerationStep$Carving;)V", at = @At("HEAD"), cancellable = true)
    private void mapped(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step, CallbackInfo info) {
        // The double cast through Object is needed because the mixin class is not declared as a
        // subtype of the target; at runtime this is the generator itself. The step argument is
        // ignored, so every Carving value is skipped alike. The region, seed and chunk play no
        // part in the decision.
        if (WorldAtlas76.onePiece((NoiseBasedChunkGenerator) (Object) this)) {
            info.cancel();
        }
    }
}
