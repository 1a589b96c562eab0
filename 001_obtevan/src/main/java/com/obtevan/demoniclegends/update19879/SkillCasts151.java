/*
 * Keeps one tracker entity per living actor and per family. Family 0 follows the Gear 5 state
 * passed to gear, and family 1 follows combat values that expansion reads from the actor's
 * persistent data. Both feed update, which reuses the current tracker when the move and start tick
 * match; otherwise it discards the tracker and spawns a new one. SkillCastEntity151 calls point
 * each tick to move, broken when it is broken, and removed on any removal, which keeps LIVE
 * matched to the world.
 */
package com.obtevan.demoniclegends.update19879;

import com.obtevan.demoniclegends.combat19538.Gear5Network19538;
import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.combat19538.Gear5Scene19538;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.expansion.ExpansionPolicy;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19822.GearFive81;
import com.obtevan.demoniclegends.update19867.FormScene127;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server lifecycle for skill-shaped invisible targets. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class SkillCasts151 {
/**
 * Weak keys let an actor be collected without an explicit end.
 */
private static final Map<LivingEntity, Map<Integer, SkillCastEntity151>> LIVE =
new WeakHashMap<>();

public static void gear(LivingEntity actor, Gear5Network19538.State state) {
int move = state.move();
// Move 0 means no active Gear 5 move, so the family 0 tracker is ended; a non-positive length
// leaves any existing tracker untouched.
if (move == 0) {
end(actor, 0);
return;
}
int lifetime = GearFive81.length(move);
if (lifetime <= 0) return;
update(actor, 0, move, state.start(), lifetime,
state.base(), state.aim());
}

public static void expansion(Entity entity) {
if (!(entity instanceof LivingEntity actor)) return;
var data = actor.getPersistentData();
int move = data.m_128451_("NewEraCombatAction178");
if (move <= 0) {
end(actor, 1);
return;
}
update(actor, 1, move,
data.m_128454_("NewEraCombatStart178"),
ExpansionPolicy.lifetime(move), actor.m_20182_(),
new Vec3(data.m_128459_("NewEraAimX178"),
data.m_128459_("NewEraAimY178"),
data.m_128459_("NewEraAimZ178")));
}

private static void update(LivingEntity actor, int family,
int move, long started, int lifetime, Vec3 base, Vec3 aim) {
if (!(actor.m_9236_() instanceof ServerLevel level)
|| SkillRegistry151.TYPE == null || !actor.m_6084_()) return;
SkillCastEntity151 old = LIVE.computeIfAbsent(
actor, unused -> new HashMap<>()).get(family);
// The same move and start tick mean the same cast, so only the aim is refreshed and the tracker
// keeps its current health.
if (old != null && !old.m_213877_()
&& old.started == started && old.move == move) {
old.aim = aim;
return;
}
if (old != null) old.m_146870_();
SkillCastEntity151 tracker =
SkillRegistry151.TYPE.m_20615_(level);
if (tracker == null) return;
tracker.owner = actor.m_20148_();
tracker.family = family;
tracker.move = move;
tracker.started = started;
// Two ticks past the lifetime: started 1000 with lifetime 40 gives expires 1042, and the entity is
// removed on the first tick at or after 1042.
tracker.expires = started + lifetime + 2L;
tracker.base = base;
tracker.aim = aim;
float max = AbilityPolicy151.castMaximum(family, move);
tracker.newera$set151(max, max);
// Family 1 names only move 2 specially; family 0 maps known move numbers and falls back to a
// generic label.
String name = family == 1 ? move == 2 ? "Dawn Cymbal" : "Wi-Fi Haki"
: switch (move) {
case 21 -> "Gum-Gum Pistol";
case 22 -> "Gum-Gum Rocket";
case 24 -> "Gigant Gatling";
case 26 -> "Gum-Gum Lightning";
case 29 -> "Dawn Cymbal";
case 30 -> "Bajrang Gun";
case 31 -> "Flaming Gun";
default -> "Gear 5 Attack";
};
tracker.m_6593_(Component.m_237113_(name));
// Placed 0.65 of m_20206_ above the actor's base until its first tick moves it to point.
tracker.m_6027_(actor.m_20185_(),
actor.m_20186_() + actor.m_20206_() * 0.65, actor.m_20189_());
// The tracker is recorded in LIVE only when the level accepts the spawn.
if (!level.m_7967_(tracker)) return;
LIVE.computeIfAbsent(actor, unused -> new HashMap<>())
.put(family, tracker);
}

public static void end(LivingEntity actor, int family) {
Map<Integer, SkillCastEntity151> tracked = LIVE.get(actor);
if (tracked == null) return;
SkillCastEntity151 tracker = tracked.remove(family);
// Discarding also triggers removed, which finds this entry already gone.
if (tracker != null) tracker.m_146870_();
if (tracked.isEmpty()) LIVE.remove(actor);
}

public static Vec3 point(SkillCastEntity151 tracker,
LivingEntity actor, double progress) {
// Expansion targets ignore base and aim: m_146892_ plus m_20154_ scaled by 2, recomputed every
// tick.
if (tracker.family == 1) {
return actor.m_146892_().m_82549_(actor.m_20154_().m_82490_(2.0));
}
// The owner becomes the FormScene127 actor only for this call; finally restores the previous
// actor, or clears it when there was none, even if point throws.
LivingEntity previous = FormScene127.actor128();
FormScene127.enter(actor);
try {
return Gear5Scene19538.point(tracker.move, progress,
actor.m_20182_(), tracker.base, tracker.aim, 0);
} finally {
if (previous == null) FormScene127.clear();
else FormScene127.enter(previous);
}
}

public static void broken(SkillCastEntity151 tracker) {
if (!(tracker.newera$owner151() instanceof LivingEntity actor)) return;
// The tracker is dropped from LIVE first. The owner's move is then finished by family: expansion
// combat for family 1, otherwise the Gear 5 finish for players and both finishers for
// LuffyWanoCountryEntity.
removed(tracker);
if (tracker.family == 1) ExpansionCombat.finish(actor);
else {
if (actor instanceof ServerPlayer player) Gear5Player19538.finish(player);
if (actor instanceof LuffyWanoCountryEntity wano) {
GearFive81.finish(wano);
StandaloneGears.finish(wano);
}
}
}

public static void removed(SkillCastEntity151 tracker) {
// Client copies are never put in LIVE, so only the server side looks them up.
if (tracker.m_9236_().f_46443_) return;
if (!(tracker.newera$owner151() instanceof LivingEntity actor)) return;
Map<Integer, SkillCastEntity151> tracked = LIVE.get(actor);
if (tracked == null) return;
// Matching by identity removes only this instance, so a newer tracker stored under the same family
// stays.
tracked.values().removeIf(item -> item == tracker);
if (tracked.isEmpty()) LIVE.remove(actor);
}

@SubscribeEvent
public static void stop(ServerStoppedEvent event) {
// Drops all entries so actors from a stopped server are not kept into the next one.
LIVE.clear();
}

private SkillCasts151() {}
}
