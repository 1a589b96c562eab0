/*
 * Sets up GeckoLib client rendering for the Bogard76 entity. The nested model takes its geometry
 * and texture from this mod and its animation from a separate namespace. The renderer builds on
 * the cached base renderer and adds two layers: one draws the entity's held stack on the
 * "itemMainHand" bone, the other draws its chest-slot item as armor over the torso and arm bones.
 * Forge binds the renderer to the entity type when it fires the renderer registration event on the
 * mod bus.
 */
package com.obtevan.demoniclegends.update19817.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.update19817.Bogard76;
import com.obtevan.demoniclegends.update19817.Content76;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;
import software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BogardClient76 {
    public static final class Model extends GeoModel<Bogard76> {
        @Override
        public ResourceLocation getModelResource(Bogard76 animatable) {
            return new ResourceLocation("demoniclegends", "geo/bogard76.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(Bogard76 animatable) {
            return new ResourceLocation("demoniclegends", "textures/entity/bogard76.png");
        }

        @Override
        public ResourceLocation getAnimationResource(Bogard76 animatable) {
            // Unlike the model and texture, the animation is resolved in the "minepiece" namespace
            // rather than "demoniclegends".
            return new ResourceLocation("minepiece", "animations/biped.animation.json");
        }
    }

    public static final class Renderer extends CachedGeoRenderer<Bogard76> {
        public Renderer(EntityRendererProvider.Context context) {
            super(context, new Model());
            this.batchBones = true;
            // Both layers are attached to every renderer instance, so each Bogard76 drawn by it
            // gets the held item and the chest armor.
            addRenderLayer(new Sword(this));
            addRenderLayer(new Seigi(this));
        }
    }

    private static final class Sword extends BlockAndItemGeoLayer<Bogard76> {
        Sword(Renderer renderer) {
            super(renderer);
        }

        @Override
        protected ItemStack getStackForBone(GeoBone bone, Bogard76 animatable) {
            // Only this bone receives a stack, read from the entity on every render; any other
            // bone returns null, and the layer draws nothing there.
            if (bone.getName().equals("itemMainHand")) return animatable.m_21205_();
            return null;
        }

        @Override
        protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, Bogard76 animatable) {
            // Every stack uses the third-person right-hand display transforms, whatever the bone
            // or item.
            return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        }

        @Override
        protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, Bogard76 animatable, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
            // Applies a -90 rotation about Axis.f_252529_ to the pose stack before delegating, so
            // the superclass draws the item in that rotated frame.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
            super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
        }
    }

    private static final class Seigi extends ItemArmorGeoLayer<Bogard76> {
        Seigi(Renderer renderer) {
            super(renderer);
        }

        @Override
        protected ItemStack getArmorItemForBone(GeoBone bone, Bogard76 animatable) {
            return switch (bone.getName()) {
                // All three bones share the same CHEST stack, so one chest item covers the torso
                // and both arms; bones that return null get no armor.
                case "torso", "right_arm", "left_arm" -> animatable.m_6844_(EquipmentSlot.CHEST);
                default -> null;
            };
        }

        @Override
        protected ModelPart getModelPartForBone(GeoBone bone, EquipmentSlot slot, ItemStack stack, Bogard76 animatable, HumanoidModel<?> baseModel) {
            // Chooses the part of the vanilla humanoid model whose armor geometry is placed on
            // each bone; "torso" and any other name fall to the default part.
            return switch (bone.getName()) {
                case "right_arm" -> baseModel.f_102811_;
                case "left_arm" -> baseModel.f_102812_;
                default -> baseModel.f_102810_;
            };
        }
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Renderer::new matches the context constructor, so each renderer built for this type gets
        // its own model and layers.
        event.registerEntityRenderer(Content76.BOGARD.get(), Renderer::new);
    }
}
