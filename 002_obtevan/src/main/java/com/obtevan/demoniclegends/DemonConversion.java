/*
 * Keeps converted mobs and their converters from fighting each other, and tells clients which mobs
 * are converted. allied() decides friendship from owner UUIDs stored in each entity's persistent
 * data, after swapping avatar entities for their owners. The target and attack listeners cancel
 * events between allied pairs. Eligibility and conversion are passed on to DemonRules, which uses
 * power() as its strength score. The State record is the network message, sent on conversion and
 * again whenever a player starts tracking a marked mob.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.DomiUpgrade;
import com.obtevan.neronaimu.ImuEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = DemonicLegends.ID)
public final class DemonConversion {
    /**
     * Persistent-data boolean set on converted mobs; track() checks it to decide whether a newly
     * tracking player needs the state.
     */
    public static final String MARK = "DomiReversiDemon";

    /**
     * Key under which the converter's UUID is stored; owner() reads the same literal string, so
     * renaming one without the other stops allied() from finding the owner.
     */
    public static final String OWNER = "DomiReversiCaster";

    private static final UUID HEALTH = UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000001");

    private static final UUID DAMAGE = UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000002");

    private static final UUID SPEED = UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000003");

    public record State(int id, UUID uuid) {
        public static void encode(State message, FriendlyByteBuf buffer) {
            // Writes the id first and then the UUID; decode reads them in the same order, and any
            // change to one side has to be made on the other.
            buffer.m_130130_(message.id()); buffer.m_130077_(message.uuid());
        }

        public static State decode(FriendlyByteBuf buffer) {
            return new State(buffer.m_130242_(), buffer.m_130259_());
        }
    }

    /**
     * Multiplies m_21233_ by three bonus factors: m_21230_/30, 0.2 per haki level, and the square
     * root of attack divided by 10. The haki level is the highest m_19564_ + 1 across the three
     * haki effects, or 0 if none is active. Example: m_21233_ 100, m_21230_ 15, haki 2 and attack
     * 16 give 100 × 1.5 × 1.4 × 1.4 = 294.
     */
    public static double power(LivingEntity entity) {
        int haki = 0;

        for (String id : new String[]{"armament_haki", "observation_haki", "sovereign_haki"}) {
            MobEffectInstance effect = entity.m_21124_(MinePieceBridge.effect(id));
            if (effect != null) {
                haki = Math.max(haki, effect.m_19564_() + 1);
            }
        }

        // Attack is floored at 1, and 1 is also used when the entity lacks the attribute, so the
        // last factor is never below 1.1.
        double attack = entity.m_21051_(Attributes.f_22281_) == null ? 1.0
                : Math.max(1.0, entity.m_21133_(Attributes.f_22281_));

        return entity.m_21233_() * (1.0 + entity.m_21230_() / 30.0)
                * (1.0 + haki * 0.2) * (1.0 + Math.sqrt(attack) / 10.0);
    }

    public static boolean eligible(LivingEntity caster, Mob target) {
        return DemonRules.eligible(caster, target);
    }

    public static void convert(LivingEntity caster, Mob mob) { DemonRules.convert(caster, mob); }

    private static void modifier(Mob mob, Attribute attribute, UUID id, double factor) {
        AttributeInstance instance = mob.m_21051_(attribute);

        if (instance != null && instance.m_22111_(id) == null) {
            instance.m_22125_(new AttributeModifier(id, "Domi Reversi", factor,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Looks first under DomiReversiCaster, then under ConvertedByImuko, and returns null when
     * neither UUID is stored.
     */
    private static UUID owner(Entity entity) {
        CompoundTag data = entity.getPersistentData();

        return data.m_128403_("DomiReversiCaster") ? data.m_128342_("DomiReversiCaster")
                : data.m_128403_("ConvertedByImuko") ? data.m_128342_("ConvertedByImuko") : null;
    }

    /**
     * DomiUpgrade's verdicts come before every check below, including the null check.
     */
    public static boolean allied(Entity a, Entity b) {
        if (DomiUpgrade.allied(a, b)) {
            return true;
        }

        if (DomiUpgrade.enemies(a, b)) {
            return false;
        }

        if (a == null || b == null) {
            return false;
        }

        // An avatar counts as its owner, so it is allied with whoever its owner is allied with.
        if (a instanceof ImuEntity imu && imu.avatarOwner() != null) {
            a = imu.avatarOwner();
        } else if (a instanceof LegendEntity legend && legend.avatarOwner() != null) {
            a = legend.avatarOwner();
        }

        if (b instanceof ImuEntity imu && imu.avatarOwner() != null) {
            b = imu.avatarOwner();
        } else if (b instanceof LegendEntity legend && legend.avatarOwner() != null) {
            b = legend.avatarOwner();
        }

        UUID left = owner(a);
        UUID right = owner(b);

        // Allied when a's owner is b itself, when both have the same owner, or when b's owner is
        // a. Example: a converted mob that stores player P is allied with P and with every other
        // mob that stores P.
        return left != null && (left.equals(b.m_20148_()) || left.equals(right)) || right != null && right.equals(a.m_20148_());
    }

    /**
     * With no player given, the state goes to every client tracking the mob; with a player, it
     * goes to that client only.
     */
    private static void sync(Mob mob, ServerPlayer player) {
        State state = new State(mob.m_19879_(), mob.m_20148_());

        if (player == null) {
            FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> mob), state);
        } else {
            FlameNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state);
        }
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        // Players who come into range after a conversion never got convert()'s broadcast, so each
        // newly tracking player is sent the state on its own.
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof Mob mob
                && mob.getPersistentData().m_128471_("DomiReversiDemon")) {
            sync(mob, player);
        }
    }

    @SubscribeEvent
    public static void target(LivingChangeTargetEvent event) {
        // Cancels retargeting onto an ally. If DomiUpgrade's checks don't decide, a null new
        // target reaches allied()'s null check, and the event goes ahead.
        if (allied(event.getEntity(), event.getNewTarget())) {
            event.setCanceled(true);
        }
    }

    /**
     * Runs at highest priority so that an attack between allies is cancelled before lower-priority
     * listeners handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void friendlyFire(LivingAttackEvent event) {
        if (allied(event.getSource().m_7639_(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) { DomiCompanions.tickLegacy(event); }
}
