/*
 * Adds FenrirPart sub-entities to Player in the same way: the part array is created and aligned at
 * the end of the Player constructor, reported through FenrirMultipart and the multipart getters,
 * and passed to FenrirParts.ids after each m_20234_ call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirMultipart;
import com.obtevan.demoniclegends.fenrir.FenrirPart;
import com.obtevan.demoniclegends.fenrir.FenrirParts;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Player.class, remap = false)
public abstract class FenrirPlayerPartsMixin extends LivingEntity implements FenrirMultipart {
    @Unique
    private FenrirPart[] newEraFenrirParts;

    /**
     * Needed only so this class compiles as a LivingEntity subclass.
     */
    protected FenrirPlayerPartsMixin(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Inject(method = "<init>(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;FLcom/mojang/authlib/GameProfile;)V", at = @At("RETURN"))
    private void init(Level level, BlockPos pos, float yaw, GameProfile profile, CallbackInfo info) {
        newEraFenrirParts = FenrirParts.create(this);
        FenrirParts.align(this);
    }

    @Override
    public FenrirPart[] newEraFenrirParts() {
        return newEraFenrirParts;
    }

    /**
     * Multipart status depends only on whether the field has been filled from FenrirParts.create,
     * which happens at constructor return; calls made during construction see a null array.
     */
    @Override
    public boolean isMultipartEntity() {
        return newEraFenrirParts != null;
    }

    @Override
    public FenrirPart[] getParts() {
        return newEraFenrirParts;
    }

    @Override
    public void m_20234_(int id) {
        // The player's own id is set by super before FenrirParts.ids hands ids to the parts.
        super.m_20234_(id);
        FenrirParts.ids(this, newEraFenrirParts, id);
    }
}
