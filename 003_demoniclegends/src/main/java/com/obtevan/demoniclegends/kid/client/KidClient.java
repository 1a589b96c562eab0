/*
 * Turns technique key presses into input packets for the server, tilts the camera while a nearby
 * construct is in a short time window, and registers one renderer class for both entity types. The
 * tick handler keeps held and clock between ticks. While a key is down it sends a pressed packet
 * every third tick, and it sends a single released packet when the key comes back up.
 */
package com.obtevan.demoniclegends.kid.client;

import com.obtevan.demoniclegends.client.FlameControls;
import com.obtevan.demoniclegends.kid.KidConstruct;
import com.obtevan.demoniclegends.kid.KidController;
import com.obtevan.demoniclegends.kid.KidNetwork;
import com.obtevan.demoniclegends.kid.KidRegistry;

import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client input, camera shake and render registration. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class KidClient {
    /**
     * Whether input was down on the previous tick. The release packet is sent only on the change
     * from down to up, not on every idle tick.
     */
    private static boolean held;
    /**
     * Counts ticks that pass the player and fruit check. Only its value modulo 3 is read, to pace
     * the pressed packets.
     */
    private static int clock;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both START and END phases, so this filter makes the body run
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // When there is no player or the check fails, held is cleared without sending a release
        // packet.
        if (minecraft.f_91074_ == null || !KidController.fruit(minecraft.f_91074_)) { held = false; return; }
        // Input counts only while f_91080_ is null and either of the two key mappings is down.
        boolean input = minecraft.f_91080_ == null && (MinepieceModKeyMappings.KEY_START_TECHNIQUE.m_90857_() || FlameControls.KEYS[1].m_90857_());
        // The clock keeps counting between presses, so the first pressed packet can come up to two
        // ticks late. After that, one goes out on every third tick.
        if (input && clock % 3 == 0) KidNetwork.CHANNEL.sendToServer(new KidNetwork.Input(true));
        if (!input && held) KidNetwork.CHANNEL.sendToServer(new KidNetwork.Input(false));
        held = input;
        clock++;
    }

    @SubscribeEvent
    public static void shake(ViewportEvent.ComputeCameraAngles angles) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
        // Only constructs with model 4 in phase 1 whose age is in the range [5, 11) count,
        // searched within the player's box grown by 20 blocks.
        for (KidConstruct construct : minecraft.f_91073_.m_6443_(KidConstruct.class, minecraft.f_91074_.m_20191_().m_82400_(20),
                entity -> entity.model() == 4 && entity.phase() == 1 && entity.age(0) >= 5 && entity.age(0) < 11)) {
            float age = construct.age(0);
            // Adds a wobble of up to 0.35 degrees to the pitch. For example, at age 5, sin(40) is
            // about 0.745, which gives about +0.26.
            angles.setPitch(angles.getPitch() + (float) Math.sin(age * 8) * 0.35F);
            // Only the first match is applied, so several constructs in range do not stack their
            // shake.
            break;
        }
    }

    private KidClient() {
    }

    /**
     * Renderer registration is a mod-bus event, so this nested class subscribes to the MOD bus
     * rather than the game bus above.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void render(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(KidRegistry.CONSTRUCT.get(), KidRenderer::new);
            event.registerEntityRenderer(KidRegistry.SHOT.get(), KidRenderer::new);
        }
    }
}
