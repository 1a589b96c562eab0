/*
 * Freezes a living entity in place for a fixed time and shows an ice shell entity around it. trap
 * writes the freeze state into the victim's persistent data, disables mob AI and spawns the shell.
 * A LOWEST-priority tick handler then pins each frozen entity to its stored anchor, while
 * HIGHEST-priority handlers cancel its attacks and item use. A player counts as frozen through the
 * body it possesses, and an avatar through its owning player. The shell ticks on its own, re-fits
 * to the victim, and releases and removes itself when time runs out or the victim dies or is
 * thawed.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.neronaimu.ImuEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class IcePrison extends Entity {
    public static final int DURATION = 80, COOLDOWN = 2400;
    /**
     * Shell width and height are synced so clients can size the render box; they default to 3 and
     * 5 until resize runs.
     */
    private static final EntityDataAccessor<Float> W = SynchedEntityData.m_135353_(IcePrison.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> H = SynchedEntityData.m_135353_(IcePrison.class, EntityDataSerializers.f_135029_);
    /**
     * Server-side shell state, saved to NBT: the victim's UUID and the game time when the shell
     * expires.
     */
    private UUID victim;
    private long expires;
    private boolean permanent;

    /**
     * The shell ignores gravity and stays where trap places it.
     */
    public IcePrison(EntityType<? extends IcePrison> type, Level level) { super(type, level); m_20242_(true); }
    @Override protected void m_8097_() {
        f_19804_.m_135372_(W, 3F);
        f_19804_.m_135372_(H, 5F);
    }
    public float width() { return f_19804_.m_135370_(W); }
    public float height() { return f_19804_.m_135370_(H); }
    /**
     * Every entity gets the same length; the argument is not consulted.
     */
    public static int duration(LivingEntity entity) { return DURATION; }

    /**
     * Matches only the minepiece namespace with one of five entity paths.
     */
    public static boolean ordinaryId(String ns, String id) {
        return ns.equals("minepiece")
            && Set.of("marine", "pirate", "corps_marine", "corps_pirates", "bandit").contains(id);
    }
    public static boolean ordinary(LivingEntity entity) {
        ResourceLocation key = EntityType.m_20613_(entity.m_6095_());
        return entity instanceof Mob && ordinaryId(key.m_135827_(), key.m_135815_());
    }

    /**
     * Clamps stored state: a permanent freeze, or one ending more than DURATION ticks from now, is
     * cut to end DURATION ticks from now. For example, an end 500 ticks away becomes 80.
     */
    private static void migrate(Entity entity) {
        if (entity == null || !entity.getPersistentData().m_128441_("RagnirFrozenUntil")) return;
        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_("RagnirPermanent29") || data.m_128454_("RagnirFrozenUntil") - entity.m_9236_().m_46467_() > DURATION) {
            data.m_128379_("RagnirPermanent29", false);
            data.m_128356_("RagnirFrozenUntil", entity.m_9236_().m_46467_() + DURATION);
        }
    }
    /**
     * Returns the persistent tag while a freeze runs, else null. A missing end time reads as 0, so
     * the freeze counts as over unless the permanent flag is set.
     */
    private static CompoundTag directState(Entity entity) {
        migrate(entity);
        if (entity == null || (!entity.getPersistentData().m_128471_("RagnirPermanent29")
            && entity.m_9236_().m_46467_() >= entity.getPersistentData().m_128454_("RagnirFrozenUntil"))) return null;
        return entity.getPersistentData();
    }
    // Falls back to the body the player currently possesses.
    private static CompoundTag playerState(ServerPlayer player) {
        CompoundTag self = directState(player);
        if (self != null) return self;
        Possession.Session session = Possession.session(player);
        return session == null ? null : directState(session.actor);
    }
    /**
     * Resolution order: the entity's own state, then a player's possessed body, then an Imu or
     * Legend avatar's owning player. So freezing a possessed body also freezes that player and its
     * avatar.
     */
    private static CompoundTag state(Entity entity) {
        CompoundTag direct = directState(entity);
        if (direct != null) return direct;
        if (entity instanceof ServerPlayer player) return playerState(player);
        Entity owner = entity instanceof ImuEntity imu && imu.avatar() ? imu.avatarOwner()
            : (entity instanceof LegendEntity legend && legend.avatar() ? legend.avatarOwner() : null);
        if (owner instanceof ServerPlayer player) return playerState(player);
        return null;
    }
    public static boolean frozen(Entity entity) { return state(entity) != null; }
    public static boolean controlsLocked(ServerPlayer player) {
        return Possession.immobilized(player) || frozen(player);
    }
    /**
     * Returns 0 when not frozen; otherwise the stored end game time.
     */
    public static long expires(Entity entity) {
        CompoundTag data = state(entity);
        return data == null ? 0 : data.m_128454_("RagnirFrozenUntil");
    }
    /**
     * Gives where the frozen entity is held, or its current position when not frozen.
     */
    public static Vec3 anchor(Entity entity) {
        CompoundTag data = state(entity);
        return data == null ? entity.m_20182_() : new Vec3(
            data.m_128459_("RagnirFrozenX"), data.m_128459_("RagnirFrozenY"), data.m_128459_("RagnirFrozenZ"));
    }

    /**
     * Stops the bridge action, Imu's ACTION snapshot and a Legend's expansion action.
     */
    private static void clearAction(LivingEntity entity) {
        MinePieceBridge.clearAction(entity);
        if (entity instanceof ImuEntity imu) FormSnapshot.set(imu, "ACTION", 0);
        if (entity instanceof LegendEntity legend) legend.finishExpansionAction();
    }

    /**
     * Returns true only when the shell entity was added to the world.
     */
    public static boolean trap(LivingEntity requested, LivingEntity attacker) {
        // A possessing player is redirected to the body it controls, so the freeze lands on that
        // actor.
        LivingEntity entity = requested instanceof ServerPlayer player && Possession.session(player) != null
            ? Possession.session(player).actor : requested;
        // Refuses client worlds, dead entities and anything already frozen, so a running freeze is
        // not restarted.
        if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.m_6084_() || frozen(entity)) return false;
        IcePrison prison = UpgradeRegistry.ICE.get().m_20615_(level);
        if (prison == null) return false;
        int length = duration(entity);
        // permanent is set false here, so expires is always now plus the duration: at game time
        // 1000 it is 1080.
        prison.permanent = false;
        prison.victim = entity.m_20148_();
        prison.expires = prison.permanent ? Long.MAX_VALUE : level.m_46467_() + length;
        prison.m_146884_(entity.m_20182_());
        prison.resize(entity);

        // The freeze lives in the victim's persistent data, so the tick handler and release work
        // without the shell being loaded.
        CompoundTag data = entity.getPersistentData();
        data.m_128379_("RagnirPermanent29", prison.permanent);
        data.m_128362_("RagnirShell29", prison.m_20148_());
        data.m_128356_("RagnirFrozenUntil", prison.expires);
        data.m_128356_("RagnirFrozenStarted", level.m_46467_());
        // An existing stun is saved as NBT so release can give it back, minus the frozen time.
        MobEffectInstance stun = entity.m_21124_(MinePieceBridge.effect("stun"));
        if (stun != null) data.m_128365_("RagnirPreviousStun", stun.m_19555_(new CompoundTag()));
        data.m_128347_("RagnirFrozenX", entity.m_20185_());
        data.m_128347_("RagnirFrozenY", entity.m_20186_());
        data.m_128347_("RagnirFrozenZ", entity.m_20189_());
        if (entity instanceof Mob mob) {
            // The old NoAI value is saved first, so release restores it rather than turning AI on
            // for a mob that had none.
            data.m_128379_("RagnirPreviousNoAI", mob.m_21525_());
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }
        // Cancel the running action on the victim and on the player's avatar or rig.
        clearAction(entity);
        if (entity instanceof ServerPlayer player) {
            Entity rig = FruitAbility.avatar(player);
            if (rig == null) rig = LokiStyle.rig(player);
            if (rig instanceof LivingEntity living) clearAction(living);
        }
        if (!level.m_7967_(prison)) {
            // Failure must not leave the victim locked without a shell.
            release(entity);
            return false;
        }
        return true;
    }

    // Match ice to the largest active form, then make the shell slightly larger.
    private void resize(LivingEntity entity) {
        // Starts from the victim's current size and takes the larger of that and each matching
        // form size: the Legend profile, the Loki form of kind 8, or the Nightmare kind.
        float shellWidth = entity.m_20205_();
        float shellHeight = entity.m_20206_();
        if (entity instanceof LegendEntity legend) {
            shellWidth = Math.max(shellWidth, legend.profile().width);
            shellHeight = Math.max(shellHeight, legend.profile().height);
        }
        FruitForms.State loki = FruitForms.state(entity);
        if (loki != null && loki.kind() == 8) {
            shellWidth = Math.max(shellWidth, Profile.LOKI.width);
            shellHeight = Math.max(shellHeight, Profile.LOKI.height);
        }
        if (entity instanceof NightmareEntity nightmare) {
            shellWidth = Math.max(shellWidth, nightmare.kind().width);
            shellHeight = Math.max(shellHeight, nightmare.kind().height);
        }
        f_19804_.m_135381_(W, shellWidth(shellWidth));
        f_19804_.m_135381_(H, shellHeight(shellHeight));
    }
    /**
     * Width is padded by 15% plus 0.3, with a minimum of 0.8: 0.6 gives 0.99, and 0.4 gives 0.76,
     * raised to 0.8. Height is padded by 8% plus 0.3, with a minimum of 1: 1.8 gives about 2.24.
     */
    public static float shellWidth(float width) { return Math.max(.8F, width * 1.15F + .3F); }
    public static float shellHeight(float height) { return Math.max(1, height * 1.08F + .3F); }
    /**
     * Runs only on the server; on the client nothing is sent.
     */
    public static void groundIce(LivingEntity entity, Vec3 point) {
        if (entity.m_9236_() instanceof ServerLevel level)
            CosmeticParticles.send(level, ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 48, 12.0, 1.0, 12.0, 0.12);
    }

    /**
     * The shell UUID is looked up before release, because release deletes RagnirShell29. The found
     * entity is discarded only if it is an IcePrison.
     */
    public static void thaw(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        Entity shell = entity.m_9236_() instanceof ServerLevel level && data.m_128403_("RagnirShell29")
            ? level.m_8791_(data.m_128342_("RagnirShell29")) : null;
        release(entity);
        if (shell instanceof IcePrison) shell.m_146870_();
    }
    /**
     * With no freeze keys present, nothing changes.
     */
    public static void release(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (entity instanceof Mob mob && data.m_128441_("RagnirPreviousNoAI"))
            mob.m_21557_(data.m_128471_("RagnirPreviousNoAI"));
        if (data.m_128441_("RagnirFrozenUntil")) {
            entity.m_21195_(MinePieceBridge.effect("stun"));
            if (data.m_128441_("RagnirPreviousStun")) {
                CompoundTag tag = data.m_128469_("RagnirPreviousStun").m_6426_();
                // Saved stun time is reduced by the ticks spent frozen: 100 saved minus 80 frozen
                // leaves 20. A negative duration is left as is.
                int duration = tag.m_128451_("Duration");
                if (duration >= 0) tag.m_128405_("Duration", Math.max(0,
                    duration - (int) (entity.m_9236_().m_46467_() - data.m_128454_("RagnirFrozenStarted"))));
                MobEffectInstance previous = MobEffectInstance.m_19560_(tag);
                // The stun is restored only if it is infinite or has time left, so one that ran
                // out during the freeze is dropped.
                if (previous != null && (previous.m_267577_() || previous.m_19557_() > 0))
                    entity.m_7292_(previous);
            }
        }
        // Removing every key ends frozen() and stops the tick handler from calling release again.
        for (String key : new String[] {"RagnirPermanent29", "RagnirShell29", "RagnirFrozenUntil",
                "RagnirPreviousNoAI", "RagnirFrozenX", "RagnirFrozenY", "RagnirFrozenZ",
                "RagnirPreviousStun", "RagnirFrozenStarted"}) data.m_128473_(key);
    }

    /**
     * LOWEST priority runs after the other tick handlers, so the anchor snap is the last movement
     * change each tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void freeze(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        LivingEntity entity = event.getEntity();
        // An expired freeze still has its keys; here they are cleaned up, and AI and stun are
        // restored.
        if (!frozen(entity)) {
            if (entity.getPersistentData().m_128441_("RagnirFrozenUntil")) release(entity);
            return;
        }
        // Zeroing velocity and fall distance while snapping to the anchor keeps the entity still
        // and stops fall distance building up.
        entity.m_20256_(Vec3.f_82478_);
        entity.m_146884_(anchor(entity));
        entity.f_19789_ = 0;
        if (entity instanceof Mob mob) mob.m_21573_().m_26573_();
    }
    /**
     * HIGHEST priority cancels the action before other handlers see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) { if (frozen(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void item(PlayerInteractEvent.RightClickItem event) { if (frozen(event.getEntity())) event.setCanceled(true); }

    @Override public void m_8119_() {
        super.m_8119_();
        // resize never sets height below 1, so this catches a height loaded as under 1; a save
        // without Height reads 0.
        if (height() < 1F) { m_146870_(); return; }
        if (!(m_9236_() instanceof ServerLevel server)) return;
        // The victim is looked up by UUID each tick and is null while it is unloaded.
        Entity entity = victim == null ? null : server.m_8791_(victim);
        if (permanent || expires - server.m_46467_() > DURATION) { permanent = false; expires = server.m_46467_() + DURATION; }
        if (entity instanceof LivingEntity living && f_19797_ % 10 == 0) resize(living);
        // Ends on time-out, or when a loaded victim is dead or was thawed elsewhere. An unloaded
        // victim keeps the shell until it expires.
        if ((!permanent && server.m_46467_() >= expires) || (entity != null && (!entity.m_6084_() || !frozen(entity)))) {
            if (entity instanceof LivingEntity living) release(living);
            m_146870_();
        }
    }
    /**
     * The render box uses width as a half-extent, so it spans twice the shell width, from one
     * block below to the shell height above.
     */
    @Override public AABB m_6921_() {
        return new AABB(m_20185_() - width(), m_20186_() - 1, m_20189_() - width(),
            m_20185_() + width(), m_20186_() + height(), m_20189_() + width());
    }
    /**
     * Renders within 512 blocks; the limit is compared against squared distance.
     */
    @Override public boolean m_6783_(double distance) { return distance < 512D * 512D; }
    @Override protected void m_7380_(CompoundTag tag) {
        if (victim != null) tag.m_128362_("Victim", victim);
        tag.m_128356_("Expires", expires);
        tag.m_128379_("Permanent29", permanent);
        tag.m_128350_("Width", width());
        tag.m_128350_("Height", height());
    }
    @Override protected void m_7378_(CompoundTag tag) {
        victim = tag.m_128403_("Victim") ? tag.m_128342_("Victim") : null;
        expires = tag.m_128454_("Expires"); permanent = tag.m_128471_("Permanent29");
        // Size goes back into synced data so clients receive it on spawn.
        f_19804_.m_135381_(W, tag.m_128457_("Width")); f_19804_.m_135381_(H, tag.m_128457_("Height"));
    }
    /**
     * Uses the Forge spawn packet so the client creates this entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
