/*
 * Holds the behaviour shared by the crew entity classes, each of which passes its own fixed index.
 * Each entity's constructor calls initialize, which equips armour and a weapon for the given
 * index. spawned, called from m_6518_, runs initialize again and then writes fixed base values and
 * persistent tags. tick stops crew members from targeting each other and lets index 8 fire from
 * both hands. member tests for the RocksMember1959 interface.
 */
package com.obtevan.demoniclegends.rocks1959;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.kid.KidRegistry;
import com.obtevan.demoniclegends.update19526.CaptainFruit19526;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.mcreator.minepiece.entity.BulletEntity;
import net.mcreator.minepiece.entity.PeronaEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public final class RocksStatus1959 {

    public static boolean member(Entity entity) {
        return entity instanceof RocksMember1959;
    }

    /**
     * Keeps one instance of effect at the requested amplifier. An existing instance whose m_19564_
     * differs is removed and treated as absent. A new instance is then added, with
     * Integer.MAX_VALUE duration and both flags false, when none is left or its m_19557_ is below
     * 40. Example: an instance at 1, when 2 is asked for, is removed and replaced at 2.
     */
    public static void exact(LivingEntity target, MobEffect effect, int amplifier) {
        MobEffectInstance instance = target.m_21124_(effect);

        if (instance != null && instance.m_19564_() != amplifier) {
            target.m_21195_(effect);
            instance = null;
        }

        if (instance == null || instance.m_19557_() < 40) {
            target.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, amplifier, false, false));
        }
    }

    public static void status(LivingEntity target) {
        CaptainFruit19526.rocks(target);
    }

    /**
     * Runs on every construction of the entity, whatever the value of f_46443_, and that is why
     * the fruit and status steps check it. Both hands are set to ItemStack.f_41583_ first, so
     * indexes with no weapon branch end up holding that stack.
     */
    public static void initialize(Mob mob, int crew) {
        mob.m_8061_(EquipmentSlot.HEAD, new ItemStack(MinepieceModItems.CLOTHES_HANCOCK_HELMET.get()));
        mob.m_8061_(EquipmentSlot.CHEST, new ItemStack(MinepieceModItems.CLOTHES_HANCOCK_CHESTPLATE.get()));
        mob.m_8061_(EquipmentSlot.LEGS, new ItemStack(MinepieceModItems.CLOTHES_HANCOCK_LEGGINGS.get()));
        mob.m_8061_(EquipmentSlot.FEET, new ItemStack(MinepieceModItems.CLOTHES_HANCOCK_BOOTS.get()));
        mob.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        mob.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);

        // Index 0 gets the cutlass. Only when f_46443_ is false does it also get a fruit stack:
        // its tag is stored under NewEraCrewFruit190 and 1000.0 under CrewFruitEnergy190 before
        // CaptainFruit19526.defer receives the same stack.
        if (crew == 0) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(MinepieceModItems.CUTLASS.get()));

            if (!mob.m_9236_().f_46443_) {
                ItemStack fruit = new ItemStack(KidRegistry.FRUIT.get());
                mob.getPersistentData().m_128365_("NewEraCrewFruit190", fruit.m_41739_(new CompoundTag()));
                mob.getPersistentData().m_128347_("CrewFruitEnergy190", 1000.0D);
                CaptainFruit19526.defer(mob, fruit);
            }
        }

        if (crew == 7) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(MinepieceModItems.BIG_AXE.get()));
        }

        // Index 8 holds a pistol in each hand; tick reads both hands and fires only from a hand
        // that still holds a pistol.
        if (crew == 8) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(MinepieceModItems.PISTOL.get()));
            mob.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(MinepieceModItems.PISTOL.get()));
        }

        if (!mob.m_9236_().f_46443_) {
            status(mob);
        }
    }

    public static void spawned(Mob mob, int crew) {
        // initialize runs again before the base values are written; attributes the mob lacks are
        // skipped by the null checks, and m_21153_(400.0F) comes after the 400.0 base below has
        // been set.
        initialize(mob, crew);

        AttributeInstance maxHealth = mob.m_21051_(Attributes.f_22276_);
        if (maxHealth != null) {
            maxHealth.m_22100_(400.0D);
        }

        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22100_(0.3D);
        }

        AttributeInstance damage = mob.m_21051_(Attributes.f_22281_);
        if (damage != null) {
            damage.m_22100_(1.0D);
        }

        AttributeInstance armor = mob.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            armor.m_22100_(10.0D);
        }

        AttributeInstance toughness = mob.m_21051_(Attributes.f_22285_);
        if (toughness != null) {
            toughness.m_22100_(0.0D);
        }

        AttributeInstance followRange = mob.m_21051_(Attributes.f_22277_);
        if (followRange != null) {
            followRange.m_22100_(32.0D);
        }

        AttributeInstance knockbackResistance = mob.m_21051_(Attributes.f_22278_);
        if (knockbackResistance != null) {
            knockbackResistance.m_22100_(0.5D);
        }

        AttributeInstance attackKnockback = mob.m_21051_(Attributes.f_22282_);
        if (attackKnockback != null) {
            attackKnockback.m_22100_(0.5D);
        }

        mob.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(1.0D);
        mob.getPersistentData().m_128347_("strength_mob", 23.0D);
        mob.getPersistentData().m_128347_("Pirate", 1.0D);
        mob.m_21153_(400.0F);
        mob.m_6210_();
    }

    /**
     * Does nothing when f_46443_ is true or m_6084_ is false; status is reapplied when f_19797_ %
     * 10 == 1, that is at ticks 1, 11, 21 and so on.
     */
    public static void tick(Mob mob, int crew) {
        if (mob.m_9236_().f_46443_ || !mob.m_6084_()) {
            return;
        }

        if (mob.f_19797_ % 10 == 1) {
            status(mob);
        }

        LivingEntity target = mob.m_5448_();

        // A target that is a crew member is dropped and the rest of the tick is skipped; this
        // matches the m_7307_ overrides, which treat every RocksMember1959 as an ally.
        if (target instanceof RocksMember1959) {
            mob.m_6710_(null);
            return;
        }

        if (crew == 8 && target != null && target.m_6084_() && !mob.m_7307_(target) && mob.m_142582_(target)
                && !(mob.m_20280_(target) > 1024.0D) && !MinePieceBridge.busy(mob)
                && !SeaWeakness.blocked(mob) && !IcePrison.frozen(mob)) {
            // Within each 60-tick cycle, clock 0 uses the main-hand stack and clock 8 the off-hand
            // stack, so there are at most two shots per cycle, 8 ticks apart. Example: f_19797_ =
            // 128 gives 128 % 60 = 8, which is the off-hand shot.
            int clock = mob.f_19797_ % 60;

            if (clock == 0 || clock == 8) {
                ItemStack stack = clock == 0 ? mob.m_21205_() : mob.m_21206_();

                if (stack.m_150930_(MinepieceModItems.PISTOL.get())) {
                    mob.m_21391_(target, 30.0F, 30.0F);
                    BulletEntity.shoot(mob, target);
                    ((PeronaEntity) mob).setAnimation("both_arm_front");
                }
            }
        }
    }
}
