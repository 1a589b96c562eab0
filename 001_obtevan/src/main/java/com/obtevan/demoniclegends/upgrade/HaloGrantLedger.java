/*
 * Keeps one saved record per halo grantor UUID, holding its last position, dimension, a dead flag
 * and a death generation. remember refreshes the record and clears the dead flag, and died sets
 * the flag and raises the generation once per death. valid then checks a holder's grant against
 * the record, and a change of generation voids every grant issued before it. The ledger persists
 * under one data name through the server's storage.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;

public final class HaloGrantLedger extends SavedData {
    private final Map<UUID, CompoundTag> grantors = new HashMap<>();

    public static HaloGrantLedger get(ServerLevel level) {
        // Looks up the ledger by name, using load for saved data and the constructor when none
        // exists.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(HaloGrantLedger::load, HaloGrantLedger::new, "demoniclegends_guardian_halos");
    }

    public static HaloGrantLedger load(CompoundTag tag) {
        HaloGrantLedger ledger = new HaloGrantLedger();
        // Type 10 selects compound tags, so entries of any other type are ignored.
        for (Tag raw : tag.m_128437_("Grantors", 10)) {
            CompoundTag entry = (CompoundTag)raw;
            // Entries without an Id are dropped, and a copy of each entry is stored.
            if (entry.m_128403_("Id")) ledger.grantors.put(entry.m_128342_("Id"), entry.m_6426_());
        }
        return ledger;
    }

    public boolean tracks(UUID id) { return grantors.containsKey(id); }
    /**
     * An unknown grantor reads as generation 0.
     */
    public int generation(UUID id) { CompoundTag tag = grantors.get(id); return tag == null ? 0 : tag.m_128451_("Generation"); }

    public void remember(LivingEntity grantor) {
        UUID id = grantor.m_20148_();
        CompoundTag tag = grantors.computeIfAbsent(id, key -> {
            CompoundTag value = new CompoundTag();
            value.m_128362_("Id", key);
            return value;
        });
        tag.m_128347_("X", grantor.m_20185_());
        tag.m_128347_("Y", grantor.m_20186_());
        tag.m_128347_("Z", grantor.m_20189_());
        tag.m_128359_("Dimension", grantor.m_9236_().m_46472_().m_135782_().toString());
        // Revives a dead grantor but keeps its generation, so grants from before the death stay
        // void.
        tag.m_128379_("Dead", false);
        // Marks the data dirty so the change is written on the next save.
        m_77762_();
    }

    public void died(UUID id) {
        CompoundTag tag = grantors.get(id);
        // A second death report is ignored, so the generation rises only once per death.
        if (tag == null || tag.m_128471_("Dead")) return;
        tag.m_128379_("Dead", true);
        // For example, generation 0 becomes 1, and grants recorded with 0 stop validating.
        tag.m_128405_("Generation", generation(id) + 1);
        m_77762_();
    }

    public boolean valid(UUID id, int generation, LivingEntity holder, double radius) {
        CompoundTag tag = grantors.get(id);
        // Grantors the ledger has never seen are treated as valid.
        if (tag == null) return true;
        if (tag.m_128471_("Dead") || generation != tag.m_128451_("Generation")) return false;
        if (!tag.m_128461_("Dimension").equals(holder.m_9236_().m_46472_().m_135782_().toString())) return false;
        double deltaX = tag.m_128459_("X") - holder.m_20185_();
        double deltaY = tag.m_128459_("Y") - holder.m_20186_();
        double deltaZ = tag.m_128459_("Z") - holder.m_20189_();
        // Squared distances avoid a square root; with radius 8 the limit is 64, so offsets of 4, 4
        // and 4 (48) pass.
        return deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ <= radius * radius;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Writes copies, so the list does not share tags with the live map.
        grantors.values().forEach(value -> list.add(value.m_6426_()));
        tag.m_128365_("Grantors", list);
        return tag;
    }
}
