/*
 * Implements the nightmare gate, a projectile-based entity tied to one living owner that summons
 * nightmares at its position. initialize records the owner's id and current generation from
 * NightmareOwners and registers the gate there. Each server tick then ages the gate and closes it
 * when the owner is dead, no longer alive, or on a newer generation. While the gate is open, it
 * advances terrain carving and spawns a nightmare every 600 ticks as long as fewer than five are
 * active. Closing runs a 40-tick countdown before the entity is discarded; health, damage and
 * pickability go through AbilityHealth151.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.update19816.PortalWork75;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

public final class NightmarePortal extends Projectile implements AbilityActor151
{
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(
            NightmarePortal.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> CLOSE = SynchedEntityData.m_135353_(
            NightmarePortal.class, EntityDataSerializers.f_135028_);
    /**
     * UUIDs of nightmares this gate spawned. Entries leave through release, through released
     * markers in NightmareOwners, or through the pruning in activeCount.
     */
    private final Set<UUID> active = new HashSet<>();
    private boolean migrateRoster;
    private UUID ownerId;
    private long nextSpawn;
    /**
     * Rotation counter for spawn kinds; it is saved so the order continues after a reload.
     */
    private int sequence;
    /**
     * Progress handed to PortalWork75.carve; carving stops once this reaches 1250.
     */
    private int carveCursor;
    /**
     * Owner generation captured at initialize; a later mismatch closes the gate.
     */
    private int ownerGeneration;

    public NightmarePortal(EntityType<? extends NightmarePortal> type, Level level)
    {
        super(type, level);
        m_20242_(true);
    }

    @Override
    protected void m_8097_()
    {
        // Health starts at -1 and max at 0 until AbilityHealth151 sets them.
        f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(CLOSE, 0);
        f_19804_.m_135372_(newera$HP151, -1.0F);
        f_19804_.m_135372_(newera$MAX151, 0.0F);
    }

    public void initialize(Mob owner)
    {
        initialize((LivingEntity) owner);
    }

    /**
     * Must run on the server, since it casts the level to ServerLevel. The first spawn comes 600
     * ticks later: a gate created at game time 1000 may first spawn at 1600.
     */
    public void initialize(LivingEntity owner)
    {
        ownerId = owner.m_20148_();
        ownerGeneration = NightmareOwners.get((ServerLevel) m_9236_()).generation(ownerId);
        m_5602_(owner);
        nextSpawn = m_9236_().m_46467_() + 600L;
        NightmareSummoning.track(this, ownerId);
        NightmareOwners.get((ServerLevel) m_9236_()).registerGate(ownerId, m_20148_());
    }
    public UUID ownerId()
    {
        return ownerId;
    }

    public int ownerGeneration()
    {
        return ownerGeneration;
    }

    public long nextSpawn()
    {
        return nextSpawn;
    }

    public int sequence()
    {
        return sequence;
    }

    public int age()
    {
        return f_19804_.m_135370_(AGE);
    }

    public int closeAge()
    {
        return f_19804_.m_135370_(CLOSE);
    }

    public boolean closing()
    {
        return closeAge() > 0;
    }

    public void close()
    {
        // Only the first call starts the countdown at 1 and unregisters the gate, and removeGate
        // clears the mapping only if it still names this gate.
        if (!closing())
        {
            f_19804_.m_135381_(CLOSE, 1);
            NightmareOwners.get((ServerLevel) m_9236_()).removeGate(ownerId, m_20148_());
        }
    }

    @Override
    public void m_8119_()
    {
        // When the health helper returns false, the whole tick is skipped, including the base
        // projectile tick.
        if (!AbilityHealth151.tick(this))
            return;
        super.m_8119_();
        if (m_9236_().f_46443_)
            return;

        f_19804_.m_135381_(AGE, age() + 1);

        NightmareOwners state = NightmareOwners.get((ServerLevel) m_9236_());
        // A generation change, from the owner dying or from endCombat, closes this gate even if
        // the owner is alive again.
        if (state.dead(ownerId) || state.generation(ownerId) != ownerGeneration)
            close();
        if (closing())
        {
            // Counting from 1, closeAge first exceeds 40 at 41, so the gate is discarded on the
            // fortieth closing tick.
            f_19804_.m_135381_(CLOSE, closeAge() + 1);
            if (closeAge() > 40)
                m_146870_();
            return;
        }

        // An owner that cannot be found leaves the gate open and idle instead of closing it.
        LivingEntity owner = NightmareSummoning.owner(this, ownerId);
        if (owner == null)
            return;
        if (!owner.m_6084_())
        {
            NightmareSummoning.clearOwned(owner);
            close();
            return;
        }

        // Only Mob and Player owners carve; other living owners skip this step.
        if (owner instanceof Mob mob && carveCursor < 1250)
            carveCursor = PortalWork75.carve(mob, m_20182_(), carveCursor);
        else if (owner instanceof Player && carveCursor < 1250)
            carveCursor = PortalWork75.carve(owner, m_20182_(), carveCursor);

        long time = m_9236_().m_46467_();
        if (time < nextSpawn)
            return;
        // The timer resets even when the cap blocks spawning, so a full roster waits another 600
        // ticks before the next attempt.
        nextSpawn = time + 600L;
        if (activeCount() < 5)
            spawn(owner);
    }

    public void release(UUID uuid)
    {
        active.remove(uuid);
    }

    /**
     * Prunes before counting. It first removes members released for this gate in NightmareOwners,
     * then removes loaded entities that are not a living, non-dissolving, non-removed
     * NightmareEntity. UUIDs with no loaded entity stay counted toward the cap of 5.
     */
    public int activeCount()
    {
        ServerLevel level = (ServerLevel) m_9236_();
        active.removeAll(NightmareOwners.get(level).takeReleased(m_20148_()));
        active.removeIf(uuid ->
        {
            Entity entity = level.m_8791_(uuid);

            if (entity == null)
                return false;

            return !(entity instanceof NightmareEntity nightmare)
                    || (!nightmare.m_6084_() || nightmare.dissolve() > 0 || nightmare.m_213877_());
        });
        return active.size();
    }

    public NightmareEntity spawn(LivingEntity owner)
    {
        // Rechecks closing, owner liveness and the cap, so a direct call respects them too.
        if (closing() || !owner.m_6084_() || activeCount() >= 5)
            return null;

        ServerLevel level = (ServerLevel) m_9236_();
        NightmareKind[] kinds =
            {
                NightmareKind.OGRE,
                NightmareKind.ELEPHANT,
                NightmareKind.WOLF,
                NightmareKind.CLOUD
            };
        // floorMod keeps the index in range even if sequence wraps negative; for example, sequence
        // 5 picks index 1, ELEPHANT. The counter advances even when the spawn then fails.
        NightmareKind kind = kinds[Math.floorMod(sequence++, kinds.length)];
        NightmareEntity summon = NightmareRegistry.TYPES.get(kind).get().m_20615_(level);
        if (summon == null)
            return null;

        summon.m_6034_(m_20185_(), m_20186_() + 0.25, m_20189_());
        // The gate UUID is written into the summon's persistent data before the summon is added to
        // the level.
        summon.getPersistentData().m_128362_("NightmareGate", m_20148_());
        if (!level.m_7967_(summon))
            return null;

        // The summon is initialized with the owner and counted only after the level has accepted
        // it.
        summon.initialize(owner);
        active.add(summon.m_20148_());
        return summon;
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        // Written as the save's rule version, which m_7378_ compares against 23 and 16.
        tag.m_128405_("GateRules", 23);
        ListTag activeTag = new ListTag();
        for (UUID uuid : active)
            activeTag.add(StringTag.m_129297_(uuid.toString()));
        tag.m_128365_("ActiveNightmares", activeTag);
        tag.m_128405_("OwnerGeneration", ownerGeneration);
        if (ownerId != null)
            tag.m_128362_("NightmareOwner", ownerId);
        tag.m_128356_("NextSpawn", nextSpawn);
        tag.m_128405_("Sequence", sequence);
        tag.m_128405_("CarveCursor", carveCursor);
        tag.m_128405_("Age", age());
        tag.m_128405_("CloseAge", closeAge());
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        ownerGeneration = tag.m_128451_("OwnerGeneration");
        // A missing owner UUID loads as null, leaving the gate with no owner to resolve.
        ownerId = tag.m_128403_("NightmareOwner") ? tag.m_128342_("NightmareOwner") : null;
        nextSpawn = tag.m_128454_("NextSpawn");
        // Saves written under older gate rules get their spawn timer pulled back in
        if (tag.m_128451_("GateRules") < 23)
            nextSpawn = Math.min(nextSpawn, m_9236_().m_46467_() + 600L);
        active.clear();
        for (Tag value : tag.m_128437_("ActiveNightmares", 8))
        {
            try
            {
                active.add(UUID.fromString(value.m_7916_()));
            }
            catch (IllegalArgumentException ignored)
            {
            }
        }
        // Saves below 16 replace the clamp above with a fresh 600-tick wait. A missing GateRules
        // reads as 0, so both adjustments apply, while a save at 20 gets only the clamp.
        migrateRoster = tag.m_128451_("GateRules") < 16;
        if (migrateRoster)
            nextSpawn = m_9236_().m_46467_() + 600L;
        sequence = tag.m_128451_("Sequence");
        carveCursor = tag.m_128451_("CarveCursor");
        f_19804_.m_135381_(AGE, tag.m_128451_("Age"));
        f_19804_.m_135381_(CLOSE, tag.m_128451_("CloseAge"));
        // Re-registers with NightmareSummoning on load, as initialize does for a new gate.
        NightmareSummoning.track(this, ownerId);
        AbilityHealth151.load(this, tag);
    }

    @Override
    public void m_142687_(RemovalReason reason)
    {
        // The gate is unregistered only for removal reasons that destroy the entity, so unloading
        // with its chunk keeps the owner's gate entry.
        if (reason.m_146965_() && m_9236_() instanceof ServerLevel level)
            NightmareOwners.get(level).removeGate(ownerId, m_20148_());
        super.m_142687_(reason);
    }

    public AABB m_6921_()
    {
        // The culling box is the collision box grown by 16 in each direction.
        return m_20191_().m_82400_(16.0D);
    }

    public boolean m_6783_(double distance)
    {
        // Renders within 192 blocks, comparing squared distances.
        return distance < 192.0D * 192.0D;
    }

    public Packet<ClientGamePacketListener> m_5654_()
    {
        // Uses the Forge spawn packet so the client can build this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    private static final EntityDataAccessor<Float> newera$HP151 =
            SynchedEntityData.m_135353_(NightmarePortal.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> newera$MAX151 =
            SynchedEntityData.m_135353_(NightmarePortal.class, EntityDataSerializers.f_135029_);

    @Override
    public float newera$hp151()
    {
        return f_19804_.m_135370_(newera$HP151);
    }

    @Override
    public float newera$max151()
    {
        return f_19804_.m_135370_(newera$MAX151);
    }

    @Override
    public void newera$set151(float hp, float max)
    {
        f_19804_.m_135381_(newera$HP151, hp);
        f_19804_.m_135381_(newera$MAX151, max);
    }

    @Override
    public Entity newera$owner151()
    {
        return m_19749_();
    }

    @Override
    public int newera$variant151()
    {
        return 0;
    }

    @Override
    public void newera$break151()
    {
        AbilityCleanup151.destroy(this);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override
    public boolean m_6087_()
    {
        return AbilityHealth151.pickable(this);
    }
}
