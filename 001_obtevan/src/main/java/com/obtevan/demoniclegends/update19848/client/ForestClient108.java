/*
 * Keeps client-side replacement models for non-player living entities that are under an NPC form,
 * and draws those models in their place. accept takes form states flagged NpcForm19848 and stores
 * them in View108.NPC. It then builds or reuses a matching model in MODELS; both maps are keyed by
 * the target's UUID. renderNpc copies the real entity's position and rotations onto that model and
 * renders it instead. world() wipes both maps when the client level instance changes, tick drops
 * states past FormEnd19848, and logging out clears everything; the class also turns attack and use
 * keys into a Punch packet and registers the tree and root renderers.
 */
package com.obtevan.demoniclegends.update19848.client;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.update19841.GenieContent101;
import com.obtevan.demoniclegends.update19841.GenieEntity101;
import com.obtevan.demoniclegends.update19848.Forest108;
import com.obtevan.demoniclegends.update19848.ForestContent108;
import com.obtevan.demoniclegends.update19848.ForestNetwork108;
import com.obtevan.demoniclegends.update19848.TreeEntity108;
import com.obtevan.demoniclegends.update19848.View108;
import com.obtevan.demoniclegends.update19854.client.ForestGait114;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class ForestClient108 {
    /**
     * Replacement models keyed by the same UUIDs as View108.NPC; each removal from one map in this
     * class is paired with a removal from the other.
     */
    private static final Map<UUID, LivingEntity> MODELS = new HashMap<>();
    /**
     * The level instance the caches belong to; it is held as Object and compared by identity in
     * world().
     */
    private static Object world;
    /**
     * Set only while renderNpc is drawing a model, so a nested call that reaches renderNpc through
     * the render dispatcher returns false instead of recursing.
     */
    private static boolean rendering;

    private ForestClient108() {}

    /**
     * Compares by identity, so a new ClientLevel, or a switch to or from null, empties both caches
     * before they are read and no model built for an old level is reused; null to null changes
     * nothing.
     */
    private static void world() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != world) {
            MODELS.clear();
            View108.NPC.clear();
            world = level;
        }
    }

    /**
     * Returns false only for states without the NpcForm19848 flag, leaving them to other handlers;
     * any flagged state is consumed, even when no level is loaded yet. Kind 0 removes the entry,
     * kinds 14 and 15 install a genie or tree model, and any other kind only gets the final
     * m_6210_ call.
     */
    public static boolean accept(FruitForms.State s) {
        if (!s.render().m_128471_("NpcForm19848")) return false;
        world();
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null) return true;
        Entity entity = client.f_91073_.m_6815_(s.playerId());
        if (s.kind() == 0) {
            View108.NPC.remove(s.playerUUID());
            MODELS.remove(s.playerUUID());
        } else if (s.kind() == 14 || s.kind() == 15) {
            // Caps the map at 256 entries: a new UUID arriving when it is full evicts whichever
            // key the map's iterator yields first, while an update for a key already present never
            // evicts.
            if (View108.NPC.size() >= 256 && !View108.NPC.containsKey(s.playerUUID())) {
                UUID oldest = View108.NPC.keySet().iterator().next();
                View108.NPC.remove(oldest);
                MODELS.remove(oldest);
            }
            View108.NPC.put(s.playerUUID(), s);
            LivingEntity model = MODELS.get(s.playerUUID());
            // A cached model of the wrong class for the kind, such as a tree model when kind 14
            // arrives, is discarded so a fresh one is built below.
            if (model != null && ((s.kind() == 14 && !(model instanceof GenieEntity101))
                    || (s.kind() == 15 && !(model instanceof TreeEntity108)))) {
                MODELS.remove(s.playerUUID());
                model = null;
            }
            if (model == null) {
                model = s.kind() == 14
                        ? GenieContent101.create(client.f_91073_)
                        : ForestContent108.create(client.f_91073_);
                // A null result from the factory caches nothing, so the next state for this UUID
                // tries again.
                if (model != null) MODELS.put(s.playerUUID(), model);
            }
            // Runs on every update, even for a reused model, so the owner id, rig id and snapshot
            // always match the latest state.
            if (model != null) {
                model.getPersistentData().m_128405_("ZoanOwner", s.playerId());
                model.m_20234_(s.rigId());
                FormSnapshot.apply(model, s.render());
            }
        }
        // Calls m_6210_ only when the entity found by numeric id has the same UUID as the state,
        // so an id that now belongs to a different entity is left alone.
        if (entity != null && entity.m_20148_().equals(s.playerUUID())) entity.m_6210_();
        return true;
    }

    public static boolean renderNpc(Entity entity, double x, double y, double z, float yaw,
                                    float partial, PoseStack stack, MultiBufferSource buffer, int light) {
        // Players are never replaced here, and any call made while a model is already rendering
        // falls through to normal rendering.
        if (rendering || !(entity instanceof LivingEntity living) || entity instanceof Player) return false;
        world();
        FruitForms.State s = View108.NPC.get(entity.m_20148_());
        LivingEntity model = MODELS.get(entity.m_20148_());
        // Both the state and its model must exist; a state whose factory returned null renders as
        // the plain entity.
        if (s == null || model == null) return false;
        // Each frame the model takes the entity's name, position, yaw, the four body and head
        // rotation fields and the tick count, so its facing and animation follow the real entity.
        model.m_6593_(entity.m_7755_());
        model.m_146884_(entity.m_20182_());
        model.m_146922_(entity.m_146908_());
        model.f_20883_ = living.f_20883_;
        model.f_20884_ = living.f_20884_;
        model.f_20885_ = living.f_20885_;
        model.f_20886_ = living.f_20886_;
        model.f_19797_ = entity.f_19797_;
        rendering = true;
        try {
            Minecraft.m_91087_().m_91290_().m_114384_(model, x, y, z, yaw, partial, stack, buffer, light);
        } finally {
            rendering = false;
        }
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Handles each tick only once, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        world();
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null) return;
        long now = client.f_91073_.m_46467_();
        // Iterates a copy because entries are removed inside the loop. A form with FormEnd19848 of
        // 1200 is dropped on the first tick where the level time reads 1200 or more.
        for (var entry : new ArrayList<>(View108.NPC.entrySet())) {
            if (now >= entry.getValue().render().m_128454_("FormEnd19848")) {
                View108.NPC.remove(entry.getKey());
                MODELS.remove(entry.getKey());
                Entity entity = client.f_91073_.m_6815_(entry.getValue().playerId());
                if (entity != null && entity.m_20148_().equals(entry.getKey())) entity.m_6210_();
            }
        }
    }

    @SubscribeEvent
    public static void leave(ClientPlayerNetworkEvent.LoggingOut event) {
        MODELS.clear();
        View108.NPC.clear();
        world = null;
    }

    /**
     * Highest priority, so the key press is cancelled before lower-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91080_ != null || client.f_91074_ == null || !Forest108.active(client.f_91074_)) return;
        if (!event.isAttack() && !event.isUseItem()) return;
        // The Punch flag is true for the use key and false for attack; the normal action and the
        // hand swing are then suppressed.
        ForestNetwork108.CHANNEL.sendToServer(new ForestNetwork108.Punch(event.isUseItem()));
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    /**
     * Registered on the mod bus, where renderer registration events are posted.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Renderers {
        @SubscribeEvent
        public static void register(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ForestContent108.TREE, TreeRenderer::new);
            event.registerEntityRenderer(ForestContent108.ROOT, RootRenderer108::new);
        }
    }

    public static final class TreeRenderer extends CachedGeoRenderer<TreeEntity108> {
        public TreeRenderer(EntityRendererProvider.Context context) {
            super(context, new TreeModel());
            this.batchBones = true;
            withScale(5.5F);
            this.f_114477_ = 3.0F;
        }

        @Override
        protected float getDeathMaxRotation(TreeEntity108 tree) {
            return 0F;
        }

        @Override
        protected void applyRotations(TreeEntity108 tree, PoseStack stack, float age, float yaw, float partial) {
            // Side 0 uses the yaw the renderer passes in; any other side renders with the entity's
            // own yaw() value.
            super.applyRotations(tree, stack, age, tree.side() == 0 ? yaw : tree.yaw(), partial);
        }
    }

    public static final class TreeModel extends GeoModel<TreeEntity108> {
        @Override
        public ResourceLocation getModelResource(TreeEntity108 tree) {
            return new ResourceLocation("demoniclegends", "geo/forest_colossus19848.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(TreeEntity108 tree) {
            return new ResourceLocation("demoniclegends", "textures/entity/forest_colossus19848.png");
        }

        @Override
        public ResourceLocation getAnimationResource(TreeEntity108 tree) {
            return new ResourceLocation("demoniclegends", "animations/forest_colossus19848.animation.json");
        }

        @Override
        public void setCustomAnimations(TreeEntity108 tree, long instanceId, AnimationState<TreeEntity108> state) {
            super.setCustomAnimations(tree, instanceId, state);
            // Bones are fetched by name from the animation processor after the default animation
            // runs, so ForestGait114 overrides those keyframes. The last time argument is in
            // seconds: with f_19797_ at 40 and a partial tick of 0.5 it is 2.025.
            ForestGait114.render(name -> (GeoBone) this.getAnimationProcessor().getBone(name), tree.side(),
                    tree.age() + state.getPartialTick(), tree.mode(),
                    (tree.f_19797_ + state.getPartialTick()) / 20.0, tree);
        }
    }
}
