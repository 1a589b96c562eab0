/*
 * Picks a third-person camera distance for oversized forms, vehicles and player sizes, and
 * switches the camera to THIRD_PERSON_BACK while that distance exceeds 6. tick() changes the
 * camera only when the active flag flips, saving the previous CameraType so it can be restored.
 * distance() eases the view for the client's f_91074_ toward the requested value. Static fields
 * hold this state, and clear() resets all of it on logout or when f_91074_ is null.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.kid.KidConstruct;
import com.obtevan.demoniclegends.upgrade.NidhoggViewPolicy;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class TransformationCameraClient {
    private static boolean transformed;
    private static CameraType original;
    /**
     * Smoothed distance; 4 is the value restored on reset.
     */
    private static double distance = 4;
    /**
     * System.nanoTime of the last smoothing step, with 0 meaning no step yet.
     */
    private static long stamp;
    /**
     * Last f_91073_ seen; a change reseeds the smoothing.
     */
    private static Object world;

    private TransformationCameraClient() {
    }

    private static double requestedBeforeNidhogg1932(Entity view, double vanilla) {
        if (view == null) return vanilla;
        // KidConstruct model 1 asks for 12 and model 3 for 10, while other models keep vanilla.
        if (view.m_20202_() instanceof KidConstruct kid) return kid.model() == 1 ? 12 : kid.model() == 3 ? 10 : vanilla;
        FruitForms.State form = FruitForms.state(view);
        if (form != null) {
            double height = form.render().m_128441_("ViewHeight188") ? form.render().m_128459_("ViewHeight188") : form.kind() == 8 ? 78 : form.height();
            double width = form.render().m_128441_("ViewWidth188") ? form.render().m_128459_("ViewWidth188") : form.width();
            // Example: height 10, width 4 and camera 30 give max(10.8, min(30, 21.5)) = 21.5, kept
            // inside 4..150.
            return Math.max(4, Math.min(150, Math.max(height * 0.9 + width * 0.45, Math.min(form.camera(), height * 1.65 + 5))));
        }
        return view.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(value -> {
            double size = ((MinepieceModVariables.PlayerVariables) value).player_size;
            // A size of 2 gives 7, while sizes up to 1.05, NaN and infinite sizes keep vanilla.
            return Double.isFinite(size) && size > 1.05 ? Math.min(150, Math.max(4, size * 3.5)) : vanilla;
        }).orElse(vanilla);
    }

    public static double distance(Entity view, double vanilla) {
        Minecraft client = Minecraft.m_91087_();
        // Any other entity gets the unsmoothed value.
        if (view == null || view != client.f_91074_) return requested(view, vanilla);
        if (world != client.f_91073_) {
            world = client.f_91073_;
            distance = vanilla;
            stamp = 0;
        }
        double target = requested(view, vanilla);
        if (!Double.isFinite(target)) target = vanilla;
        // Frame-rate independent exponential smoothing towards the requested distance.
        long now = System.nanoTime();
        // The step is clamped to 0..0.1 s so a stall cannot cause a jump, and the first step
        // assumes 0.05 s.
        double time = stamp == 0 ? 0.05 : Math.max(0, Math.min(0.1, (now - stamp) / 1_000_000_000.0));
        stamp = now;
        // A 0.05 s step closes 1 - e^-0.5 ≈ 39% of the gap, so going from 4 toward 20 lands near
        // 10.3.
        distance += (target - distance) * (1 - Math.exp(-time * 10));
        // Snaps to the target once within 0.01 so the value settles exactly.
        if (Math.abs(distance - target) < 0.01) distance = target;
        return Math.max(0, distance);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null) {
            clear();
            return;
        }
        // Probed with a vanilla of 4, so only a request above 6 counts as active.
        boolean active = requested(client.f_91074_, 4) > 6;
        if (active && !transformed) {
            // Saved only on the rising edge, so camera changes made while active are not
            // overridden.
            original = client.f_91066_.m_92176_();
            client.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }
        if (!active && transformed) {
            if (original != null) client.f_91066_.m_92157_(original);
            original = null;
            distance = 4;
            stamp = 0;
        }
        transformed = active;
    }

    public static void clear() {
        Minecraft client = Minecraft.m_91087_();
        if (original != null) client.f_91066_.m_92157_(original);
        original = null;
        transformed = false;
        distance = 4;
        stamp = 0;
        world = null;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static double requested(Entity view, double vanilla) {
        FruitForms.State form = FruitForms.state(view);
        // Kind 2 forms take NidhoggViewPolicy's distance and skip all other rules.
        if (form != null && form.kind() == 2) return NidhoggViewPolicy.distance(FruitFormClient.dragonScale(form));
        return requestedBeforeNidhogg1932(view, vanilla);
    }
}
