/*
 * Takes over ChainedGenerator's m_213609_ pass for any chunk that WorldAtlas76 places sites in.
 * Levels that onePiece accepts first get Terrain77 applied to the chunk. Each site's blueprint is
 * then opened, placed, loot-seeded and, for landmarks, upgraded. A chunk with no sites calls
 * Dawn118 and returns without cancelling, so the original pass still runs. A chunk with sites gets
 * ocean repair in onePiece levels, cancels the original pass, and then calls Dawn118.
 */
package com.obtevan.demoniclegends.mixin.update19817;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.LandmarkUpgrade77;
import com.obtevan.demoniclegends.update19818.Terrain77;
import com.obtevan.demoniclegends.update19820.Loot79;
import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.obtevan.demoniclegends.update19846.OceanRepair106;
import com.obtevan.demoniclegends.update19858.Dawn118;

import java.io.IOException;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChunkGenerator.class, remap = false)
public abstract class WorldGeneration76Mixin {
    @Inject(method = "m_213609_(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/world/level/StructureManager;)V", at = @At("HEAD"), cancellable = true)
    private void islands(WorldGenLevel worldGenLevel, ChunkAccess chunk, StructureManager featureManager, CallbackInfo info) {
        // Terrain shaping runs before the site lookup and the empty-chunk early return, so it
        // reaches every chunk of a onePiece level, including chunks without sites.
        if (WorldAtlas76.onePiece(worldGenLevel)) {
            Terrain77.apply(chunk);
        }
        ChunkPos pos = chunk.m_7697_();
        List<WorldAtlas76.Site> placed = WorldAtlas76.at(worldGenLevel, pos.f_45578_, pos.f_45579_);
        // Returning here without cancelling lets the vanilla pass decorate the chunk after Dawn118
        // has run.
        if (placed.isEmpty()) {
            Dawn118.generatedOutside(worldGenLevel, chunk);
            return;
        }
        for (WorldAtlas76.Site place : placed) {
            try {
                Blueprint76 island = StructureSafety83.open(place);
                // A null blueprint skips only this site, and the remaining sites in the list still
                // get placed.
                if (island == null) {
                    continue;
                }
                // chunk offset relative to the site origin, in chunks
                island.place(chunk, place, pos.f_45578_ * 16 - place.x() >> 4, pos.f_45579_ * 16 - place.z() >> 4);
                // Shift binds looser than subtraction, so this is (chunkBlock - siteX) >> 4. For
                // example, f_45578_ = 3 and x() = 20 give (48 - 20) >> 4 = 1, while f_45578_ = 0
                // gives -20 >> 4 = -2 because the shift floors negatives. Loot gets the same
                // offsets as place.
                Loot79.seed(chunk, place, pos.f_45578_ * 16 - place.x() >> 4, pos.f_45579_ * 16 - place.z() >> 4, worldGenLevel.m_6018_().m_7328_());
                if (LandmarkUpgrade77.landmark(place)) {
                    LandmarkUpgrade77.generated(worldGenLevel, chunk);
                }
            } catch (IOException | RuntimeException e) {
                // Both IOException and RuntimeException from any step for one site are reported
                // with its file, and the loop continues. A failure partway through can therefore
                // leave that site partly placed.
                StructureSafety83.failed("generate island", place.file(), e);
            }
        }
        if (WorldAtlas76.onePiece(worldGenLevel)) {
            // Ocean repair gets the full site list, including any site that was skipped or failed
            // above.
            OceanRepair106.generated(worldGenLevel, chunk, placed);
        }
        // cancel only marks the callback, so the Dawn118 call below still runs, and the vanilla
        // pass is skipped after this handler returns.
        info.cancel();
        Dawn118.generatedOutside(worldGenLevel, chunk);
    }
}
