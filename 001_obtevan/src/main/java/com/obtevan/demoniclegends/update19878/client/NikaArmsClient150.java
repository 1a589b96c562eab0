/*
 * Hides Nika-form arm bones per draw and publishes each rendered frame to NikaArms150. render
 * stores the drawn entity and a clamped partial value in a per-thread Draw for the length of one
 * mesh.render call. filter reads that Draw, so it acts only when called inside render on the same
 * thread. mask builds a two-bit arm mask from network state, expansion action, the kraken flag and
 * short-lived NATIVE entries, which nativeArm writes through nativeArms when an
 * EntityGomuArmEntity is about to render.
 */
package com.obtevan.demoniclegends.update19878.client;

import com.obtevan.demoniclegends.combat19538.Gear5Network19538;
import com.obtevan.demoniclegends.combat19538.client.Gear5Client19538;
import com.obtevan.demoniclegends.expansion.client.ExpansionClient;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19867.client.FormMesh127;
import com.obtevan.demoniclegends.update19878.NikaArms150;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.event.GeoRenderEvent;

@Mod.EventBusSubscriber(modid="demoniclegends", value=Dist.CLIENT)
public final class NikaArmsClient150 {
private NikaArmsClient150() {}
private record Draw(LivingEntity actor, float partial) {}
private record NativeMask(int mask, int until) {}
/**
 * Holds the Draw for the render call in progress on this thread; null means filter passes frames
 * through untouched.
 */
private static final ThreadLocal<Draw> DRAW = new ThreadLocal<>();
/**
 * Maps an entity to arm bits that stay active through tick `until`; weak keys let entries
 * disappear with their entity, and the synchronized wrapper guards concurrent access.
 */
private static final Map<LivingEntity, NativeMask> NATIVE = Collections.synchronizedMap(new WeakHashMap<>());

public static void render(FormMesh127 mesh, PoseStack pose, MultiBufferSource source, String kind, double tick, double timeline, int light, int overlay, LivingEntity entity) {
Draw old = DRAW.get();
// Fraction of the current tick, clamped to 0..1: timeline 5.025 with f_19797_ 100 gives 100.5 -
// 100 = 0.5.
float partial = (float) Math.max(0.0, Math.min(1.0, timeline * 20.0 - entity.f_19797_));
DRAW.set(new Draw(entity, partial));
// The previous Draw is restored afterwards, so a nested render leaves the outer draw's state
// intact, and the outermost call clears the slot.
try { mesh.render(pose, source, kind, tick, timeline, light, overlay); }
finally { if (old == null) DRAW.remove(); else DRAW.set(old); }
}

// Bit 1 hides the right arm, bit 2 the left arm.
public static int mask(LivingEntity actor) {
Gear5Network19538.State state = Gear5Client19538.nativeState127(actor);
// Move 30 hides only the right arm, moves 22, 24 and 29 hide both, and a null state counts as move
// 0, which hides nothing.
int mask = switch (state == null ? 0 : state.move()) { case 30 -> 1; case 22,24,29 -> 3; default -> 0; };
if (ExpansionClient.action(actor) == 2) mask |= 3;
NativeMask native_mask = NATIVE.get(actor);
// The expiry is inclusive; a stale entry is removed on the read that finds it expired.
if (native_mask != null) { if (actor.f_19797_ <= native_mask.until()) mask |= native_mask.mask(); else NATIVE.remove(actor); }
if (actor instanceof ElbaphLuffyEntity elbaph && elbaph.krakenActive()) mask |= 3;
return mask;
}

public static Gear4Rig19529.Frame filter(Gear4Rig19529.Frame source, FormMesh127 mesh) {
Draw draw = DRAW.get();
// Returns the frame unchanged, without publishing, outside render or for actors that are not in
// Nika form.
if (draw == null || !FormState127.nika(draw.actor())) return source;
NikaArms150.publish(draw.actor(), source, draw.partial());
int mask = mask(draw.actor());
if (mask == 0) return source;
return maskFrame(source, mask);
}

// Hides the masked arm bones together with every bone below them.
public static Gear4Rig19529.Frame maskFrame(Gear4Rig19529.Frame source, int mask) {
if (mask == 0) return source;
// Works on a copy, so the source frame's visibility array is never changed.
boolean[] visible = source.visible().clone();
boolean[] cut = new boolean[visible.length];
for (int i = 0; i < cut.length; i++) {
    Gear4Rig19529.Bone bone = source.bones().get(i); String name = bone.name();
    // A child inherits the cut from its parent in this single pass only if the parent's index is
    // lower than the child's.
    cut[i] = ((mask & 1) != 0 && name.equals("right_arm")) || ((mask & 2) != 0 && name.equals("left_arm")) || (bone.parent() >= 0 && cut[bone.parent()]);
    if (cut[i]) visible[i] = false;
}
// Bones and matrices are reused; only the visibility array is new.
return new Gear4Rig19529.Frame(source.bones(), source.matrices(), visible);
}

public static void nativeArms(LivingEntity actor, int sides) {
if (!FormState127.nika(actor)) return;
// The old entry is read before the size cap clears the map, so an active mask still merges after a
// clear.
NativeMask gear2 = NATIVE.get(actor); if (NATIVE.size() > 128) NATIVE.clear();
// Merges with a live mask and extends it two ticks: at f_19797_ 50, an entry {1, until 51} plus
// sides 2 becomes {3, until 52}.
NATIVE.put(actor, new NativeMask((gear2 != null && gear2.until() >= actor.f_19797_ ? gear2.mask() : 0) | sides, actor.f_19797_ + 2));
}

@SubscribeEvent
public static void nativeArm(GeoRenderEvent.Entity.Pre event) {
if (!(event.getEntity() instanceof EntityGomuArmEntity arm)) return;
LivingEntity owner = NikaArms150.nativeOwner(arm);
// A negative side maps to bit 1, the right arm; anything else maps to bit 2, the left arm.
if (owner != null) nativeArms(owner, NikaArms150.nativeSide(arm) < 0 ? 1 : 2);
}
}
