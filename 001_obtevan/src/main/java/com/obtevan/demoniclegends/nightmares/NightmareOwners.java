/*
 * Persists per-owner nightmare state in one saved-data record: which owners are dead, a generation
 * counter per owner, the gate each owner currently has, and which summoned members each gate has
 * released. Mutators mark the data dirty only when something changed. The gate entity reads this
 * record every tick and closes itself when its owner is dead or the owner's generation no longer
 * matches the one it captured. load rebuilds the same four collections that m_7176_ writes out as
 * lists.
 */
package com.obtevan.demoniclegends.nightmares;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class NightmareOwners extends SavedData
{
    /**
     * Owners currently marked dead; an owner leaves this set only through revive.
     */
    private final Set<UUID> dead = new HashSet<>();
    /**
     * An owner with no entry counts as generation 0, and each bump invalidates gates created under
     * the old number.
     */
    private final Map<UUID, Integer> generations = new HashMap<>();
    private final Map<UUID, UUID> gates = new HashMap<>();
    private final Map<UUID, Set<UUID>> released = new HashMap<>();

    /**
     * Returns the shared instance stored under a fixed key. That instance is built by load when
     * saved data exists and by the no-argument constructor otherwise.
     */
    public static NightmareOwners get(ServerLevel level)
    {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                NightmareOwners::load, NightmareOwners::new, "demoniclegends_nightmare_owners");
    }

    public static NightmareOwners load(CompoundTag tag)
    {
        NightmareOwners data = new NightmareOwners();

        // Type 8 selects string entries, and a string that is not a valid UUID is skipped instead
        // of failing the whole load.
        for (Tag value : tag.m_128437_("Dead", 8))
        {
            try
            {
                data.dead.add(UUID.fromString(value.m_7916_()));
            }
            catch (IllegalArgumentException ignored)
            {
            }
        }

        // Type 10 selects compound entries. Entries without an Owner UUID are dropped, and a
        // missing Generation reads as 0.
        for (Tag value : tag.m_128437_("Generations", 10))
            if (value instanceof CompoundTag generation && generation.m_128403_("Owner"))
                data.generations.put(generation.m_128342_("Owner"), generation.m_128451_("Generation"));

        for (Tag value : tag.m_128437_("Gates", 10))
            if (value instanceof CompoundTag gate && gate.m_128403_("Owner") && gate.m_128403_("Gate"))
                data.gates.put(gate.m_128342_("Owner"), gate.m_128342_("Gate"));

        // Released is stored flat, one compound per gate and member pair, and regrouped here into
        // one set per gate.
        for (Tag value : tag.m_128437_("Released", 10))
        {
            if (value instanceof CompoundTag marker && marker.m_128403_("Gate") && marker.m_128403_("Member"))
            {
                data.released.computeIfAbsent(marker.m_128342_("Gate"), ignored -> new HashSet<>())
                        .add(marker.m_128342_("Member"));
            }
        }

        return data;
    }

    /**
     * Only the change into dead bumps the generation and drops the gate. Starting at generation 0,
     * died gives 1; a second died while still dead leaves 1; revive and then died gives 2.
     */
    public void died(UUID owner)
    {
        if (dead.add(owner))
        {
            generations.put(owner, generation(owner) + 1);
            gates.remove(owner);
            m_77762_();
        }
    }

    /**
     * Unlike died, this bumps the generation on every call and leaves the dead set alone, so any
     * open gate of this owner sees a mismatch on its next tick.
     */
    public void endCombat(UUID owner)
    {
        generations.put(owner, generation(owner) + 1);
        gates.remove(owner);
        m_77762_();
    }

    public int generation(UUID owner)
    {
        return generations.getOrDefault(owner, 0);
    }

    public void revive(UUID owner)
    {
        if (dead.remove(owner))
            m_77762_();
    }

    public boolean dead(UUID owner)
    {
        return owner != null && dead.contains(owner);
    }

    public UUID gate(UUID owner)
    {
        return gates.get(owner);
    }

    public void registerGate(UUID owner, UUID gate)
    {
        // put returns the previous gate, so the data is marked dirty only when the owner had no
        // gate or had a different one.
        if (owner != null && !gate.equals(gates.put(owner, gate)))
            m_77762_();
    }

    public void removeGate(UUID owner, UUID gate)
    {
        // The two-argument remove clears the owner's entry only while it still points at this
        // gate, so an old gate cannot unregister a newer one. The released markers for this gate
        // are dropped either way.
        if (owner != null && gates.remove(owner, gate))
            m_77762_();
        released.remove(gate);
    }

    public void release(UUID gate, UUID member)
    {
        if (released.computeIfAbsent(gate, ignored -> new HashSet<>()).add(member))
            m_77762_();
    }

    /**
     * Hands over the released members of a gate and forgets them. With none recorded, it returns
     * an empty immutable set and leaves the data unmarked.
     */
    public Set<UUID> takeReleased(UUID gate)
    {
        Set<UUID> members = released.remove(gate);
        if (members != null)
        {
            m_77762_();
            return members;
        }
        return Set.of();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        ListTag deadTag = new ListTag();
        for (UUID owner : dead)
            deadTag.add(StringTag.m_129297_(owner.toString()));
        tag.m_128365_("Dead", deadTag);

        ListTag generationTag = new ListTag();
        generations.forEach((owner, generation) ->
        {
            CompoundTag value = new CompoundTag();
            value.m_128362_("Owner", owner);
            value.m_128405_("Generation", generation);
            generationTag.add(value);
        });
        tag.m_128365_("Generations", generationTag);

        ListTag gateTag = new ListTag();
        gates.forEach((owner, gate) ->
        {
            CompoundTag value = new CompoundTag();
            value.m_128362_("Owner", owner);
            value.m_128362_("Gate", gate);
            gateTag.add(value);
        });
        tag.m_128365_("Gates", gateTag);

        ListTag releasedTag = new ListTag();
        released.forEach((gate, members) -> members.forEach(member ->
        {
            CompoundTag value = new CompoundTag();
            value.m_128362_("Gate", gate);
            value.m_128362_("Member", member);
            releasedTag.add(value);
        }));
        tag.m_128365_("Released", releasedTag);
        return tag;
    }
}
