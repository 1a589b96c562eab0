/*
 * Saves a mob's entity data and registry type before a conversion, attaches them to the
 * replacement with the caster's id and death-ledger generations, and turns converted demons back
 * when their caster dies. The death handler records the death in the DomiDeaths ledger and sweeps
 * every loaded entity in every server level. The tick handler reverts demons the sweep did not
 * reach, such as ones loaded later, by comparing ledger generations with the ones stored at attach
 * time or by finding the caster dead. Reversion either spawns a fresh mob of the saved type or
 * reloads the snapshot into the same mob; both paths run clean.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.neronaimu.ImuEntity;

import java.util.HashSet;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/** Reverts converted demons to their original form once their caster dies. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DomiReversion {
    /**
     * Keys written into the replacement's persistent data; clean deletes every key starting with
     * "Domi", so reversion removes all of them.
     */
    public static final String SNAPSHOT = "DomiOriginal151";
    public static final String TYPE = "DomiOriginalType151";
    public static final String BODY = "DomiCasterBody151";
    public static final String GEN = "DomiCasterGeneration151";
    public static final String BODYGEN = "DomiBodyGeneration151";
    /**
     * Modifier ids that clean removes, matched by index to max health, attack damage and movement
     * speed.
     */
    private static final UUID[] MODIFIERS = {
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000001"),
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000002"),
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000003")};

    /**
     * Result feeds attach: the full saved entity data goes under SNAPSHOT and the registry key of
     * the mob's type goes under TYPE.
     */
    public static CompoundTag capture(Mob source) {
        CompoundTag data = new CompoundTag();
        data.m_128365_(SNAPSHOT, source.m_20240_(new CompoundTag()));
        data.m_128359_(TYPE, ForgeRegistries.ENTITY_TYPES.getKey(source.m_6095_()).toString());
        return data;
    }

    /**
     * Flags the caster, and any avatar owner, with DomiHasConverted151 so that caster() counts it
     * and its death triggers reversion. The replacement must be in a ServerLevel, or the ledger
     * cast fails.
     */
    public static void attach(LivingEntity caster, Mob replacement, CompoundTag data) {
        CompoundTag persisted = replacement.getPersistentData();
        persisted.m_128365_(SNAPSHOT, data.m_128469_(SNAPSHOT));
        persisted.m_128359_(TYPE, data.m_128461_(TYPE));
        persisted.m_128362_(BODY, caster.m_20148_());
        caster.getPersistentData().m_128379_("DomiHasConverted151", true);
        if (caster instanceof ImuEntity imu && imu.avatarOwner() != null)
            imu.avatarOwner().getPersistentData().m_128379_("DomiHasConverted151", true);
        else if (caster instanceof LegendEntity imuko && imuko.avatarOwner() != null)
            imuko.avatarOwner().getPersistentData().m_128379_("DomiHasConverted151", true);
        DomiDeaths ledger = DomiDeaths.get((ServerLevel) replacement.m_9236_());
        // If neither owner key is set on the replacement yet, owner returns null and the
        // generation is recorded for null, which tick later looks up the same way.
        persisted.m_128405_(GEN, ledger.generation(owner(replacement)));
        persisted.m_128405_(BODYGEN, ledger.generation(caster.m_20148_()));
    }

    /**
     * DomiReversiCaster wins over ConvertedByImuko; with neither present the result is null.
     */
    private static UUID owner(Mob demon) {
        CompoundTag d = demon.getPersistentData();
        return d.m_128403_("DomiReversiCaster") ? d.m_128342_("DomiReversiCaster")
                : d.m_128403_("ConvertedByImuko") ? d.m_128342_("ConvertedByImuko") : null;
    }
    private static boolean converted(Mob demon) {
        return demon.getPersistentData().m_128471_("DomiReversiDemon")
                || demon.getPersistentData().m_128403_("ConvertedByImuko");
    }
    /**
     * Either Imu entity class, an Imuko-profile LegendEntity, or any entity that attach has
     * flagged counts as a caster.
     */
    private static boolean caster(LivingEntity entity) {
        return entity instanceof ImuEntity || entity instanceof net.mcreator.minepiece.entity.ImuEntity
                || entity instanceof LegendEntity l && l.profile() == Profile.IMUKO
                || entity.getPersistentData().m_128471_("DomiHasConverted151");
    }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        // With LOWEST priority and the cancel check, only deaths that actually go through are
        // acted on.
        if (event.isCanceled() || !(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !caster(event.getEntity())) return;
        UUID dead = event.getEntity().m_20148_();
        DomiDeaths.get(level).died(dead);
        for (ServerLevel live : level.m_7654_().m_129785_())
            for (Entity entity : StreamSupport
                    .stream(live.m_8583_().spliterator(), false).toList())
                if (entity instanceof Mob demon && converted(demon) && (dead.equals(owner(demon))
                        || demon.getPersistentData().m_128403_(BODY)
                        && dead.equals(demon.getPersistentData().m_128342_(BODY))))
                    revert(demon);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob demon) || !converted(demon)
                || !(demon.m_9236_() instanceof ServerLevel level) || !demon.m_6084_()) return;
        CompoundTag data = demon.getPersistentData();
        DomiDeaths ledger = DomiDeaths.get(level);
        UUID caster = owner(demon);
        UUID body = data.m_128403_(BODY) ? data.m_128342_(BODY) : null;
        // Example: GEN stored as 2 while the ledger now reports 3 means the caster died after the
        // conversion. BODY is checked the same way against BODYGEN.
        if (ledger.generation(caster) > data.m_128451_(GEN)
                || ledger.generation(body) > data.m_128451_(BODYGEN)) {
            revert(demon);
        } else if (caster != null && level.m_8791_(caster) instanceof LivingEntity dead
                && !dead.m_6084_()) {
            revert(demon);
        }
    }

    private static void clean(Mob demon) {
        // Keeps the health fraction across the modifier removal. Example: 30 of 60 gives 0.5; if
        // max health drops to 40, health becomes min(40, 20) = 20. Dividing by at least 1 avoids
        // dividing by zero.
        float ratio = demon.m_21223_() / Math.max(1F, demon.m_21233_());
        Attribute[] attributes = {Attributes.f_22276_, Attributes.f_22281_, Attributes.f_22279_};
        for (int i = 0; i < 3; i++) {
            AttributeInstance a = demon.m_21051_(attributes[i]);
            if (a != null) a.m_22120_(MODIFIERS[i]);
        }
        CompoundTag d = demon.getPersistentData();
        for (String haki : new String[]{"armament_haki", "observation_haki"}) {
            // Restores the base Haki that DomiUpgrade.converted recorded. A base of 0 only removes
            // the effect; a base of 3 gives amplifier 2 for 200 ticks.
            if (!d.m_128441_("DomiBase_" + haki)) continue;
            demon.m_21195_(MinePieceBridge.effect(haki));
            int base = d.m_128451_("DomiBase_" + haki);
            if (base > 0) demon.m_7292_(new MobEffectInstance(MinePieceBridge.effect(haki), 200, base - 1, false, false));
        }
        // Keys are copied into a HashSet so they can be removed while iterating.
        for (String key : new HashSet<>(d.m_128431_()))
            if (key.startsWith("Domi") || key.equals("ConvertedByImuko")) d.m_128473_(key);
        // Drops the target, last attacker and path so the mob does not carry on fights from its
        // converted state.
        demon.m_6710_(null);
        demon.m_6703_(null);
        demon.m_21573_().m_26573_();
        demon.m_21153_(Math.min(demon.m_21233_(), demon.m_21233_() * ratio));
        // Sends state -1 for this mob to the clients tracking it.
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> demon),
                new DemonConversion.State(-1, demon.m_20148_()));
    }

    public static boolean revert(Mob demon) {
        // Returns false off the server or for a dead mob; otherwise it reports whether the
        // reverted mob is in the world.
        if (!(demon.m_9236_() instanceof ServerLevel level) || !demon.m_6084_()) return false;
        CompoundTag data = demon.getPersistentData();
        String type = data.m_128461_(TYPE);
        // A copy is taken because clean deletes the SNAPSHOT key before the snapshot is loaded.
        CompoundTag original = data.m_128441_(SNAPSHOT) ? data.m_128469_(SNAPSHOT).m_6426_() : null;
        // Dorry and Broggy profiles with no stored TYPE fall back to fixed type keys.
        if (type.isEmpty() && demon instanceof LegendEntity l) {
            if (l.profile() == Profile.DORRY) type = "minepiece:dorry";
            else if (l.profile() == Profile.BROGGY) type = "minepiece:brogy";
        }
        EntityType<?> target = type.isEmpty() ? null
                : ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(type));
        // A different, creatable type is needed. The new mob takes the old one's UUID, position,
        // rotation and health fraction, and the old mob is discarded before the new one is added
        // so the two UUIDs never exist at once.
        if (target != null && target != demon.m_6095_() && target.m_20615_(level) instanceof Mob shell) {
            float ratio = demon.m_21223_() / Math.max(1F, demon.m_21233_());
            if (original != null) shell.m_20258_(original);
            shell.m_20084_(demon.m_20148_());
            shell.m_146884_(demon.m_20182_());
            shell.m_146922_(demon.m_146908_());
            shell.m_146926_(demon.m_146909_());
            // Example: a fraction of 0.25 on a new max of 100 gives 25; the floor of 1 keeps the
            // new mob from spawning dead.
            shell.m_21153_(Math.max(1F, shell.m_21233_() * ratio));
            clean(demon);
            demon.m_146870_();
            return level.m_7967_(shell);
        }
        // Same-type or unknown-type path. Position and rotation are read before the load, which
        // would otherwise reset them to the values in the snapshot.
        if (original != null) {
            float ratio = demon.m_21223_() / Math.max(1F, demon.m_21233_());
            Vec3 position = demon.m_20182_(); float yaw = demon.m_146908_(), pitch = demon.m_146909_();
            clean(demon); demon.m_20258_(original);
            demon.m_146884_(position); demon.m_146922_(yaw); demon.m_146926_(pitch);
            demon.m_21153_(Math.max(1F, demon.m_21233_() * ratio));
        } else {
            clean(demon);
        }
        // Rocks gets RocksClothing set, and its size is recomputed.
        if (demon instanceof LegendEntity rocks && rocks.profile() == Profile.ROCKS) {
            demon.getPersistentData().m_128379_("RocksClothing", true);
            demon.m_6210_();
        }
        return true;
    }
    private DomiReversion() {}
}
