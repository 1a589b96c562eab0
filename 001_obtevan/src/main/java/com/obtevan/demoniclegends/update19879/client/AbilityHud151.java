/*
 * After the in-game GUI is drawn, shows the name, a fill bar and health figures for the ability
 * entity under the crosshair, reading both values through AbilityHealth151.
 */
package com.obtevan.demoniclegends.update19879.client;

import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Health bar for the ability entity under the crosshair. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class AbilityHud151 {
/**
 * Values within 0.001 of a whole number print without decimals, others with one decimal in
 * Locale.ROOT: 99.9996 gives 100, 37.5 gives 37.5.
 */
static String number(float value) {
return Math.abs(value - Math.round(value)) < 0.001
? Integer.toString(Math.round(value))
: String.format(Locale.ROOT, "%.1f", value);
}

@SubscribeEvent
public static void draw(RenderGuiEvent.Post event) {
Minecraft client = Minecraft.m_91087_();
// Nothing is drawn without a player and level, while a screen is open, when f_92062_ is set, or
// when the crosshair result is not an entity hit.
if (client.f_91074_ == null || client.f_91073_ == null
|| client.f_91080_ != null || client.f_91066_.f_92062_
|| !(client.f_91077_ instanceof EntityHitResult hit)) return;
Entity entity = hit.m_82443_();
if (!AbilityHealth151.ability(entity) || entity.m_213877_()) return;
float health = AbilityHealth151.health(entity);
float max = AbilityHealth151.maximum(entity);
// Requiring a positive maximum also protects the division in the fill width below.
if (max <= 0f || health <= 0f) return;
int width = 140;
// The box is 140 pixels wide, centred horizontally, and starts 30 pixels below the screen centre.
int x = client.m_91268_().m_85445_() / 2 - width / 2;
int y = client.m_91268_().m_85446_() / 2 + 30;
GuiGraphics g = event.getGuiGraphics();
// The name is trimmed to the bar width so it never overruns the box.
String name = client.f_91062_.m_92834_(
entity.m_7755_().getString(), width);
String values = number(health) + " / " + number(max) + " HP";
g.m_280509_(x - 4, y - 3, x + width + 4, y + 31, 0xc4161d29);
g.m_280056_(client.f_91062_, name, x, y, 0xffeee5d4, true);
g.m_280509_(x, y + 12, x + width, y + 17, 0xff343c47);
// The fill is clamped to 0..140 pixels: health 30 of 120 gives round(140 * 0.25) = 35.
g.m_280509_(x, y + 12, x + Math.max(0, Math.min(width,
Math.round(width * health / max))), y + 17, 0xffe1ad55);
g.m_280056_(client.f_91062_, values, x, y + 21, 0xfff6d89b, true);
}

private AbilityHud151() {}
}
