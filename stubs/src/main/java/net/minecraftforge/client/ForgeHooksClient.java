// Stand-in for Minecraft Forge: net.minecraftforge.client.ForgeHooksClient (the client game's hooks that post Forge's client events).
package net.minecraftforge.client;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeHooksClient {
    /** A use (button 1) or attack (button 0) click; the event says whether the game goes on with it. */
    public static InputEvent.InteractionKeyMappingTriggered onClickInput(int button, KeyMapping keyMapping, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button, keyMapping, hand);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
    public static ViewportEvent.ComputeCameraAngles onCameraSetup(GameRenderer renderer, Camera camera, float partial) {
        ViewportEvent.ComputeCameraAngles event = new ViewportEvent.ComputeCameraAngles(renderer, camera, partial, camera.m_90590_(), camera.m_90589_(), 0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
    public static double getFieldOfView(GameRenderer renderer, Camera camera, double partialTick, double fov, boolean usedConfiguredFov) {
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(renderer, camera, partialTick, fov, usedConfiguredFov);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }
    public static void onMovementInputUpdate(net.minecraft.world.entity.player.Player player, net.minecraft.client.player.Input input) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.MovementInputUpdateEvent(player, input));
    }
}
