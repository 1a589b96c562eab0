/*
 * Keeps a halo entity floating above a chosen mob while that mob moves 50% faster and, if
 * eligible, deals double damage. Grants come from an Imu entity scanning for eligible mobs near
 * it, from a player aiming at one, or from grant. Each goes through grantTo, which reuses or
 * spawns the halo and records the halo's UUID and expiry in the holder's persistent data. Those
 * data keys are the shared state: the hurt handler reads them, the per-second tick handler
 * re-creates a lost halo for permanent holders, and the halo's own tick keeps asserting them. A
 * halo with a grantor or the permanent flag never expires; any other halo is discarded once game
 * time passes its expiry.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.CombatWork39;
import com.obtevan.demoniclegends.upgrade.HaloGrantLedger;
import com.obtevan.neronaimu.ImuEntity;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GuardianHalo extends Entity {
    /**
     * Network id of the owner, so clients, which never see the saved UUID, can find it; -1 until a
     * grant assigns it.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(
            GuardianHalo.class, EntityDataSerializers.f_135028_);
    /**
     * Fixed modifier UUID, so buff can test for its own speed modifier and clear can remove
     * exactly that one.
     */
    private static final UUID SPEED = UUID.fromString("a2b46977-232b-4be6-b542-3464b87ed651");
    public static final double KEEP_DISTANCE = 32.0 * 32.0;
    /**
     * Saved with the halo; owner() falls back to it on the server when the synced id resolves to
     * nothing.
     */
    private UUID ownerId;
    /**
     * Set only by permanent grants; a non-null grantor makes the halo permanent on tick and on
     * load.
     */
    private UUID grantorId;
    private long expires;
    /**
     * Only saved and loaded here; nothing in this class changes it.
     */
    private int grantGeneration;
    private boolean permanent;

    public GuardianHalo(EntityType<? extends GuardianHalo> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER, -1);
    }

    /**
     * Tries the synced network id first, which works on both sides, then the saved UUID on the
     * server only; returns null when neither yields a living entity.
     */
    public LivingEntity owner() {
        Entity owner = FormSupport.resolveId(this.m_9236_(), this.f_19804_.m_135370_(OWNER));
        if (owner == null && this.ownerId != null && this.m_9236_() instanceof ServerLevel level) {
            owner = FormSupport.resolve(level, this.ownerId);
        }
        return owner instanceof LivingEntity living ? living : null;
    }

    /**
     * Matched against the path of the entity type's registry key only, so a type from any
     * namespace with one of these paths qualifies.
     */
    private static final Set<String> ELIGIBLE = Set.of(
            "saturn", "jaygarcia_saturn", "ethanbaron_v_nusjuro", "ethanbaronvnusjuro", "nusjuro",
            "ju_peter", "jupeter", "ju_peter_beast",
            "warcury", "topman_warcury", "warcury_beast",
            "mars", "marcus_mars", "marcus_mars_beast",
            "shamrock", "harald",
            "shanks_knightsof_god", "god_steel_devotee_shanks",
            "gunko", "killingham",
            "sommers", "rocks_demonic", "demonic_rocks", "dorry_demonic",
            "demonic_dorry", "broggy_demonic", "demonic_broggy", "demonic_brogy");

    public static boolean eligibleId(String id) {
        return ELIGIBLE.contains(id);
    }

    public static boolean eligible(LivingEntity entity) {
        return eligibleId(net.minecraft.world.entity.EntityType.m_20613_(entity.m_6095_()).m_135815_());
    }

    /**
     * Only non-avatar Imu entities cast, and the result of prioritize is dropped.
     */
    public static void grantNearby(LivingEntity entity) {
        if (entity instanceof ImuEntity imu && !imu.avatar()) prioritize(imu);
    }

    /**
     * Grants to whatever Aim finds within 256 blocks along the player's aim, if it is alive and
     * eligible; the player becomes the grantor.
     */
    public static boolean grantAimed(ServerPlayer owner, ImuEntity imu) {
        LivingEntity target = Aim.target(owner, imu, 256.0, 1.5);
        if (target == null || !target.m_6084_() || !eligible(target)) return false;
        return grantPermanent((ServerLevel) owner.m_9236_(), target, owner);
    }

    /**
     * Returns true while a previous cast's 20-tick window runs, without scanning again; otherwise
     * scans only when the Imu's action is 0 and haloScan permits, and reports whether any target
     * was granted.
     */
    public static boolean prioritize(ImuEntity imu) {
        if (imu.avatar() || imu.getPersistentData().m_128471_("LegendsPossessionBody")
                || !(imu.m_9236_() instanceof ServerLevel level)) return false;
        long now = level.m_46467_();
        if (now < imu.getPersistentData().m_128454_("GuardianCastUntil29")) return true;
        if (imu.action() != 0 || !CombatWork39.haloScan(imu, now)) return false;
        boolean granted = false;
        // The box reaches 64 blocks along each axis; the squared-distance test trims it to a
        // 64-block sphere, and mobs already marked permanent are skipped so each is granted once.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(imu.m_20182_(), imu.m_20182_()).m_82400_(64.0),
                candidate -> candidate.m_6084_() && eligible(candidate) && imu.m_20280_(candidate) <= 64.0 * 64.0
                        && !candidate.getPersistentData().m_128471_("ImuGuardianPermanent29"))) {
            // |= rather than || so every candidate in the list is granted, not just the first.
            granted |= grantPermanent(level, target, imu);
        }
        // Example: a grant at tick 1000 sets the window to 1020, so calls through tick 1019 return
        // true and the combat clip is not restarted.
        if (granted) {
            imu.getPersistentData().m_128356_("GuardianCastUntil29", now + 20L);
            FormSnapshot.set(imu, "COMBAT_CLIP", "guardian_halo");
            FormSnapshot.set(imu, "CLIP_START", (int) now);
        }
        return granted;
    }

    /**
     * grantTo reads the permanent tag before it is set here, so on a first grant it writes a
     * 120-tick expiry; the lines below then overwrite both the expiry and the tag with
     * Long.MAX_VALUE.
     */
    private static boolean grantPermanent(ServerLevel level, LivingEntity target, LivingEntity owner) {
        GuardianHalo halo = grantTo(level, target);
        if (halo == null) return false;
        halo.permanent = true;
        halo.grantorId = owner.m_20148_();
        halo.expires = Long.MAX_VALUE;
        target.getPersistentData().m_128379_("ImuGuardianPermanent29", true);
        target.getPersistentData().m_128356_("ImuGuardianUntil", Long.MAX_VALUE);
        return true;
    }

    /**
     * The target acts as its own grantor, so this grant is permanent as well.
     */
    public static void grant(ServerLevel level, LivingEntity target) {
        grantPermanent(level, target, target);
    }

    /**
     * Reuses the halo whose UUID the target's data names if it still exists in this level, else
     * creates one; returns null if creation fails or a new halo cannot be added.
     */
    private static GuardianHalo grantTo(ServerLevel level, LivingEntity target) {
        var data = target.getPersistentData();
        Entity existing = data.m_128403_("ImuGuardianHalo")
                ? level.m_8791_(data.m_128342_("ImuGuardianHalo"))
                : null;
        GuardianHalo halo = existing instanceof GuardianHalo ownHalo
                ? ownHalo
                : DemonicLegends.HALO.get().m_20615_(level);
        if (halo == null) return null;
        halo.ownerId = target.m_20148_();
        halo.f_19804_.m_135381_(OWNER, target.m_19879_());
        // 0.5 blocks above the top of the target's bounding box, the same spot tick keeps it at.
        halo.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.5, target.m_20189_());
        // A reused halo is already in the level, so only a new one is added.
        if (existing != halo && !level.m_7967_(halo)) return null;
        halo.permanent = data.m_128471_("ImuGuardianPermanent29");
        halo.expires = halo.permanent ? Long.MAX_VALUE : level.m_46467_() + 120L;
        data.m_128362_("ImuGuardianHalo", halo.m_20148_());
        data.m_128356_("ImuGuardianUntil", halo.expires);
        buff(target);
        return halo;
    }

    /**
     * Multiply-total 0.5 scales final movement speed by 1.5, e.g. 0.1 becomes 0.15; the lookup
     * keeps a single modifier under this UUID however often buff runs.
     */
    private static void buff(LivingEntity target) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22111_(SPEED) == null) {
            speed.m_22118_(new AttributeModifier(SPEED, "Imu guardian speed", 0.5,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Leaves ImuGuardianPermanent29 in place, so sourceTick would still re-create the halo for a
     * permanent holder.
     */
    private static void clear(LivingEntity target) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(SPEED);
        target.getPersistentData().m_128473_("ImuGuardianUntil");
        target.getPersistentData().m_128473_("ImuGuardianHalo");
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity owner = owner();
        // A missing or dead owner ends the halo; only the server discards it, the client just
        // stops updating.
        if (owner == null || !owner.m_6084_()) {
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }
        this.m_6034_(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() + 0.5, owner.m_20189_());
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Rewritten each tick so the synced id matches the owner this tick resolved.
        this.f_19804_.m_135381_(OWNER, owner.m_19879_());
        // Permanent halos re-assert the holder's tags and speed buff every tick and skip the
        // expiry check.
        if (permanent || grantorId != null) {
            permanent = true;
            owner.getPersistentData().m_128379_("ImuGuardianPermanent29", true);
            owner.getPersistentData().m_128356_("ImuGuardianUntil", Long.MAX_VALUE);
            buff(owner);
            return;
        }
        if (level.m_46467_() > expires) this.m_146870_();
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        LivingEntity owner = owner();
        // Only a destroying removal of a non-permanent halo strips the owner's buff and tags; an
        // unload leaves them in place.
        if (owner != null && !this.m_9236_().f_46443_ && reason.m_146965_() && !permanent) {
            clear(owner);
        }
        super.m_142687_(reason);
    }

    @SubscribeEvent
    public static void damage(LivingHurtEvent event) {
        // Checks only the attacker's tags, not whether its halo entity still exists; a permanent
        // grant's Long.MAX_VALUE expiry always passes the time test.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)
                || !eligible(attacker)
                || !attacker.getPersistentData().m_128403_("ImuGuardianHalo")
                || attacker.getPersistentData().m_128454_("ImuGuardianUntil")
                        < attacker.m_9236_().m_46467_()) return;
        event.setAmount(event.getAmount() * 2.0F);
    }

    @SubscribeEvent
    public static void sourceTick(LivingEvent.LivingTickEvent event) {
        LivingEntity source = event.getEntity();
        // Runs on every 20th tick of each entity's age, only for entities tagged permanent,
        // whether eligible or not.
        if (!(source.m_9236_() instanceof ServerLevel level) || source.f_19797_ % 20 != 0
                || !source.getPersistentData().m_128471_("ImuGuardianPermanent29")) return;
        buff(source);
        var data = source.getPersistentData();
        Entity halo = data.m_128403_("ImuGuardianHalo")
                ? level.m_8791_(data.m_128342_("ImuGuardianHalo"))
                : null;
        // Re-creates the halo when its UUID is absent or unknown in this level; grantTo reads the
        // permanent tag and so makes the new halo permanent.
        if (halo == null) grantTo(level, source);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void sourceDeath(LivingDeathEvent event) {
        // At lowest priority this runs after the other handlers, and since it does not receive
        // cancelled events, a death cancelled earlier never reaches the ledger.
        if (event.getEntity().m_9236_() instanceof ServerLevel level) {
            HaloGrantLedger.get(level).died(event.getEntity().m_20148_());
        }
    }

    @Override
    public boolean m_6087_() { return false; }

    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        if (grantorId != null) tag.m_128362_("Grantor", grantorId);
        tag.m_128356_("Expires", expires);
        tag.m_128405_("GrantGeneration", grantGeneration);
        tag.m_128379_("Permanent29", permanent);
    }

    protected void m_7378_(CompoundTag tag) {
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        grantorId = tag.m_128403_("Grantor") ? tag.m_128342_("Grantor") : null;
        expires = tag.m_128454_("Expires");
        grantGeneration = tag.m_128451_("GrantGeneration");
        // A stored grantor also makes the loaded halo permanent, matching what tick does.
        permanent = tag.m_128471_("Permanent29") || grantorId != null;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet, so clients create this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
