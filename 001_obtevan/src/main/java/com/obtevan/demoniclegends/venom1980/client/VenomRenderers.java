/*
 * Registers GeckoLib renderers for the Magellan entity and for venom effect entities, and poses
 * their bones each frame. An effect's kind picks its geometry and animation files through path(),
 * and setCustomAnimations then overrides bones by kind. Hydra stems and necks are fitted between
 * sampled curve points, judgment arms are built from JudgmentPose1983 joints, and outlines copy
 * the owner's current model pose. Bone placement goes through VenomRigPose, and stretched segments
 * are scaled against rest lengths precomputed from VenomKinematics. Each renderer sets its scale
 * fields just before calling the super render.
 */
package com.obtevan.demoniclegends.venom1980.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.races1960.RaceScale;
import com.obtevan.demoniclegends.update19816.client.VenomSkin75;
import com.obtevan.demoniclegends.update19871.Prison131;
import com.obtevan.demoniclegends.venom1980.JudgmentPose1983;
import com.obtevan.demoniclegends.venom1980.MagellanEntity;
import com.obtevan.demoniclegends.venom1980.VenomContent;
import com.obtevan.demoniclegends.venom1980.VenomController;
import com.obtevan.demoniclegends.venom1980.VenomEffect;
import com.obtevan.demoniclegends.venom1980.VenomKinematics;
import com.obtevan.demoniclegends.venom1980.VenomRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VenomRenderers {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) VenomContent.MAGELLAN.get(), MagellanRenderer::new);
        event.registerEntityRenderer((EntityType) VenomContent.ACTOR.get(), EffectRenderer::new);
    }

    private static ResourceLocation at(String path) {
        return new ResourceLocation("demoniclegends", path);
    }

    public static final class MagellanModel extends GeoModel<MagellanEntity> {
        @Override
        public ResourceLocation getModelResource(MagellanEntity entity) {
            return at("geo/magellan1980.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(MagellanEntity entity) {
            return at("textures/entity/magellan_original1981.png");
        }

        @Override
        public ResourceLocation getAnimationResource(MagellanEntity entity) {
            // Animations come from the minepiece namespace, not this mod's own.
            return new ResourceLocation("minepiece", "animations/biped.animation.json");
        }

        /** Clenches the four fingers of each hand while a punch animation plays. */
        @Override
        public void setCustomAnimations(MagellanEntity entity, long instanceId, AnimationState<MagellanEntity> state) {
            // The base animation runs first so the finger rotations below overwrite it. The fist
            // is all or nothing: a synced animation name containing "punch", such as "punch_left",
            // gives 1 radian, and any other name gives 0.
            super.setCustomAnimations(entity, instanceId, state);
            float close = entity.getSyncedAnimation().contains("punch") ? 1.0F : 0.0F;
            for (String side : new String[] {"right", "left"}) {
                for (int finger = 0; finger < 4; finger++) {
                    CoreGeoBone part = getAnimationProcessor().getBone(side + "_finger" + finger);
                    if (part != null) {
                        part.setRotX(close);
                    }
                }
            }
        }
    }

    public static final class MagellanRenderer extends CachedGeoRenderer<MagellanEntity> {
        public MagellanRenderer(EntityRendererProvider.Context context) {
            super(context, new MagellanModel());
            this.batchBones = true;
            this.f_114477_ = 0.4F;
        }

        @Override
        public void m_7392_(MagellanEntity entity, float yaw, float partial, PoseStack stack,
                MultiBufferSource buffer, int light) {
            // Form 2 shrinks the entity to 0.34 of normal size. Both axes take the same
            // Prison131.scale result, and both must be set before super renders.
            float factor = VenomController.form(entity) == 2 ? 0.34F : 1.0F;
            scaleHeight = Prison131.scale(entity, factor);
            scaleWidth = Prison131.scale(entity, factor);
            super.m_7392_(entity, yaw, partial, stack, buffer, light);
        }
    }

    /**
     * Maps an effect kind to the base name shared by its geo and animation files. Kind 1 depends
     * on the owner's type, and kind 4 or any unlisted kind falls to the pool. For example, kind 3
     * loads geo/venom_hydra1980.geo.json and animations/venom_hydra1980.animation.json.
     */
    public static String path(VenomEffect effect) {
        return switch (effect.kind()) {
            case 1 -> effect.owner() instanceof MagellanEntity ? "venom_magellan_outline1981" : "venom_coat1980";
            case 2 -> "venom_demon1980";
            case 3 -> "venom_hydra1980";
            case 5 -> "venom_ball1980";
            case 6 -> "venom_player_red_outline1985";
            default -> "venom_pool1980";
        };
    }

    public static final class EffectModel extends GeoModel<VenomEffect> {
        @Override
        public ResourceLocation getModelResource(VenomEffect effect) {
            return at("geo/" + path(effect) + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(VenomEffect effect) {
            return VenomSkin75.texture(effect);
        }

        @Override
        public ResourceLocation getAnimationResource(VenomEffect effect) {
            return at("animations/" + path(effect) + ".animation.json");
        }

        /**
         * Returns null for an absent bone; position and rotate ignore null, but direct setter
         * calls need their own check.
         */
        private GeoBone bone(String name) {
            return (GeoBone) getAnimationProcessor().getBone(name);
        }

        @Override
        public void setCustomAnimations(VenomEffect effect, long instanceId, AnimationState<VenomEffect> state) {
            super.setCustomAnimations(effect, instanceId, state);
            float partial = state.getPartialTick();
            if (effect.kind() == 3) {
                // Bone positions are taken relative to the effect's own position.
                Vec3 origin = effect.m_20182_();
                for (int i = 0; i < 10; i++) {
                    GeoBone stem = bone("stem_" + i);
                    // The stem is sampled at eleven points t = i/10, and bone i spans sample i to
                    // sample i+1. ScaleZ is the current length over the matching STEM_LENGTHS
                    // entry, so a segment spanning 0.3 blocks with a rest length of 0.2 gets 1.5.
                    Vec3 stem0 = effect.stem(i / 10.0);
                    Vec3 stem1 = effect.stem((i + 1) / 10.0);
                    position(stem, stem0.m_82546_(origin));
                    rotate(stem, stem1.m_82546_(stem0));
                    if (stem != null) {
                        stem.setScaleZ((float) (stem1.m_82546_(stem0).m_82553_() / STEM_LENGTHS[i]));
                    }
                }
                for (int hydra = 0; hydra < 3; hydra++) {
                    // Heads and necks take the partial tick so they move smoothly between ticks.
                    Vec3 head0 = effect.head(hydra, partial).m_82546_(origin);
                    GeoBone head = bone("head_" + hydra);
                    position(head, head0);
                    rotate(head, effect.headDirection(hydra, partial));
                    GeoBone jaw = bone("jaw_" + hydra);
                    if (jaw != null) {
                        // Jaw pitch is -0.035 + 0.17·sin(phase·π/18), a 36-unit cycle between
                        // -0.205 and 0.135; a phase of 9 gives the widest opening, 0.135.
                        jaw.setRotX((float) (-0.035 + Math.sin(VenomRules.phase(effect.age(partial), hydra)
                                / 18.0 * Math.PI) * 0.17));
                    }
                    // Each neck segment points at the next sample and is stretched to span it.
                    for (int N = 0; N < 24; N++) {
                        GeoBone neck = bone("neck_" + hydra + "_" + N);
                        Vec3 n0 = effect.neck(hydra, N / 24.0, partial);
                        Vec3 n1 = effect.neck(hydra, (N + 1) / 24.0, partial);
                        position(neck, n0.m_82546_(origin));
                        rotate(neck, n1.m_82546_(n0));
                        if (neck != null) {
                            // Uses the same 24-way split as REST_LENGTHS, so a neck in its rest
                            // shape gets ScaleZ 1.
                            neck.setScaleZ((float) (n1.m_82546_(n0).m_82553_() / restLength(hydra, N)));
                        }
                    }
                }
            } else if (effect.kind() == 2) {
                // Kinds other than 1, 2, 3 and 6 keep only their file animation.
                poseJudgment(effect, partial);
            } else if (effect.kind() == 1 || effect.kind() == 6) {
                poseOwner(effect, partial);
            }
        }

        private void poseJudgment(VenomEffect effect, float partial) {
            LivingEntity owner = effect.owner();
            if (owner == null) {
                return;
            }
            // Built from the same f_20883_ that applyRotations turns the model by, converted from
            // degrees to radians.
            double yaw = Math.toRadians(owner.f_20883_);
            Vec3 root = effect.m_20182_();
            // Side 1 builds the right arm and -1 the left. During action 0 the arm follows the
            // effect's age; for any other action it follows the strike age.
            for (int side : new int[] {1, -1}) {
                String prefix = side == 1 ? "right" : "left";
                JudgmentPose1983.Arm arm = JudgmentPose1983.arm(
                        root,
                        yaw,
                        side,
                        effect.action(),
                        effect.action() == 0 ? effect.age(partial) : effect.strikeAge(partial),
                        effect.strikeTarget());
                // Joints come back in world space and are moved into bone space around root and
                // yaw. The palm is a direction, not a point, so it is converted around the zero
                // vector instead.
                Vec3 shoulder = JudgmentPose1983.local(arm.shoulder(), root, yaw);
                Vec3 elbow = JudgmentPose1983.local(arm.elbow(), root, yaw);
                Vec3 wrist = JudgmentPose1983.local(arm.wrist(), root, yaw);
                Vec3 knuckle = JudgmentPose1983.local(arm.knuckle(), root, yaw);
                Vec3 palm = JudgmentPose1983.local(arm.direction(), Vec3.f_82478_, yaw);
                GeoBone upper = bone(prefix + "_arm");
                GeoBone fore = bone(prefix + "_forearm");
                GeoBone hand = bone(prefix + "_hand");
                position(upper, shoulder);
                rotate(upper, elbow.m_82546_(shoulder));
                // ScaleZ divides each span by a fixed constant, which gives 1 when the joint
                // distance equals that constant.
                upper.setScaleZ((float) (elbow.m_82546_(shoulder).m_82553_() / 3.0088403838310214));
                position(fore, elbow);
                rotate(fore, wrist.m_82546_(elbow));
                fore.setScaleZ((float) (wrist.m_82546_(elbow).m_82553_() / 2.0978281979709137));
                position(hand, knuckle);
                rotate(hand, palm);
                // An active striking arm clenches by reach × 1.85, so a full reach of 1 gives
                // fingers 1.295 and tips 1.11 radians. Otherwise the fingers get a slight sine
                // flutter of ±0.035, offset by one radian between the two sides.
                float close = effect.action() > 0 && JudgmentPose1983.active(effect.action(), side)
                        ? (float) JudgmentPose1983.reach(effect.action(), effect.strikeAge(partial)) * 1.85F
                        : (float) Math.sin(effect.age(partial) * 0.045 + side) * 0.035F;
                for (int finger = 0; finger < 4; finger++) {
                    GeoBone part = bone(prefix + "_finger" + finger);
                    if (part != null) {
                        part.setRotX(close * 0.7F);
                    }
                    GeoBone tip = bone(prefix + "_finger" + finger + "_tip");
                    if (tip != null) {
                        tip.setRotX(close * 0.6F);
                    }
                }
            }
        }

        private static void position(GeoBone bone, Vec3 start) {
            VenomRigPose.position(bone, start);
        }

        private static void rotate(GeoBone bone, Vec3 direction) {
            VenomRigPose.rotate(bone, direction);
        }

        /**
         * Rest lengths come from the VenomKinematics rest curves with the same sample counts as
         * setCustomAnimations: 10 stem segments and 3 hydras × 24 neck segments. Changing a count
         * in one place but not the other would misscale the bones or index outside these arrays.
         */
        private static final double[] STEM_LENGTHS = new double[10];
        private static final double[][] REST_LENGTHS = new double[3][24];
        static {
            for (int i = 0; i < 10; i++) {
                STEM_LENGTHS[i] = VenomKinematics.stemRest((i + 1) / 10.0)
                        .m_82546_(VenomKinematics.stemRest(i / 10.0)).m_82553_();
            }
            for (int hydra = 0; hydra < 3; hydra++) {
                for (int N = 0; N < 24; N++) {
                    REST_LENGTHS[hydra][N] = VenomKinematics.rest(hydra, (N + 1) / 24.0)
                            .m_82546_(VenomKinematics.rest(hydra, N / 24.0)).m_82553_();
                }
            }
        }

        private static double restLength(int hydra, int N) {
            return REST_LENGTHS[hydra][N];
        }

        /**
         * Mirrors the owner's live pose through whatever renderer the owner has. Vanilla humanoid
         * parts are copied through VenomSkin75, GeckoLib bones are copied by name, and any other
         * renderer falls back to a swung right arm.
         */
        private void poseOwner(VenomEffect effect, float partial) {
            LivingEntity owner = effect.owner();
            if (owner == null) {
                return;
            }
            EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(owner);
            if (renderer instanceof LivingEntityRenderer<?, ?> human
                    && human.m_7200_() instanceof HumanoidModel<?> model) {
                copy("head", model.f_102808_);
                copy("torso", model.f_102810_);
                copy("right_arm", model.f_102811_);
                copy("left_arm", model.f_102812_);
                if (effect.kind() == 1 || effect.kind() == 6) {
                    copy("right_leg", model.f_102813_);
                    copy("left_leg", model.f_102814_);
                }
            } else if (renderer instanceof GeoEntityRenderer<?> geo) {
                // Reads the bone rotations currently held in the owner model's animation
                // processor, so the result depends on that model having been posed. Bones present
                // in only one of the two models are skipped, and fingers copy only their X
                // rotation.
                GeoModel<?> source = geo.getGeoModel();
                for (String name : new String[] {"body", "head", "torso", "neck", "coat_skirt", "right_arm", "left_arm",
                        "right_forearm", "left_forearm", "right_hand", "left_hand", "right_leg", "left_leg",
                        "right_wing", "left_wing"}) {
                    CoreGeoBone input = source.getAnimationProcessor().getBone(name);
                    GeoBone output = bone(name);
                    if (input != null && output != null) {
                        output.setRotX(input.getRotX());
                        output.setRotY(input.getRotY());
                        output.setRotZ(input.getRotZ());
                    }
                }
                for (String side : new String[] {"right", "left"}) {
                    for (int finger = 0; finger < 4; finger++) {
                        CoreGeoBone input = source.getAnimationProcessor().getBone(side + "_finger" + finger);
                        GeoBone output = bone(side + "_finger" + finger);
                        if (input != null && output != null) {
                            output.setRotX(input.getRotX());
                        }
                    }
                }
            } else {
                // Fallback swing: an m_21324_ of 0.5 gives sin(π/2) = 1 and an arm pitch of 1.7
                // radians, while 0 or 1 gives no pitch.
                float arm = (float) Math.sin(owner.m_21324_(partial) * Math.PI);
                GeoBone right = bone("right_arm");
                if (right != null) {
                    right.setRotX(arm * 1.7F);
                }
            }
        }

        private void copy(String name, ModelPart part) {
            VenomSkin75.copy(this, name, part);
        }
    }

    public static final class EffectRenderer extends CachedGeoRenderer<VenomEffect> {
        public EffectRenderer(EntityRendererProvider.Context context) {
            super(context, new EffectModel());
            this.batchBones = true;
            this.f_114477_ = 0.0F;
        }

        @Override
        protected void applyRotations(VenomEffect effect, PoseStack stack, float age, float yaw, float partial) {
            // Replaces the default rotations entirely. Owned kinds 1, 2 and 6 turn 180 − f_20883_
            // degrees about Axis.f_252436_ (90 when f_20883_ is 90), and every other effect is not
            // rotated.
            if ((effect.kind() == 1 || effect.kind() == 2
                    || effect.kind() == 6) && effect.owner() != null) {
                stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - effect.owner().f_20883_));
            }
        }

        @Override
        public void m_7392_(VenomEffect effect, float entityYaw, float partial, PoseStack stack,
                MultiBufferSource buffer, int light) {
            // Scale by kind: 6 uses the owner's RaceScale factor, 4 uses its own radius, and 1
            // with a Player owner uses m_20206_ / 1.8 clamped to 1..6; anything else gets 1. A
            // height of 3.6 gives 2.0, and 0.9 gives 0.5, which is clamped up to 1.
            float radius = effect.kind() == 6
                    ? effect.owner() == null ? 1.0F : RaceScale.factor(effect.owner())
                    : effect.kind() == 4 ? (float) effect.radius()
                    : effect.kind() == 1 && effect.owner() instanceof Player
                    ? Math.max(1.0F, Math.min(6.0F, effect.owner().m_20206_() / 1.8F)) : 1.0F;
            this.scaleWidth = VenomSkin75.width(radius, effect);
            // Kind 4 passes its radius only to the width, and its height stays at 1.
            this.scaleHeight = VenomSkin75.height(
                    effect.kind() == 4 ? 1.0F : radius, effect);
            // Yaw is passed as 0 because applyRotations turns the model, and the light argument is
            // replaced by the fixed value 0xF000F0.
            super.m_7392_(effect, 0.0F, partial, stack, buffer, 0xF000F0);
        }

        @Override
        public RenderType getRenderType(VenomEffect effect, ResourceLocation texture, MultiBufferSource buffer,
                float partial) {
            // Every effect uses m_110473_ on its texture, whatever the buffer and partial tick.
            return RenderType.m_110473_(texture);
        }

        @Override
        public boolean m_5523_(VenomEffect effect, Frustum frustum, double x, double y, double z) {
            // Visibility is tested against visualBounds() instead of the entity box, so geometry
            // that reaches far from the entity still decides culling.
            return frustum.m_113029_(effect.visualBounds());
        }
    }
}
