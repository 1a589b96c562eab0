/*
 * Redirects the first m_128454_ call in FenrirClient.hud. For keys that contain "Ready", and only
 * while a local player exists, the value comes from NativeCooldown.until. Any other read comes
 * from the tag as before.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.client.FenrirClient;
import com.obtevan.demoniclegends.systems.NativeCooldown;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * For the HUD, "Ready" cooldown keys are read from NativeCooldown for the
 * local player; every other key keeps its stored value.
 */
@Mixin(value = FenrirClient.class, remap = false)
public abstract class NativeFruitCooldownHudMixin {
    /**
     * ordinal = 0 picks only the first matching call in hud; require = 1 with allow = 1 make
     * injection fail unless exactly one site matches.
     */
    @Redirect(method = "hud(Lnet/minecraftforge/client/event/RenderGuiEvent$Post;)V",
              remap = false, require = 1, allow = 1,
              at = @At(value = "INVOKE", remap = false,
                       target = "Lnet/minecraft/nbt/CompoundTag;m_128454_(Ljava/lang/String;)J",
                       ordinal = 0))
    private static long cooldown(CompoundTag data, String key) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The test is a case-sensitive substring match. Example: key "SkillReady" with a player
        // present reads NativeCooldown; "Charge" reads the tag. On a menu screen with no player,
        // every key falls back to the tag.
        return player != null && key.contains("Ready")
                ? NativeCooldown.until(player, key) : data.m_128454_(key);
    }
}
