/*
 * Swaps the Luffy entity's model and texture for this mod's own unless the hakminepiece "form"
 * attribute equals 5, and keeps animation consistent across that swap. A weak map remembers each
 * entity's last form, and a change clears the cached animation state. After the parent's
 * animations run, the cape bone is tilted by speed.
 */
package com.obtevan.demoniclegends.client;

import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.model.LuffyWanoCountryModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.core.animation.AnimationState;

public final class ElbaphLuffyModel extends LuffyWanoCountryModel {
    /**
     * Weak keys let entities that are no longer referenced be collected without explicit removal.
     */
    private final java.util.Map<LuffyWanoCountryEntity,Boolean> forms=new WeakHashMap<>();
    private static final ResourceLocation GEO=new ResourceLocation("demoniclegends","geo/elbaph_luffy.geo.json");
    private static final ResourceLocation TEXTURE=new ResourceLocation("demoniclegends","textures/entity/elbaph_luffy.png");
    static boolean gearFive(LuffyWanoCountryEntity entity){
        Attribute form=ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("hakminepiece","form"));
        // Returns false when the attribute is not registered or the entity lacks it, which selects
        // the mod's own model.
        return form!=null&&entity.m_21051_(form)!=null&&entity.m_21133_(form)==5;
    }
    @Override public ResourceLocation getModelResource(LuffyWanoCountryEntity e){return gearFive(e)?super.getModelResource(e):GEO;}
    @Override public ResourceLocation getTextureResource(LuffyWanoCountryEntity e){return gearFive(e)?super.getTextureResource(e):TEXTURE;}
    @Override public void setCustomAnimations(LuffyWanoCountryEntity animatable,long instanceId,AnimationState<LuffyWanoCountryEntity> state){
        boolean now=gearFive(animatable);
        // The first put for an entity returns null, so its first frame never resets.
        Boolean before=forms.put(animatable,now);
        // Switching form swaps the model, so stale animation state has to be dropped
        if(before!=null&&before!=now){
            var manager=animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
            manager.clearSnapshotCache();
            for(var c:manager.getAnimationControllers().values()) c.forceAnimationReset();
        }
        super.setCustomAnimations(animatable,instanceId,state);
        var cape=getAnimationProcessor().getBone("cape");
        // Tilt grows with squared speed and caps at 1 once that reaches 0.125, then sways with a
        // sine between -0.11 and -0.2 radians at full speed; at rest it stays at -0.035.
        if(cape!=null) cape.setRotX(-0.035F-(float)Math.min(1,animatable.m_20184_().m_82556_()*8)*(0.12F+0.045F*(float)Math.sin((animatable.f_19797_+state.getPartialTick())*0.24D)));
    }
}
