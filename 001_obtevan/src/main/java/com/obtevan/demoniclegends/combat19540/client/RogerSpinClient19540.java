/*
 * Whirls GolDRogerEntity's right_arm bone while he owns a nearby CombatEffect19526 of kind 6 whose
 * clock is at most 24, and records where that bone was drawn. spin saves the bone's rotation and
 * tracking-matrices flag and then turns tracking on. The Post render event reads the bone's world
 * position, stores it as an offset from the entity with the game time, and puts the flag back.
 * restore resets the rotation and also the flag if it is still held, so if restore runs before the
 * Post event, nothing is recorded for that frame. shoulder uses a recorded offset while it is
 * fresh, otherwise a fixed estimate.
 */
package com.obtevan.demoniclegends.combat19540.client;

import com.obtevan.demoniclegends.update19526.CombatEffect19526;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3d;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.model.GeoModel;

/** Whirls Roger's right arm while his spin effect is active, restores the bone
 *  afterwards and remembers the rendered shoulder position. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class RogerSpinClient19540 {
    /**
     * Rotation X, Y and Z of each spun bone before spin changed it; restore removes the entry.
     */
    private static final Map<GeoBone, float[]> SAVED = new WeakHashMap<>();
    private record Socket(Vec3 offset, long tick) {}
    /**
     * Last accepted shoulder offset per entity, relative to its position, with the level's game
     * time when it was recorded.
     */
    private static final Map<LivingEntity, Socket> SHOULDERS = new WeakHashMap<>();
    /**
     * The bone's tracking flag from before the first spin; restore or rendered removes it,
     * whichever runs first.
     */
    private static final Map<GeoBone, Boolean> TRACKED = new WeakHashMap<>();

    public static void restore(GeoModel<?> model) {
        GeoBone arm = model.getBone("right_arm").orElse(null);
        // A null arm finds nothing, because WeakHashMap allows null keys, so no bone is touched.
        float[] v = SAVED.remove(arm); if(v!=null){arm.setRotX(v[0]);arm.setRotY(v[1]);arm.setRotZ(v[2]);}
        if(arm!=null && TRACKED.containsKey(arm)) arm.setTrackingMatrices(TRACKED.remove(arm));
    }

    public static void spin(GeoModel<?> model, GeoAnimatable animatable, float partial) {
        if(!(animatable instanceof GolDRogerEntity e)) return;
        // Searches a box 5 blocks larger on every side than the entity's box for its own kind-6
        // effects whose clock is at most 24.
        var fx=e.m_9236_().m_6443_(CombatEffect19526.class,e.m_20191_().m_82400_(5),x->x.kind()==6 && x.clock()<=24 && x.owner()==e);
        if(fx.isEmpty()) return; GeoBone arm=model.getBone("right_arm").orElse(null); if(arm==null) return;
        // putIfAbsent keeps the first saved flag, so a second spin before restore cannot replace
        // it with the true set just after.
        SAVED.put(arm,new float[]{arm.getRotX(),arm.getRotY(),arm.getRotZ()});TRACKED.putIfAbsent(arm,arm.isTrackingMatrices());arm.setTrackingMatrices(true);
        // 120 degrees per tick, one full turn every 3 ticks; clock 3 with partial 0.5 gives -420
        // degrees.
        arm.setRotX((float)Math.toRadians(-(fx.get(0).clock()+partial)*120f));arm.setRotY(0);arm.setRotZ(0);
    }

    @SubscribeEvent public static void rendered(GeoRenderEvent.Entity.Post p){
        if(!(p.getEntity() instanceof GolDRogerEntity e)) return;
        GeoBone arm=p.getRenderer().getGeoModel().getBone("right_arm").orElse(null);
        if(arm==null || !TRACKED.containsKey(arm)) return;
        Vector3d w=arm.getWorldPosition();
        Vec3 offset=new Vec3(w.x,w.y,w.z).m_82546_(e.m_20182_());
        // Keeps only a finite offset shorter than 4 blocks (squared length under 16) that lies
        // above the entity's position.
        if(Double.isFinite(offset.m_82556_()) && offset.m_82556_()<16 && offset.f_82480_>0)
            SHOULDERS.put(e,new Socket(offset,e.m_9236_().m_46467_()));
        arm.setTrackingMatrices(TRACKED.remove(arm));
    }

    public static Vec3 shoulder(LivingEntity e, float partial){
        // A recording is used while it is under 3 game ticks old and is added to the interpolated
        // position.
        Socket s=SHOULDERS.get(e); if(s!=null&&e.m_9236_().m_46467_()-s.tick()<3) return e.m_20318_(partial).m_82549_(s.offset());
        // Fallback: 0.3125 out along the angle in f_20883_ and 1.375 up.
        double r=Math.toRadians(e.f_20883_); return e.m_20318_(partial).m_82520_(Math.cos(r)*.3125,1.375,Math.sin(r)*.3125);
    }
    /**
     * All three maps are cleared on logout, so no entry from the last world is kept.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e){SHOULDERS.clear();SAVED.clear();TRACKED.clear();}
    private RogerSpinClient19540(){}
}
