/*
 * Finds a dragon's mouth in world space by sampling the current rig pose and moving the nidhogg
 * rig's "mouth" point through the head bone's matrix. The point is then scaled by
 * NidhoggScaling.scale, rotated by 180 degrees minus f_20883_, and added to the entity position.
 * Each model's head bone index is read from its .wgb resource on first use and cached.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Locates the Nidhogg mouth from the sampled rig pose of the head bone. */
public final class DragonMouth {
    private static final Map<String,Integer> HEADS = new ConcurrentHashMap<>();
    /**
     * Each thread reuses its own pose buffer, so callers on different threads never share one.
     */
    private static final ThreadLocal<RigPose.Buffer> POSE = ThreadLocal.withInitial(RigPose.Buffer::new);

    /**
     * computeIfAbsent runs the loader once per model id. A missing resource, a rig with no bone
     * named head, or an IOException ends in IllegalStateException and caches nothing, so the next
     * call tries again.
     */
    private static int head(String model) { return HEADS.computeIfAbsent(model, id -> {
        try (InputStream in = DragonMouth.class.getResourceAsStream("/assets/demoniclegends/models/entity/"+id+".wgb")) {
            if (in == null) throw new IllegalStateException("Missing dragon model "+id);
            Geometry g = Geometry.readRig(in);
            for (int i=0;i<g.bones.size();i++) if (g.bones.get(i).name().equals("head")) return i;
            throw new IllegalStateException("Missing dragon head "+id);
        } catch (IOException e) { throw new IllegalStateException(e); } }); }

    public static Vec3 position(LegendEntity dragon) {
        var pose = RigPose.sample(dragon, 0f, true, POSE.get());
        Vector3f p = pose[head(dragon.modelId())].transformPosition(SpecialRig.get("nidhogg").localPoint("mouth"));
        return dragon.m_20182_().m_82549_(new Vec3(p.x,p.y,p.z).m_82490_(NidhoggScaling.scale(dragon))
                .m_82524_((float)Math.toRadians(180f - dragon.f_20883_)));
    }
}
