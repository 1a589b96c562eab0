/*
 * GeckoLib render layer that draws the third eye on a model's head bone. For each baked model it
 * finds one head bone, first from a list of exact names and then by a depth-first search for any
 * name containing "head", and caches that bone with its eye rectangle from EyeSurface112.
 * renderForBone runs for each bone but draws only on the cached one, using the current pose.
 * Events adds the layer to each GeckoLib entity renderer once.
 */
package com.obtevan.demoniclegends.update19852.client;

import com.obtevan.demoniclegends.client.performance.GeoMeshFrame;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** GeckoLib render layer that draws the third eye on the model's head bone. */
public final class GeoEye112<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    private record Anchor(GeoBone bone, EyeSurface112.Surface surface) {}

    /**
     * Weak keys let entries go once a baked model is no longer referenced; a null result from head
     * is not stored, so models without a head are searched again on every call.
     */
    private final Map<BakedGeoModel, Anchor> cache = new WeakHashMap<>();

    public GeoEye112(GeoRenderer<T> renderer) { super(renderer); }

    private Anchor head(BakedGeoModel model) {
        for (String name : new String[]{"head", "Head", "head1", "Head1", "main_head", "head_main", "head2"}) {
            Optional<GeoBone> bone = model.getBone(name);
            if (bone.isPresent()) {
                // A named bone whose mesh has no face toward negative z is passed over in favour
                // of the next name.
                EyeSurface112.Surface face = EyeSurface112.find(GeoMeshFrame.pack(bone.get()), 32);
                if (face != null) return new Anchor(bone.get(), face);
            }
        }
        for (GeoBone top : model.topLevelBones()) { Anchor found = find(top); if (found != null) return found; }
        return null;
    }

    private Anchor find(GeoBone bone) {
        // Locale.ROOT keeps the lowercasing independent of the user's locale.
        if (bone.getName().toLowerCase(Locale.ROOT).contains("head")) {
            EyeSurface112.Surface face = EyeSurface112.find(GeoMeshFrame.pack(bone), 32);
            if (face != null) return new Anchor(bone, face);
        }
        for (GeoBone child : bone.getChildBones()) { Anchor found = find(child); if (found != null) return found; }
        return null;
    }

    @Override
    public void renderForBone(PoseStack stack, T animatable, GeoBone bone, RenderType type,
            MultiBufferSource source, VertexConsumer buffer, float partialTick, int light, int overlay) {
        if (!(animatable instanceof Entity entity) || !ThirdEye112.enabled(entity) || bone.isHidden()) return;
        Anchor anchor = cache.computeIfAbsent(getDefaultBakedModel(animatable), this::head);
        // The comparison is by identity, so only the exact bone object found for the default baked
        // model draws the eye.
        if (anchor != null && anchor.bone == bone)
            ThirdEye112.draw(anchor.surface, stack.m_85850_().m_252922_(), stack.m_85850_().m_252943_(), source, light);
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
    public static final class Events {
        @SubscribeEvent
        public static void layers(GeoRenderEvent.Entity.CompileRenderLayers event) {
            GeoEntityRenderer renderer = event.getRenderer();
            // This check keeps repeated compile events from stacking duplicate eye layers on one
            // renderer.
            if (renderer.getRenderLayers().stream().noneMatch(layer -> layer instanceof GeoEye112))
                renderer.addRenderLayer(new GeoEye112<>(renderer));
        }
    }
}
