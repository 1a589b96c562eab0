/*
 * Client-only GeckoLib renderer for Registrar131 entities. It is registered on the mod event bus
 * against Content131.REGISTRAR when Forge fires RegisterRenderers. Its model is an anonymous
 * GeoModel that ignores the entity instance and returns fixed model, texture and animation
 * resources from the minepiece namespace. As a result, every Registrar131 is drawn with the same
 * biped geometry, texture and animations.
 */
package com.obtevan.demoniclegends.update19871.client;

import com.obtevan.demoniclegends.update19871.Content131;
import com.obtevan.demoniclegends.update19871.Registrar131;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mod.EventBusSubscriber(

        modid = "demoniclegends",

        value = Dist.CLIENT,

        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class RegistrarRenderer131

        extends GeoEntityRenderer<Registrar131> {

    /**
     * Forge calls this through the constructor reference in register, passing the renderer
     * context; the anonymous model is built once for each renderer instance.
     */
    public RegistrarRenderer131(

            EntityRendererProvider.Context context
    ) {

        super(

                context,

                new GeoModel<>() {

                    // Returns the same geometry file for every entity, since the actor argument is
                    // not consulted.
                    @Override
                    public ResourceLocation

                    getModelResource(
                            Registrar131 actor
                    ) {

                        return new ResourceLocation(

                                "minepiece",

                                "geo/biped.geo.json"
                        );
                    }


                    @Override
                    public ResourceLocation

                    getTextureResource(
                            Registrar131 actor
                    ) {

                        // The texture is fixed as well, so individual Registrar131 entities cannot
                        // differ in appearance through this model.
                        return new ResourceLocation(

                                "minepiece",

                                "textures/entities/"
                                        + "akainu2.png"
                        );
                    }


                    @Override
                    public ResourceLocation

                    getAnimationResource(
                            Registrar131 actor
                    ) {

                        // The animation file is shared with the biped geometry above, so animation
                        // bone names have to match that model.
                        return new ResourceLocation(

                                "minepiece",

                                "animations/"
                                        + "biped.animation.json"
                        );
                    }
                }
        );
    }


    /**
     * Runs once during client renderer registration because the class subscribes to the
     * client-side mod bus. Without it, REGISTRAR entities would have no renderer.
     */
    @SubscribeEvent
    public static void register(

            EntityRenderersEvent

                    .RegisterRenderers event
    ) {

        event.registerEntityRenderer(

                Content131

                        .REGISTRAR,

                RegistrarRenderer131

                        ::new
        );
    }
}
