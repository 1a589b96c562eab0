/*
 * Redirects the first CompoundTag.m_128454_ call in FenrirClient's hud so ready-time keys are
 * answered by NativeCooldown instead of the tag. require = 1 and allow = 1 make the redirect bind
 * to exactly one call site.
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

@Mixin(value = FenrirClient.class, remap = false)
public abstract class NativeFruitCooldownHudMixin {
    @Redirect(method = "hud(Lnet/minecraftforge/client/event/RenderGuiEvent$Post;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/nbt/CompoundTag;m_128454_(Ljava/lang/String;)J",
                    ordinal = 0, remap = false),
            require = 1, allow = 1, remap = false)
    private static long cooldown(CompoundTag data, String key) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player, or with a key lacking "Ready", the tag's own value is returned, so
        // other HUD values stay as stored.
        if (player == null || !key.contains("Ready"))
            return data.m_128454_(key);
        // For example, any key containing "Ready" yields NativeCooldown.until(player, key) in
        // place of the stored long.
        return NativeCooldown.until(player, key);
    }
}
