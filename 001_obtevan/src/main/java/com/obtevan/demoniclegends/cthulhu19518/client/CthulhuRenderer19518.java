package com.obtevan.demoniclegends.cthulhu19518.client;

import com.obtevan.demoniclegends.abyss19536.client.CthulhuEyes19536;
import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Renderer for Davy Jones and his Cthulhu form, with the Cthulhu eyes overlay.
 */
public class CthulhuRenderer19518 extends CachedGeoRenderer {

    public CthulhuRenderer19518(EntityRendererProvider.Context context) {
        super(context, new CthulhuModel19518());

        this.f_114477_ = 1.0F;
        this.batchBones = true;
        // One eyes layer per renderer instance.
        addRenderLayer(new CthulhuEyes19536(this));
    }

    /** The giant form is culled against a greatly inflated bounding box. */
    @Override public boolean m_5523_(Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        if (CthulhuController19518.form(entity)) {
            // Grows the box by 64 on every side, so it spans 128 more on each axis than the
            // entity's own box.
            return frustum.m_113029_(entity.m_20191_().m_82377_(64D, 64D, 64D));
        }
        return super.m_5523_(entity, frustum, camX, camY, camZ);
    }

    /** No sideways tipping on death. */
    public float getDeathMaxRotation(Entity entityLivingBaseIn) { return 0F; }

    @Override public ResourceLocation getTextureOverrideForBone(GeoBone bone, Entity entity, float partialTick) {
        // Every bone takes the eyes texture while the eyes layer redraws the model; otherwise none.
        return CthulhuEyes19536.texture();
    }
}
