/*
 * Sets the camera distance and mode for a player in a transformed state. `requested` picks a
 * target distance from the form's Nidhogg policy, a KidConstruct vehicle, fruit-form size data, or
 * the Minepiece player size, and otherwise falls back. `distance` smooths the local player's value
 * toward that target using real frame time. `tick` switches to back third-person while the target
 * is above 6 and restores the saved camera type afterwards. `clear` resets all shared static state
 * and runs on logout or when there is no player.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.kid.KidConstruct;
import com.obtevan.demoniclegends.upgrade.NidhoggViewPolicy;

import java.util.Optional;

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
    /**
     * The smoothed distance for the local player; it is reset to 4 whenever the transformation
     * ends.
     */
    private static double distance = 4.0;

    private static double requestedBeforeNidhogg1932(Entity entity, double fallback) {
        if (entity == null) return fallback;
        // Riding construct model 1 asks for 12, model 3 for 10, and any other model for the
        // fallback.
        if (entity.m_20202_() instanceof KidConstruct construct) return construct.model() == 1 ? 12.0 : construct.model() == 3 ? 10.0 : fallback;
        FruitForms.State fruit = FruitForms.state(entity);
        if (fruit != null) {
            double height = fruit.render().m_128441_("ViewHeight188") ? fruit.render().m_128459_("ViewHeight188") : fruit.kind() == 8 ? 78.0 : fruit.height();
            // For example, height 10, width 4 and camera 30 give max(9 + 1.8, min(30, 21.5)) =
            // 21.5, which is then clamped to the range 4 to 150.
            double width = fruit.render().m_128441_("ViewWidth188") ? fruit.render().m_128459_("ViewWidth188") : fruit.width(),自动 = Math.max(height * .9 + width * .45, Math.min(fruit.camera(), height * 1.65 + 5));
            return Math.max(4.0, Math.min(150.0, 自动));
        }
        Optional<MinepieceModVariables.PlayerVariables> variables = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).resolve();
        return variables.map(value -> {
            double radius = value.player_size;
            // A size of 2 gives 7; sizes at or below 1.05, NaN or infinite values give the
            // fallback.
            return Double.isFinite(radius) && radius > 1.05 ? Math.min(150.0, Math.max(4.0, radius * 3.5)) : fallback;
        }).orElse(fallback);
    }
    private static long stamp;
    private static CameraType original;
    private static boolean transformed;
    private static Object world;
    public static double distance(Entity entity, double distance) {
        var minecraft = Minecraft.m_91087_();
        // Other entities get the raw target without smoothing, so the shared state only tracks the
        // local player.
        if (entity == null || entity != minecraft.f_91074_) return requested(entity, distance);
        // A new level restarts smoothing from the caller's distance so values do not carry over
        // between worlds.
        if (world != minecraft.f_91073_) {
            world = minecraft.f_91073_;
            TransformationCameraClient.distance = distance;
            stamp = 0;
        }
        double requested = requested(entity, distance); if (!Double.isFinite(requested)) requested = distance;
        long now = System.nanoTime();
        // The time step is clamped to 0..0.1 s, and the first frame assumes 0.05 s, so a stall
        // cannot jump the camera.
        double seconds = stamp == 0 ? .05 : Math.max(0, Math.min(.1, (now - stamp) / 1_000_000_000d));
        stamp = now;
        // Exponential approach at rate 10 per second: in 0.05 s it covers 1 − e^−0.5 ≈ 39%, so
        // going from 4 toward 14 reaches about 7.93.
        TransformationCameraClient.distance += (requested - TransformationCameraClient.distance) * (1 - Math.exp(-seconds * 10));
        // The value snaps once it is within 0.01 so it stops creeping.
        if (Math.abs(TransformationCameraClient.distance - requested) < .01) TransformationCameraClient.distance = requested;
        return Math.max(0, TransformationCameraClient.distance);
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            clear();
            return;
        }
        // The camera type is saved only on the change into the transformed state, so a camera the
        // player picks later is not recorded.
        boolean wanted = requested(minecraft.f_91074_, 4) > 6;
        if (wanted && !transformed) {
            original = minecraft.f_91066_.m_92176_();
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }
        // On leaving the state the saved camera is restored and smoothing restarts from 4.
        if (!wanted && transformed) {
            if (original != null) minecraft.f_91066_.m_92157_(original);
            original = null;
            distance = 4;
            stamp = 0;
        }
        transformed = wanted;
    }

    public static void clear() {
        var minecraft = Minecraft.m_91087_();
        if (original != null) minecraft.f_91066_.m_92157_(original);
        original = null;
        transformed = false;
        distance = 4;
        stamp = 0;
        world = null;
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private TransformationCameraClient() {}

    private static double requested(Entity entity, double fallback) {
        FruitForms.State fruit = FruitForms.state(entity);
        // Form kind 2 sizes the camera from the dragon scale; all other cases use the earlier
        // rules.
        return fruit != null && fruit.kind() == 2
                ? NidhoggViewPolicy.distance(FruitFormClient.dragonScale(fruit))
                : requestedBeforeNidhogg1932(entity, fallback);
    }
}
