/*
 * Gives NativeHumans.Garling entities a set of FenrirPart sub-entities: the array is built and
 * aligned when the constructor returns, exposed through FenrirMultipart and the multipart getters,
 * and passed to FenrirParts.ids whenever m_20234_ sets a new id.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirMultipart;
import com.obtevan.demoniclegends.fenrir.FenrirPart;
import com.obtevan.demoniclegends.fenrir.FenrirParts;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.mcreator.minepiece.entity.ShamrockEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NativeHumans.Garling.class, remap = false)
public abstract class FenrirGarlingPartsMixin extends ShamrockEntity implements FenrirMultipart {
    @Unique
    private FenrirPart[] newEraFenrirParts;

    /**
     * Needed only so this class compiles against ShamrockEntity's constructor.
     */
    protected FenrirGarlingPartsMixin(EntityType<ShamrockEntity> type, Level level) {
        super(type, level);
    }

    @Inject(method = "<init>(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V", at = @At("RETURN"))
    private void init(EntityType<? extends Mob> type, Level level, CallbackInfo info) {
        newEraFenrirParts = FenrirParts.create(this);
        FenrirParts.align(this);
    }

    @Override
    public FenrirPart[] newEraFenrirParts() {
        return newEraFenrirParts;
    }

    /**
     * The field stays null until the constructor returns, so before then the entity reports no
     * parts and getParts returns null.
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
        // super runs first so the entity's own id is set before its parts are given ids from it.
        super.m_20234_(id);
        FenrirParts.ids(this, newEraFenrirParts, id);
    }
}
