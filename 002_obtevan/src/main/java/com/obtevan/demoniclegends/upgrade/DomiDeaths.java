/*
 * Counts deaths per caster UUID as a generation number saved with the world.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class DomiDeaths extends SavedData {
    private final Map<UUID, Integer> generations = new HashMap<>();

    public static DomiDeaths get(ServerLevel level) {
        // Storage is reached through the server, so the same instance comes back whichever level
        // is passed.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                DomiDeaths::load, DomiDeaths::new, "newera_domi_deaths151");
    }

    public int generation(UUID caster) {
        // A null or unknown caster reads as generation 0.
        return caster == null ? 0 : generations.getOrDefault(caster, 0);
    }

    public void died(UUID caster) {
        generations.put(caster, generation(caster) + 1);
        // Marking the data dirty gets the new count written on the next save; after two deaths a
        // caster reads 2.
        m_77762_();
    }

    public static DomiDeaths load(CompoundTag tag) {
        DomiDeaths data = new DomiDeaths();
        for (Tag entry : tag.m_128437_("Deaths", 10)) {
            CompoundTag death = (CompoundTag) entry;
            // Entries without a Caster are skipped; each saved entry holds a caster and its
            // generation, in the format m_7176_ writes.
            if (death.m_128403_("Caster")) {
                data.generations.put(death.m_128342_("Caster"), death.m_128451_("Generation"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag deaths = new ListTag();
        generations.forEach((caster, generation) -> {
            CompoundTag death = new CompoundTag();
            death.m_128362_("Caster", caster);
            death.m_128405_("Generation", generation);
            deaths.add(death);
        });
        tag.m_128365_("Deaths", deaths);
        return tag;
    }
}
