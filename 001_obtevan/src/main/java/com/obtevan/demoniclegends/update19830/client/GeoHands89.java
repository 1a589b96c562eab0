/*
 * Adds a coating overlay to GeckoLib-rendered living entities and hides the haoshoku entity when
 * the rules say so. For each bone it draws, a render layer calls bone() and then the tattoo layer.
 * bone() checks that the entity is coated and not hidden, and walks the bone's ancestors through
 * selected() to decide whether the bone counts. It then draws a box around each cube in that bone.
 * The coating progress and the shared View89.rules word come from other classes, so this class
 * keeps no state of its own.
 */
package com.obtevan.demoniclegends.update19830.client;

import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19827.client.Coating86;
import com.obtevan.demoniclegends.update19830.View89;
import com.obtevan.demoniclegends.update19831.client.TattooGeo90;
import com.obtevan.demoniclegends.update19832.client.Gloss91;
import com.obtevan.demoniclegends.update19880.Limbs152;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtils;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class GeoHands89 {
    private static final ResourceLocation BLACK = new ResourceLocation("demoniclegends",
            "textures/effects/armament19823.png");

    @SubscribeEvent
    public static void layers(GeoRenderEvent.Entity.CompileRenderLayers layers) {
        // Each renderer that compiles its layers gets a new layer. The coating is drawn before the
        // tattoo, so the tattoo lands on top of it.
        layers.addLayer(new GeoRenderLayer(layers.getRenderer()) {
            @Override
            public void renderForBone(PoseStack stack, GeoAnimatable animatable, GeoBone bone,
                    RenderType type, MultiBufferSource source, VertexConsumer consumer,
                    float partial, int light, int overlay) {
                GeoHands89.bone(getRenderer(), stack, animatable, bone, source, light, overlay);
                TattooGeo90.bone(stack, animatable, bone, source, light);
            }
        });
    }

    public static boolean arm(String s) {
        // Separators are removed first, then "armature" and "armor", so those words cannot match
        // "arm". For example, "Armor_Left" becomes "left" and gives false, while "right_forearm"
        // becomes "rightforearm" and gives true.
        s = s.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "").replace("armature", "").replace("armor", "");
        return s.contains("arm") || s.contains("hand") || s.contains("forearm") || s.contains("finger");
    }

    // hides the haoshoku entity when the server rules ask for it
    @SubscribeEvent
    public static void visual(GeoRenderEvent.Entity.Pre pre) {
        // The test reads bits 2 and 3 of the rules word. For example, rules = 4 gives 1 and
        // cancels the render, while rules = 3 gives 0 and lets it through.
        if (pre.getEntity() instanceof EntityHaoshokuHaki2Entity && (View89.rules >> 2 & 3) != 0)
            pre.setCanceled(true);
    }

    private GeoHands89() {}

    // walks up the bone chain; any hidden or excluded ancestor rejects the bone
    private static boolean selected(LivingEntity entity, GeoBone bone) {
        boolean found = false;
        // The walk stops after 32 levels, which bounds the loop even if the parent chain is very
        // long.
        for (int depth = 0; bone != null && depth < 32; depth++, bone = bone.getParent()) {
            String name = bone.getName().toLowerCase(Locale.ROOT);
            // The bone's own children-hiding flag is ignored at depth 0. It only rejects when set
            // on an ancestor, because it hides that ancestor's descendants, not the ancestor
            // itself.
            if (bone.isHidden() || depth > 0 && bone.isHidingChildren()
                    || Limbs152.excluded(name)
                    || Limbs152.oneArm(entity) && name.contains("left"))
                return false;
            // One bone in the chain matching is enough, so a child of a selected arm bone is drawn
            // unless something above it rejects it.
            found |= Limbs152.select(entity, name);
        }
        return found;
    }

    public static void bone(GeoRenderer renderer, PoseStack stack, GeoAnimatable animatable,
            GeoBone bone, MultiBufferSource source, int light, int overlay) {
        // only coated, visible entities with a selected, non-empty bone
        if (!(animatable instanceof LivingEntity entity) || !Haki82.coated(entity) || entity.m_20145_()
                || bone.isHidden() || bone.getCubes().isEmpty() || !selected(entity, bone))
            return;

        float progress = Coating86.progress(entity);
        // A single consumer for the gloss texture is fetched once and shared by every cube of this
        // bone.
        VertexConsumer consumer = source.m_6299_(RenderType.m_110458_(Gloss91.TEXTURE));
        for (GeoCube cube : bone.getCubes()) {
            // The bounds start inverted, so the first vertex seen sets every min and max.
            float minX = Float.POSITIVE_INFINITY;
            float minY = minX;
            float minZ = minX;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = maxX;
            float maxZ = maxX;
            for (GeoQuad quad : cube.quads()) {
                if (quad == null)
                    continue;
                for (GeoVertex vertex : quad.vertices()) {
                    Vector3f position = vertex.position();
                    minX = Math.min(minX, position.x);
                    minY = Math.min(minY, position.y);
                    minZ = Math.min(minZ, position.z);
                    maxX = Math.max(maxX, position.x);
                    maxY = Math.max(maxY, position.y);
                    maxZ = Math.max(maxZ, position.z);
                }
            }
            // The finally block restores the pose stack even if drawing throws, which keeps later
            // bones from inheriting this cube's transform.
            stack.m_85836_();
            try {
                // Moving to the pivot, rotating and moving back applies the cube's own rotation
                // about its pivot. The axis-aligned box is then drawn in the cube's rotated frame.
                RenderUtils.translateToPivotPoint(stack, cube);
                RenderUtils.rotateMatrixAroundCube(stack, cube);
                RenderUtils.translateAwayFromPivotPoint(stack, cube);
                Gloss91.cube(consumer, stack.m_85850_().m_252922_(), stack.m_85850_().m_252943_(),
                        minX, minY, minZ, maxX, maxY, maxZ, progress, light);
            } finally {
                stack.m_85849_();
            }
        }
    }
}
