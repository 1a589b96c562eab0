package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.NidhoggBlast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Scales the damage of Nidhogg's blast detonation to 60%. */
@Mixin(value=NidhoggBlast.class, remap=false)
public abstract class ThrudheimDamageMixin {
    /** Damage dealt to players through LegendDamage.hit, and to other entities through hurt. */
    @ModifyArg(method="detonate",
        at=@At(value="INVOKE",target="Lcom/obtevan/demoniclegends/LegendDamage;hit(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/LivingEntity;F)Z"),
        index=3, remap=false)
    private float player(float damage){return damage*0.6F;}
    /**
     * Applies the same 0.6 factor to the hurt amount, argument index 1, so 50 damage becomes 30.
     */
    @ModifyArg(method="detonate",
        at=@At(value="INVOKE",target="Lnet/minecraft/world/entity/LivingEntity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
        index=1, remap=false)
    private float npc(float damage){return damage*0.6F;}
}
