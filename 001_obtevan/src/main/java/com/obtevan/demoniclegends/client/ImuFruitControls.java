/*
 * Intercepts client key presses at highest priority and turns the Minepiece change-technique and
 * start-technique keys into choice codes sent to the server. This happens only for a player whose
 * fruit kind is 1, who is in fruit mode, has native technique 0, has no screen open and is not
 * possessing. Change sends 2000, or 2001 with Shift held, and start sends 2002. The matched
 * mapping is released and its pending clicks drained before sending, so the same press is not also
 * handled through the mapping elsewhere.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;

import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Routes Minepiece technique keys to Fruit technique choices. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class ImuFruitControls {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void key(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Only the initial press passes, not repeat or release actions, and only when no GUI
        // screen is open.
        if (player == null || minecraft.f_91080_ != null
                || event.getAction() != GLFW.GLFW_PRESS
                || PossessionClient.active() || FruitAbility.kind(player) != 1
                || !FruitAbility.fruitMode(player)) return;
        if (RaceState.get(player).nativeTechnique() != 0) return;
        KeyMapping change = MinepieceModKeyMappings.KEY_CHANGE_TECHNIQUE;
        KeyMapping start = MinepieceModKeyMappings.KEY_START_TECHNIQUE;
        int action = 0;
        if (change.m_90832_(event.getKey(), event.getScanCode())) {
            // Shift picks the alternate change code; any other modifier keeps 2000.
            action = (event.getModifiers() & GLFW.GLFW_MOD_SHIFT) != 0 ? 2001 : 2000;
        } else if (start.m_90832_(event.getKey(), event.getScanCode())) {
            action = 2002;
        } else {
            return;
        }
        // Only the key that matched is released and drained; the other mapping is left untouched.
        KeyMapping mapping = action == 2002 ? start : change;
        mapping.m_7249_(false);
        while (mapping.m_90859_()) {
            // Drain the key click so this input is not forwarded a second time.
        }
        UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.Choose(action));
    }
}
