/*
 * Decides which mobs can be turned into demons and applies the conversion. supported() filters by
 * kind of entity, and eligible() adds checks on state, team, alliance and power. convert() either
 * swaps giants and Rocks for legend entities or boosts an ordinary mob's attributes, then marks
 * the mob with its owner and broadcasts the change. cleanUnsupported() undoes the boost and the
 * marks on a marked mob that no longer passes supported().
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.DomiReversion;
import com.obtevan.demoniclegends.upgrade.DomiUpgrade;
import com.obtevan.neronaimu.ImuEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * These are the same modifier UUIDs that DemonConversion uses. modifier() skips ids already
 * present and cleanUnsupported() removes modifiers by id, so the values must stay fixed.
 */
public final class DemonRules { private static final UUID HEALTH = UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000001"); private static final UUID DAMAGE = UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000002"); private static final UUID SPEED = UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000003");
/**
 * Matches either a legend with the ROCKS profile or a mob whose registered type is
 * hakminepiece:rocks.
 */
public static boolean rocks(Mob mob) { return mob instanceof LegendEntity legend && legend.profile() == Profile.ROCKS || new ResourceLocation("hakminepiece", "rocks").equals(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_())); }
/**
 * Rocks and demonic-giant legends always pass. Other mobs fail if their type is unregistered, or
 * if they are covenanted without the demon mark. After that, Dorry and Broggy types pass, and any
 * other mob passes only if its faction is MARINE or PIRATE.
 */
public static boolean supported(Mob mob) { boolean rocks = rocks(mob); if (!rocks && !(mob instanceof LegendEntity legend && legend.profile().demonicGiant())) { if (ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()) == null || CombatFixes.covenanted(mob) && !mob.getPersistentData().m_128471_(DemonConversion.MARK)) { return false; } if (giantProfile(mob) != null) { return true; } MinePieceFactions.Faction faction = MinePieceFactions.of(mob); return faction == MinePieceFactions.Faction.MARINE || faction == MinePieceFactions.Faction.PIRATE; } return true; }
/**
 * Rocks legends are refused unless RocksClothing is true, and demonic giants are always refused.
 * Any other mob must not be the caster, must pass m_6084_ and fail m_20147_, m_20159_ and
 * m_20160_, and must carry neither the mark nor DemonicConversionLock. It must also not share the
 * caster's team and not already be allied. Rocks skip the power cap; others need power at most 40%
 * of the caster's, so a caster at 500 can convert mobs up to 200.
 */
public static boolean eligible(LivingEntity caster, Mob mob) { if (mob instanceof LegendEntity legend && (legend.profile() == Profile.ROCKS && !legend.getPersistentData().m_128471_("RocksClothing") || legend.profile().demonicGiant())) return false; return supported(mob) && caster != mob && mob.m_6084_() && !mob.m_20147_() && !mob.m_20159_() && !mob.m_20160_() && !mob.getPersistentData().m_128471_(DemonConversion.MARK) && !mob.getPersistentData().m_128441_("DemonicConversionLock") && (caster.m_5647_() == null || !caster.m_5647_().m_83536_(mob.m_5647_())) && !DemonConversion.allied(caster, mob) && (rocks(mob) || DemonConversion.power(mob) <= casterPower(caster) * 0.40D); }
/**
 * A player whose FruitAbility kind is 1 and whose avatar is an ImuEntity uses the higher of its
 * own power and the avatar's.
 */
private static double casterPower(LivingEntity caster) { double power = DemonConversion.power(caster); if (caster instanceof ServerPlayer player && FruitAbility.kind(player) == 1 && FruitAbility.avatar(player) instanceof ImuEntity imu) power = Math.max(power, DemonConversion.power(imu)); return power; }
/**
 * Maps the type name dorry to DORRY and both brogy and broggy to BROGGY; any other name returns
 * null.
 */
private static Profile giantProfile(Mob mob) { String id = EntityType.m_20613_(mob.m_6095_()).m_135815_(); return id.equals("dorry") ? Profile.DORRY : id.equals("brogy") || id.equals("broggy") ? Profile.BROGGY : null; }
/**
 * Adds a MULTIPLY_TOTAL modifier only when no modifier with that id exists, so a second conversion
 * never stacks. MULTIPLY_TOTAL scales by 1 + factor: a factor of 1 doubles the value, and .25 adds
 * a quarter.
 */
private static void modifier(Mob mob, Attribute attribute, UUID id, double factor) { AttributeInstance instance = mob.m_21051_(attribute); if (instance != null && instance.m_22111_(id) == null) instance.m_22125_(new AttributeModifier(id, "Domi Reversi", factor, AttributeModifier.Operation.MULTIPLY_TOTAL)); }
/**
 * The host tag is captured before any replacement, so DomiReversion.attach receives the original
 * mob's data. Giants and Rocks become legend entities. Rocks gets RocksClothing set false, base
 * health 500 with current health capped at 500, and the ace sword. Other mobs keep their health
 * ratio: at 10 of 20, max health doubles to 40 and health is set to 20, while Math.max(1F, ...)
 * avoids dividing by zero. The stored owner is the avatar's owner for Imu or legend avatars, else
 * the caster. shown is a final copy because mob is reassigned.
 */
public static void convert(LivingEntity caster, Mob source) { if (!supported(source) || !source.m_6084_()) return; CompoundTag host = DomiReversion.capture(source); Mob mob = source; if (giantProfile(mob) != null) { mob = ExpansionHooks.replace(mob, giantProfile(mob), false); } else if (rocks(mob)) { LegendEntity rocks = mob instanceof LegendEntity legend && legend.profile() == Profile.ROCKS ? legend : ExpansionHooks.replace(mob, Profile.ROCKS, false); rocks.getPersistentData().m_128379_("RocksClothing", false); rocks.m_21051_(Attributes.f_22276_).m_22100_(500D); rocks.m_21153_(Math.min(500F, rocks.m_21223_())); rocks.m_8061_(EquipmentSlot.MAINHAND, AceSword.stack()); mob = rocks; } else { float ratio = mob.m_21223_() / Math.max(1F, mob.m_21233_()); modifier(mob, Attributes.f_22276_, HEALTH, 1D); modifier(mob, Attributes.f_22281_, DAMAGE, 1D); modifier(mob, Attributes.f_22279_, SPEED, .25D); mob.m_21153_(mob.m_21233_() * ratio); } mob.getPersistentData().m_128379_(DemonConversion.MARK, true); LivingEntity owner = caster instanceof ImuEntity imu ? imu.avatarOwner() : caster instanceof LegendEntity legend ? legend.avatarOwner() : null; mob.getPersistentData().m_128362_(DemonConversion.OWNER, (owner == null ? caster : owner).m_20148_()); DomiUpgrade.converted(mob); DomiReversion.attach(caster, mob, host); mob.m_21530_(); mob.m_6710_(null); final Mob shown = mob; FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> shown), new DemonConversion.State(mob.m_19879_(), mob.m_20148_())); } public static void cleanUnsupported(Mob mob) { if (!mob.getPersistentData().m_128471_(DemonConversion.MARK) || supported(mob) || mob instanceof LegendEntity legend && legend.profile() == Profile.ROCKS) return; float ratio = mob.m_21223_() / Math.max(1F, mob.m_21233_()); AttributeInstance instance = mob.m_21051_(Attributes.f_22276_); if (instance != null) instance.m_22120_(HEALTH); instance = mob.m_21051_(Attributes.f_22281_); if (instance != null) instance.m_22120_(DAMAGE); instance = mob.m_21051_(Attributes.f_22279_); if (instance != null) instance.m_22120_(SPEED); mob.m_21153_(Math.min(mob.m_21233_(), mob.m_21233_() * ratio)); mob.getPersistentData().m_128473_(DemonConversion.MARK); mob.getPersistentData().m_128473_(DemonConversion.OWNER); FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> mob), new DemonConversion.State(-1, mob.m_20148_())); } }
