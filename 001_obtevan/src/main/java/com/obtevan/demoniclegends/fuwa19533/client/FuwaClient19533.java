/*
 * Client-side store and hooks for cast animations. cast() records the casts that arrive, one per
 * owner id. casting() returns an entity's cast only while the level tick is near its window.
 * pose() and ShikiModel read that result to bend a humanoid model and to show or hide bones. CASTS
 * is shared static state: casting() prunes it lazily, cast() caps it with a full clear, and logout
 * empties it together with the landmass and effect-renderer caches.
 */
package com.obtevan.demoniclegends.fuwa19533.client;

import com.obtevan.demoniclegends.fuwa19533.FuwaLandmass19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaMoves19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaNetwork19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaRegistry19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaScene19533;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.entity.BanditEntity;
import net.mcreator.minepiece.entity.model.BanditModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FuwaClient19533 {
  private FuwaClient19533() {}

  /**
   * Keyed by cast.owner(), which casting() matches against the entity's m_19879_() value, so each
   * owner holds at most one cast and a newer one replaces it.
   */
  private static final Map<Integer, FuwaNetwork19533.Cast> CASTS = new HashMap<>();

  public static void cast(FuwaNetwork19533.Cast cast) {
    // A move of 0 is a stop signal that drops the owner's entry; invalid moves and durations over
    // 400 are ignored without touching the map.
    if (cast.move() == 0) { CASTS.remove(cast.owner()); return; }
    if (!FuwaMoves19533.valid(cast.move()) || cast.duration() > 400) return;
    // Bounds the map without tracking age: past 128 entries everything is dropped, so it never
    // holds more than 129.
    if (CASTS.size() > 128) CASTS.clear();
    CASTS.put(cast.owner(), cast);
  }

  public static FuwaNetwork19533.Cast casting(LivingEntity entity) {
    FuwaNetwork19533.Cast cast = CASTS.get(entity.m_19879_());
    if (cast == null) return null;
    long tick = entity.m_9236_().m_46467_();
    // Allows a five-tick margin on both sides, so with start 100 and duration 20 the cast is
    // returned for ticks 95 through 125. Any other tick removes it, which is how stale entries
    // leave the map.
    if (tick > cast.start() + cast.duration() + 5 || tick < cast.start() - 5) {
      CASTS.remove(entity.m_19879_());
      return null;
    }
    return cast;
  }

  public static void pose(HumanoidModel<?> model, LivingEntity entity, float partial) {
    FuwaNetwork19533.Cast cast = casting(entity);
    if (cast == null) return;
    double age = entity.m_9236_().m_46467_() - cast.start() + partial;
    // Weight ramps in over 6 ticks and out over 8, clamped to 0..1. For duration 40, age 3 gives
    // 0.5, age 20 gives 1, age 36 gives 0.5, and age 40 or any negative age gives 0.
    float weight = Math.max(0.0f, (float) Math.min(1.0, Math.min(age / 6.0, (cast.duration() - age) / 8.0)));
    // These two are blended so the model's own rotation shows through at low weight; the next two
    // lines overwrite their values outright.
    model.f_102811_.f_104203_ = mix(model.f_102811_.f_104203_, -1.75f, weight);
    model.f_102812_.f_104203_ = mix(model.f_102812_.f_104203_, -1.75f, weight);
    model.f_102811_.f_104205_ = 0.35f * weight;
    model.f_102812_.f_104205_ = -0.35f * weight;
    // Moves 4 and 5 drive these parts with FuwaScene19533.kick for sides 0 and 1, the same
    // function and sides the effect renderer uses for its leg blades.
    if (cast.move() == 4 || cast.move() == 5) {
      model.f_102813_.f_104203_ = -1.36f * FuwaScene19533.kick(cast.move(), 0, age);
      model.f_102814_.f_104203_ = -1.36f * FuwaScene19533.kick(cast.move(), 1, age);
    }
    // Move 9 turns 60 degrees per tick, a full turn every 6 ticks, and is not scaled by weight.
    if (cast.move() == 9) model.f_102810_.f_104204_ = (float) Math.toRadians(age * 60.0);
  }

  private static float mix(float a, float b, float t) { return a + (b - a) * t; }

  @SubscribeEvent
  public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(FuwaRegistry19533.SHIKI.get(), ShikiRenderer::new);
    event.registerEntityRenderer(FuwaRegistry19533.EFFECT.get(), FuwaEffectRenderer19533::new);
  }

  @SubscribeEvent
  public static void reload(RegisterClientReloadListenersEvent event) {
    // Clearing on every resource reload makes the effect renderer read geometry and sprites again.
    event.registerReloadListener((ResourceManagerReloadListener) manager -> FuwaEffectRenderer19533.clear());
  }

  /**
   * No bus is named here, so this nested class subscribes to Forge's default bus, unlike the
   * mod-bus outer class.
   */
  @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
  public static final class Events {
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
      CASTS.clear();
      FuwaLandmass19533.clientClear();
      FuwaEffectRenderer19533.clear();
    }
  }

  public static final class ShikiRenderer extends GeoEntityRenderer<BanditEntity> {
    ShikiRenderer(EntityRendererProvider.Context context) {
      super(context, new ShikiModel());
      this.f_114477_ = 0.45f;
    }
  }

  public static final class ShikiModel extends BanditModel {
    private static ResourceLocation asset(String path) { return new ResourceLocation("demoniclegends", path); }
    @Override public ResourceLocation getModelResource(BanditEntity entity) { return asset("geo/fuwa/shiki.geo.json"); }
    @Override public ResourceLocation getTextureResource(BanditEntity entity) { return asset("textures/entity/fuwa/shiki.png"); }
    @Override public ResourceLocation getAnimationResource(BanditEntity entity) { return asset("animations/fuwa/shiki.animation.json"); }
    @Override public void setCustomAnimations(BanditEntity entity, long id, AnimationState<BanditEntity> state) {
      super.setCustomAnimations(entity, id, state);
      FuwaNetwork19533.Cast cast = casting(entity);
      boolean kicks = cast != null && (cast.move() == 4 || cast.move() == 5);
      // Bones oto and kogarashi show only during an active cast of move 4 or 5; a bone missing
      // from the model is skipped by the empty Optional.
      for (String name : new String[]{"oto", "kogarashi"}) getBone(name).ifPresent(bone -> bone.setHidden(!kicks));
      // Sways with amplitude 0.045 and a period of 2π/0.08, about 78.5 ticks, driven by f_19797_
      // plus the partial tick and independent of casts.
      getBone("coat_back").ifPresent(bone -> bone.setRotX((float) Math.sin((entity.f_19797_ + state.getPartialTick()) * 0.08) * 0.045f));
    }
  }
}
