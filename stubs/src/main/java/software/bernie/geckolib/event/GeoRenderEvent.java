// Stand-in for GeckoLib 4: software.bernie.geckolib.event.GeoRenderEvent (events around drawing a GeckoLib entity, posted on Forge's bus).
package software.bernie.geckolib.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderEvent {
    GeoRenderer<?> getRenderer();

    abstract class Entity extends Event implements GeoRenderEvent {
        private final GeoEntityRenderer<?> renderer;

        public Entity(GeoEntityRenderer<?> renderer) { this.renderer = renderer; }

        @Override public GeoEntityRenderer<?> getRenderer() { return renderer; }
        public net.minecraft.world.entity.Entity getEntity() { return renderer.getAnimatable(); }

        /** Before the entity is drawn; cancelling it stops the drawing. */
        @Cancelable
        public static class Pre extends Entity {
            private final PoseStack poseStack;
            private final BakedGeoModel model;
            private final MultiBufferSource bufferSource;
            private final float partialTick;
            private final int packedLight;

            public Pre(GeoEntityRenderer<?> renderer, PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
                super(renderer);
                this.poseStack = poseStack;
                this.model = model;
                this.bufferSource = bufferSource;
                this.partialTick = partialTick;
                this.packedLight = packedLight;
            }

            public PoseStack getPoseStack() { return poseStack; }
            public BakedGeoModel getModel() { return model; }
            public MultiBufferSource getBufferSource() { return bufferSource; }
            public float getPartialTick() { return partialTick; }
            public int getPackedLight() { return packedLight; }
        }

        /** After the entity is drawn. */
        public static class Post extends Entity {
            private final PoseStack poseStack;
            private final BakedGeoModel model;
            private final MultiBufferSource bufferSource;
            private final float partialTick;
            private final int packedLight;

            public Post(GeoEntityRenderer<?> renderer, PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
                super(renderer);
                this.poseStack = poseStack;
                this.model = model;
                this.bufferSource = bufferSource;
                this.partialTick = partialTick;
                this.packedLight = packedLight;
            }

            public PoseStack getPoseStack() { return poseStack; }
            public BakedGeoModel getModel() { return model; }
            public MultiBufferSource getBufferSource() { return bufferSource; }
            public float getPartialTick() { return partialTick; }
            public int getPackedLight() { return packedLight; }
        }

        /** Once per renderer, to add render layers to it. */
        public static class CompileRenderLayers extends Entity {
            public CompileRenderLayers(GeoEntityRenderer<?> renderer) { super(renderer); }

            @SuppressWarnings({"unchecked", "rawtypes"})
            public void addLayer(GeoRenderLayer renderLayer) { getRenderer().addRenderLayer(renderLayer); }
        }
    }
}
