/*
 * Overrides bone transforms of Luffy and Garp GeckoLib models during scripted combat moves,
 * keeping a per-model copy of the earlier bone state. pose picks a branch by entity type and
 * checks that a move is active. It then runs save, reset and the move's emitter, which writes
 * through the sink. restore later puts the saved values back and drops the entry. Calls must
 * alternate between pose and restore, because save replaces any earlier entry for the same model.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.galaxy.GalaxyPunchPose;
import com.obtevan.demoniclegends.galaxy.client.GalaxyClient;
import com.obtevan.demoniclegends.gear5.ReferenceGearPose;
import com.obtevan.demoniclegends.gear5.ReferenceGearState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.MonkeyDGarp2Entity;
import net.mcreator.minepiece.entity.MonkeyDGarpEntity;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.model.GeoModel;

/** Applies scripted Garp/Luffy combat poses over the model's bones, saving their state for restoring. */
public final class AnimeCombatPose {
    /**
     * Holds one bone's rotation (x, y, z), position (px, py, pz) and scale (sx, sy, sz), plus its
     * own hidden flag and its children-hidden flag.
     */
    private record Saved(GeoBone bone, float x, float y, float z,
                         float px, float py, float pz, float sx, float sy, float sz,
                         boolean hidden, boolean children) {
    }

    /**
     * Weak keys let an entry vanish once its model is no longer referenced. An entry exists only
     * between a pose that matched and the next restore.
     */
    private static final Map<GeoModel<?>, List<Saved>> SAVED = new WeakHashMap<>();

    public static void restore(GeoModel<?> model) {
        List<Saved> saved = SAVED.remove(model);
        // No entry means the last pose call returned early, so there is nothing to undo.
        if (saved == null) return;
        for (Saved bone : saved) {
            bone.bone.setRotX(bone.x);
            bone.bone.setRotY(bone.y);
            bone.bone.setRotZ(bone.z);
            bone.bone.setPosX(bone.px);
            bone.bone.setPosY(bone.py);
            bone.bone.setPosZ(bone.pz);
            bone.bone.setScaleX(bone.sx);
            bone.bone.setScaleY(bone.sy);
            bone.bone.setScaleZ(bone.sz);
            // Visibility is restored as well, which undoes the hiding and showing done in the
            // Luffy branch.
            bone.bone.setHidden(bone.hidden);
            bone.bone.setChildrenHidden(bone.children);
        }
    }

    private static void save(GeoModel<?> model) {
        ArrayList<Saved> saved = new ArrayList<>();
        for (CoreGeoBone coreBone : model.getAnimationProcessor().getRegisteredBones()) {
            // Only GeoBone entries are saved, so other CoreGeoBone types are never restored.
            if (coreBone instanceof GeoBone bone) {
                saved.add(new Saved(bone, bone.getRotX(), bone.getRotY(), bone.getRotZ(),
                        bone.getPosX(), bone.getPosY(), bone.getPosZ(),
                        bone.getScaleX(), bone.getScaleY(), bone.getScaleZ(),
                        bone.isHidden(), bone.isHidingChildren()));
            }
        }
        SAVED.put(model, saved);
    }

    public static void pose(GeoModel<?> model, GeoAnimatable animatable, float partialTick) {
        if (animatable instanceof LuffyWanoCountryEntity luffy) {
            int scene = ReferenceGearState.move(luffy);
            // Scene 0 means no move is running. An age outside 0 to ReferenceGearPose.end(scene)
            // leaves the model on its normal animation.
            if (scene == 0) return;
            double age = ReferenceGearState.age(luffy, partialTick);
            if (age < 0.0 || age > ReferenceGearPose.end(scene)) return;
            // Saving comes before reset so that restore brings back the animated values rather
            // than the rest pose.
            save(model);
            reset(model);
            // Hides these bones and their children for the scene, while the two legs below are
            // forced visible. Missing bones are skipped.
            for (String darkBone : new String[]{"gear5_leg", "leg", "arm", "head3"}) {
                CoreGeoBone bone = model.getAnimationProcessor().getBone(darkBone);
                if (bone != null) {
                    bone.setHidden(true);
                    bone.setChildrenHidden(true);
                }
            }
            for (String restoredBone : new String[]{"left_leg", "right_leg"}) {
                CoreGeoBone bone = model.getAnimationProcessor().getBone(restoredBone);
                if (bone != null) {
                    bone.setHidden(false);
                    bone.setChildrenHidden(false);
                }
            }
            ReferenceGearPose.emit(scene, age, sink(model));
            return;
        }
        if (animatable instanceof MonkeyDGarpEntity garp) {
            garp(model, garp, partialTick);
        } else if (animatable instanceof MonkeyDGarp2Entity garp2) {
            garp(model, garp2, partialTick);
        }
    }

    private static void garp(GeoModel<?> model, Entity garp, float partialTick) {
        // A null result means there is nothing to pose. Otherwise the two times go to
        // GalaxyPunchPose.emit.
        double[] time = GalaxyClient.poseTimes(garp, partialTick);
        if (time == null) return;
        save(model);
        reset(model);
        GalaxyPunchPose.emit(time[0], time[1], sink(model));
    }

    public static ReferenceGearPose.Sink sink(GeoModel<?> model) {
        // Rotation and position are added to the bone's initial snapshot, and scale is multiplied
        // by it. For example, an initial rotX of 0.2 with rx 0.5 gives 0.7, and an initial scale
        // of 2 with sx 1.5 gives 3. Unknown bone names are ignored.
        return (bone, rx, ry, rz, px, py, pz, sx, sy, sz) -> {
            CoreGeoBone coreBone = model.getAnimationProcessor().getBone(bone);
            if (coreBone == null) return;
            BoneSnapshot initial = coreBone.getInitialSnapshot();
            coreBone.setRotX(initial.getRotX() + rx);
            coreBone.setRotY(initial.getRotY() + ry);
            coreBone.setRotZ(initial.getRotZ() + rz);
            coreBone.setPosX(initial.getOffsetX() + px);
            coreBone.setPosY(initial.getOffsetY() + py);
            coreBone.setPosZ(initial.getOffsetZ() + pz);
            coreBone.setScaleX(initial.getScaleX() * sx);
            coreBone.setScaleY(initial.getScaleY() * sy);
            coreBone.setScaleZ(initial.getScaleZ() * sz);
        };
    }

    /**
     * Returns every GeoBone that has an initial snapshot to that snapshot, so bones the emitter
     * never touches show the rest pose. Hidden flags are not changed.
     */
    private static void reset(GeoModel<?> model) {
        for (CoreGeoBone coreBone : model.getAnimationProcessor().getRegisteredBones()) {
            if (!(coreBone instanceof GeoBone bone)) continue;
            BoneSnapshot initial = bone.getInitialSnapshot();
            if (initial == null) continue;
            bone.setRotX(initial.getRotX());
            bone.setRotY(initial.getRotY());
            bone.setRotZ(initial.getRotZ());
            bone.setPosX(initial.getOffsetX());
            bone.setPosY(initial.getOffsetY());
            bone.setPosZ(initial.getOffsetZ());
            bone.setScaleX(initial.getScaleX());
            bone.setScaleY(initial.getScaleY());
            bone.setScaleZ(initial.getScaleZ());
        }
    }

    private AnimeCombatPose() {
    }
}
