/*
 * Stores the Warlord ledger and the registrar's UUID as saved data named newera_warlords131 in the
 * overworld's data storage, loading or creating it through get. load rebuilds the ledger from up
 * to seven seat entries, clamping bad numbers and clearing duplicate holders. m_7176_ writes every
 * seat back.
 */
package com.obtevan.demoniclegends.update19871;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class WarlordData131 extends SavedData {
    public final WarlordLedger131 ledger;
    /**
     * Mutable and saved with the ledger, so callers must mark the data dirty after changing it.
     */
    public UUID registrar;

    public WarlordData131() {
        ledger = new WarlordLedger131();
    }

    private WarlordData131(WarlordLedger131 ledger) {
        this.ledger = ledger;
    }

    public static WarlordData131 get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(WarlordData131::load,
                WarlordData131::new, "newera_warlords131");
    }

    public static WarlordData131 load(CompoundTag tag) {
        // A missing World id is replaced by a fresh random UUID.
        WarlordData131 data = new WarlordData131(new WarlordLedger131(
                tag.m_128403_("World") ? tag.m_128342_("World") : UUID.randomUUID()));

        // A player may hold at most one seat; duplicate holders are cleared and the seat's generation advanced
        Set<UUID> ledgerMembers = new HashSet<>();
        ListTag seats = tag.m_128437_("Seats", 10);
        // Reads seat entries as compound tags by position, at most seven. Extra entries are
        // ignored, and absent ones keep the defaults of a new ledger.
        for (int index = 0; index < Math.min(seats.size(), 7); index++) {
            CompoundTag stored = seats.m_128728_(index);
            WarlordLedger131.Seat seat = data.ledger.seats[index];
            // Negative generations are clamped to 0.
            seat.generation = Math.max(0L, stored.m_128454_("Generation"));
            seat.holder = stored.m_128403_("Holder") ? stored.m_128342_("Holder") : null;
            seat.pending = stored.m_128403_("Pending") ? stored.m_128342_("Pending") : null;
            // NaN or infinite bounties become 0 and negatives are clamped, so -5 loads as 0.
            seat.frozen = Double.isFinite(stored.m_128459_("FrozenBounty"))
                    ? Math.max(0.0D, stored.m_128459_("FrozenBounty")) : 0.0D;
            // The lower index keeps the seat. If seats 1 and 4 both name one player, seat 4 is
            // emptied and its generation goes up by one.
            if (seat.holder != null && !ledgerMembers.add(seat.holder)) {
                seat.holder = null;
                seat.pending = null;
                seat.frozen = 0.0D;
                seat.generation++;
            }
        }
        if (tag.m_128403_("Registrar")) data.registrar = tag.m_128342_("Registrar");

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128362_("World", ledger.world);

        ListTag seats = new ListTag();
        for (WarlordLedger131.Seat seat : ledger.seats) {
            CompoundTag stored = new CompoundTag();
            stored.m_128356_("Generation", seat.generation);
            // A null holder or pending is omitted here, and load reads the absent key back as
            // null.
            if (seat.holder != null) stored.m_128362_("Holder", seat.holder);
            if (seat.pending != null) stored.m_128362_("Pending", seat.pending);
            stored.m_128347_("FrozenBounty", seat.frozen);
            seats.add(stored);
        }
        tag.m_128365_("Seats", seats);
        if (registrar != null) tag.m_128362_("Registrar", registrar);

        return tag;
    }
}
