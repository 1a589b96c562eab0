/*
 * Draws a player on the client through a hidden rig mob in place of the player model. The rig is a
 * JoyboyEntity for players who pass both the GumGumBarrages.fruit and StandaloneGears.five checks,
 * and otherwise a RocksEntity. On each RenderPlayerEvent.Pre, render finds or creates the player's
 * rig in RIGS. follow copies the player's pose, motion and held items onto it, and animation picks
 * a clip name. The rig is then drawn with one of the two renderers built in setup, and the event
 * is cancelled so the vanilla model is not drawn as well. setup runs from the AddLayers event and
 * must run before render draws anything, because both renderers stay null until then.
 */
package com.obtevan.demoniclegends.hak19525.client;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.combat19538.client.Gear5Client19538;
import com.obtevan.demoniclegends.combat19541.Gear5Moves19541;
import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.hak19525.HakRegistry19525;
import com.obtevan.demoniclegends.hak19525.client.renderer.RocksRenderer;
import com.obtevan.demoniclegends.hak19525.entity.RocksEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.update19852.client.ThirdEye112;
import com.obtevan.demoniclegends.update19867.FormState127;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.GenericItemLayer;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Draws the player through a hidden rig entity (RocksEntity, or JoyboyEntity
 * in Gear 5) that copies the player's pose, in place of the player model. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class HakForms19525 {

    /**
     * Rigs are keyed weakly by Player. An entry therefore goes away once its player is no longer
     * referenced elsewhere, and setup also clears the whole map.
     */
    private static final Map<Player, Mob> RIGS = new WeakHashMap<>();
    private static RocksRenderer rocks;
    /** Renderer for the Gear 5 rig. */
    private static DynamicGeoEntityRenderer<JoyboyEntity> gear;

    /**
     * Rebuilds both renderers from the new context. It also empties RIGS, so rigs created before
     * setup are not reused.
     */
    public static void setup(EntityRendererProvider.Context context) {
        RIGS.clear();
        rocks = new RocksRenderer(context);
        gear = new DynamicGeoEntityRenderer<JoyboyEntity>(context, new GeoModel<JoyboyEntity>() {
            @Override public ResourceLocation getModelResource(JoyboyEntity o) {
                return new ResourceLocation("demoniclegends", "geo/hak_gear5.geo.json");
            }
            @Override public ResourceLocation getTextureResource(JoyboyEntity o) {
                return new ResourceLocation("demoniclegends", "textures/entity/hak_gear5.png");
            }
            /** Hides the arm bones while the rig's "CymbalArms19540" flag,
             * set by the follow routine, is on. */
            @Override public void setCustomAnimations(JoyboyEntity entity, long uniqueID, AnimationState<JoyboyEntity> customPredicate) {
                // The parent's animation runs first, so hiding the arms overrides whatever that
                // animation set this frame.
                super.setCustomAnimations(entity, uniqueID, customPredicate);
                boolean hide = entity.getPersistentData().m_128471_("CymbalArms19540");
                for (String name : new String[]{"right_arm", "left_arm"}) {
                    CoreGeoBone bone = this.getAnimationProcessor().getBone(name);
                    // A model without a bone of that name is skipped rather than failing.
                    if (bone != null) { bone.setHidden(hide); bone.setChildrenHidden(hide); }
                }
            }
            @Override public ResourceLocation getAnimationResource(JoyboyEntity o) {
                return new ResourceLocation("demoniclegends", "animations/hak_gear5.animation.json");
            }
        }) {};
        gear.addRenderLayer((GeoRenderLayer) new GenericItemLayer(gear));
    }

    /**
     * Runs on every render before the animation is chosen. The rig's "CymbalArms19540" flag is set
     * here from Gear5Client19538.armsHidden and is read back by the Gear 5 model's
     * setCustomAnimations.
     */
    private static void follow(Player player, Mob rig) {
        boolean peace = Gear5Client19538.armsHidden(player);
        ThirdEye112.bind(player, rig);
        rig.getPersistentData().m_128379_("CymbalArms19540", peace);
        rig.f_19797_ = player.f_19797_; // animation phase follows the player

        // Position, motion and rotations.
        rig.m_146884_(player.m_20182_());
        rig.m_20256_(player.m_20184_());
        rig.m_146922_(player.m_146908_());
        rig.m_146926_(player.m_146909_());
        rig.f_20883_ = player.f_20883_;
        rig.f_20884_ = player.f_20884_;
        rig.f_20885_ = player.f_20885_;
        rig.f_20886_ = player.f_20886_;
        rig.f_20911_ = player.f_20911_;
        rig.f_20913_ = player.f_20913_;
        rig.f_20920_ = player.f_20920_;
        rig.f_20921_ = player.f_20921_;
        // Walk animation, sprinting and sneaking state.
        rig.f_267362_.m_267566_(player.f_267362_.m_267731_(), 1.0F);
        rig.m_6858_(player.m_20142_());
        rig.m_20260_(player.m_6144_());
        // Held items.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND})
            rig.m_8061_(slot, player.m_6844_(slot).m_41777_());
    }

    /**
     * Precedence runs as follows. First comes a playing Gear 5 clip, but only when mastered. Next,
     * when ANIMATION_1 is present and non-zero, comes a skill clip. Last comes a clip from
     * f_20911_, else "empty".
     */
    private static String animation(Player player, boolean mastered) {
        // A Gear 5 clip takes precedence when one is playing.
        if (mastered) { String g5 = Gear5Client19538.clip(player); if (g5 != null) return g5; }
        // Without the capability, selected is 0, which maps to "sword_to_right" below.
        int selected = (int) player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(c -> (int) c.PlayerSelectNumber).orElse(0);
        AttributeInstance attack = player.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
        if (attack != null && attack.m_22115_() != 0.0) {
            if (mastered) {
                // Gear 5 clip for the native skill; animation_2 selects the variant.
                AttributeInstance style = player.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
                // The style defaults to 1 when ANIMATION_2 is missing. Otherwise it is rounded, so
                // a value of 1.6 becomes variant 2.
                return com.obtevan.demoniclegends.combat19541.Gear5Moves19541.nativeClip(attack.m_22115_(),
                        style == null ? 1 : (int) Math.round(style.m_22115_()));
            }
            return selected == 10 ? "sword_to_left"
                    : selected == 15 ? "sword_overhead"
                    : selected == 6 ? "right_arm_front"
                    : "sword_to_right";
        }
        return player.f_20911_
                ? (mastered ? "punch_right" : "sword_to_right")
                : "empty";
    }

    /** Public access to the rig animation choice. */
    public static String nativeAnimation127(Player player, boolean mastered) {
        return animation(player, mastered);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(RenderPlayerEvent.Pre event) {
        // For players in the nika form, this handler does nothing, and other handlers or the
        // vanilla model draw them.
        if (com.obtevan.demoniclegends.update19867.FormState127.nika(event.getEntity())) return;
        Player player = event.getEntity();

        // Hidden players are not drawn at all.
        if (Gear5Client19538.hidden(player)) { event.setCanceled(true); return; }

        // These early returns leave the event uncancelled, so the player is drawn normally. That
        // includes the case where setup has not yet built the renderers.
        if (player.m_5833_() || player.m_20145_() || rocks == null || gear == null) return;
        FruitForms.State form = FruitForms.state(player);
        // Only players with no fruit form, or with a form of kind 9, go on to be drawn through a
        // rig.
        if (form != null && form.kind() != 9) return;
        boolean mastered = GumGumBarrages.fruit(player) && StandaloneGears.five(player);
        // Dropping the entry here means a later mastered render always builds a fresh rig.
        if (!mastered && !(false)) { RIGS.remove(player); return; }
        Mob rig = RIGS.get(player);
        // A stored rig is replaced when m_9236_() differs from the player's, or when mastered
        // changes so that the rig's kind no longer matches.
        if (rig == null || rig.m_9236_() != player.m_9236_() || mastered != (rig instanceof JoyboyEntity)) {
            rig = mastered
                    ? (Mob) JoyboyRegistry.JOYBOY.get().m_20615_(player.m_9236_())
                    : (Mob) HakRegistry19525.ROCKS.get().m_20615_(player.m_9236_());
            // If the entity cannot be created, the player is drawn normally and nothing is stored.
            if (rig == null) return;
            rig.m_21557_(true);
            RIGS.put(player, rig);
        }
        follow(player, rig);

        String animation = animation(player, mastered);
        if (rig instanceof RocksEntity model) {
            model.animationprocedure = animation;
            // The rig is drawn with the event's pose stack, buffers, light and partial tick, so it
            // appears where the player model would have been.
            rocks.m_7392_(model, player.m_146908_(), event.getPartialTick(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        } else {
            JoyboyEntity model = (JoyboyEntity) rig;
            model.setAnimationProcedure(animation);
            gear.m_7392_(model, player.m_146908_(), event.getPartialTick(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        }
        // Cancelling only after a rig was drawn keeps the player visible through every earlier
        // return.
        event.setCanceled(true);
    }

    /**
     * AddLayers is the mod-bus event that supplies the renderer context setup needs.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Setup {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            HakForms19525.setup(event.getContext());
        }
    }
}
