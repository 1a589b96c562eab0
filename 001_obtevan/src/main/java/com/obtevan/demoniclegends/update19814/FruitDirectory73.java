/*
 * Keeps a per-world record of which players and fed crew mobs hold which fruits, and builds the
 * fruit list sent to a viewer. get loads or creates this SavedData by name; observe refreshes one
 * entity's records and runs on every 40th tick value, on login, on entity interaction and before
 * each send. death removes a fed mob's records and releases its fruit in FruitLedger. send merges
 * this directory with FruitLedger, VoidFruitClaims and HeldFruits76 into JSON rows and sends them
 * to the viewer over Network73.
 */
package com.obtevan.demoniclegends.update19814;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;
import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.fruits.FruitLedger;
import com.obtevan.demoniclegends.fruits.VoidFruitClaims;
import com.obtevan.demoniclegends.update19526.DualFruits19526;
import com.obtevan.demoniclegends.update19817.HeldFruits76;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitDirectory73 extends SavedData {
    /**
     * npc separates fed mobs, whose crew text is shown, from players, whose crew field is always
     * the literal Player.
     */
    public record Owner(String fruit, UUID id, String name, String crew, boolean npc) {
    }

    /**
     * Keys join the canonical fruit and the holder UUID with a pipe, so one holder can appear
     * under several fruits and one fruit under several holders; load and remember build the same
     * key.
     */
    private final Map<String, Owner> owners = new HashMap<>();

    public static FruitDirectory73 get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(FruitDirectory73::load,
                FruitDirectory73::new, "newera_fruit_directory19814");
    }

    /**
     * Rebuilds owners from the Owners list of compound tags (tag type 10); an entry without an Id
     * UUID is skipped.
     */
    public static FruitDirectory73 load(CompoundTag tag) {
        FruitDirectory73 directory = new FruitDirectory73();
        for (Tag entry : tag.m_128437_("Owners", 10)) {
            CompoundTag owner = (CompoundTag) entry;
            if (owner.m_128403_("Id")) {
                UUID id = owner.m_128342_("Id");
                directory.owners.put(owner.m_128461_("Fruit") + "|" + id, new Owner(owner.m_128461_("Fruit"),
                        id, owner.m_128461_("Name"), owner.m_128461_("Crew"), owner.m_128471_("Npc")));
            }
        }
        return directory;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        for (Owner owner : owners.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Fruit", owner.fruit());
            entry.m_128362_("Id", owner.id());
            entry.m_128359_("Name", owner.name());
            entry.m_128359_("Crew", owner.crew());
            entry.m_128379_("Npc", owner.npc());
            entries.add(entry);
        }
        tag.m_128365_("Owners", entries);
        return tag;
    }

    private void remember(Owner owner) {
        // Map.put returns the previous record, and record equality compares every component, so
        // m_77762_ marks the data dirty only when the stored entry really changed; an identical
        // repeat observe causes no save.
        if (!owner.equals(owners.put(owner.fruit() + "|" + owner.id(), owner))) {
            m_77762_();
        }
    }

    public static void observe(LivingEntity target) {
        // Only entities on a ServerLevel that pass m_6084_ are recorded; any other call leaves the
        // directory untouched.
        if (!(target.m_9236_() instanceof ServerLevel level) || !target.m_6084_()) {
            return;
        }
        FruitDirectory73 directory = get(level);
        if (target instanceof ServerPlayer player) {
            // The primary fruit comes from the Minepiece player capability, with
            // ItemStack.f_41583_ as the default, and is added only if FruitCatalog.fruit accepts
            // it.
            ItemStack primary = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .map(vars -> vars.PlayerDevilFruit).orElse(ItemStack.f_41583_);
            Set<String> held = new HashSet<>();
            if (FruitCatalog.fruit(primary)) {
                held.add(FruitCatalog.canonical(primary));
            }
            // When dual fruits are enabled, the First and Second stacks are rebuilt from their
            // tags and added. The set removes duplicates, so the same fruit in two slots yields
            // one record.
            CompoundTag dual = DualFruits19526.data(player);
            if (dual.m_128471_("Enabled")) {
                for (String key : new String[] { "First", "Second" }) {
                    if (dual.m_128441_(key)) {
                        ItemStack stack = ItemStack.m_41712_(dual.m_128469_(key));
                        if (FruitCatalog.fruit(stack)) {
                            held.add(FruitCatalog.canonical(stack));
                        }
                    }
                }
            }
            // Drop this player's records for fruits no longer held before adding the current set.
            if (directory.owners.values()
                    .removeIf(o -> o.id().equals(player.m_20148_()) && !held.contains(o.fruit()))) {
                directory.m_77762_();
            }
            for (String fruit : held) {
                // Player records take their name from the m_36316_ profile and the fixed crew
                // Player, which send renders as the name followed by (player).
                directory.remember(new Owner(fruit, player.m_20148_(), player.m_36316_().getName(), "Player", false));
            }
        } else if (target instanceof Mob mob && CrewFruitCombat.fed(mob)) {
            // Crew text falls back in steps. With the captain online it is the capability crew
            // name, or the captain's name with 's crew when that is blank, followed by the
            // captain's name; for example captain Kai with a blank name gives Kai's crew (captain:
            // Kai). With the captain offline the cached string is used, and a still-blank result
            // becomes Captain plus the UUID. A mob with no captain tag keeps Unassigned crew.
            String crew = "Unassigned crew";
            CompoundTag nbt = mob.getPersistentData();
            if (nbt.m_128403_("NewEraFruitCaptain190")) {
                UUID captainId = nbt.m_128342_("NewEraFruitCaptain190");
                ServerPlayer captain = level.m_7654_().m_6846_().m_11259_(captainId);
                if (captain != null) {
                    String name = captain.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                            .map(v -> v.pirates_crew_name).orElse("");
                    crew = (name.isBlank() ? captain.m_36316_().getName() + "'s crew" : name)
                            + " (captain: " + captain.m_36316_().getName() + ")";
                    // Cache the crew name while the captain is online.
                    nbt.m_128359_("NewEraFruitCrewName19814", crew);
                } else {
                    // Captain offline: fall back to the cached crew name.
                    crew = nbt.m_128461_("NewEraFruitCrewName19814");
                }
                if (crew.isBlank()) {
                    crew = "Captain " + captainId;
                }
            }
            // The mob's record uses its own UUID and its m_7755_ display string.
            directory.remember(new Owner(FruitCatalog.canonical(CrewFruitCombat.fruit(mob)), mob.m_20148_(),
                    mob.m_7755_().getString(), crew, true));
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Every living entity reaches this handler, and observe filters them itself; acting only
        // on every 40th f_19797_ value limits how often that work runs.
        if (event.getEntity().f_19797_ % 40 == 0) {
            observe(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        observe(event.getEntity());
    }

    /**
     * Runs at the lowest priority and also receives cancelled events, so the interacted entity is
     * observed even when another handler cancels the interaction.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void feed(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof LivingEntity living) {
            observe(living);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        // Only fed mobs trigger cleanup: the fruit is released in FruitLedger under the mob's
        // UUID, every directory record with that UUID is removed, and the data is marked dirty.
        if (event.getEntity() instanceof Mob mob && mob.m_9236_() instanceof ServerLevel level
                && CrewFruitCombat.fed(mob)) {
            ItemStack fruit = CrewFruitCombat.fruit(mob);
            FruitLedger.get(level).release(level, FruitCatalog.canonical(fruit), mob.m_20148_());
            get(level).owners.values().removeIf(owner -> owner.id().equals(mob.m_20148_()));
            get(level).m_77762_();
        }
    }

    public static void send(ServerPlayer viewer) {
        send(viewer, true);
    }

    /** Non-forced refreshes are skipped if the last one was less than 10 ticks ago. */
    public static void send(ServerPlayer viewer, boolean force) {
        // The last refresh time is kept in the viewer's persistent data. With force false and a
        // stored time of 100, calls at 101 to 109 return early and a call at 110 proceeds; the
        // one-argument overload always forces.
        long now = viewer.m_9236_().m_46467_();
        CompoundTag viewerNbt = viewer.getPersistentData();
        if (!force && viewerNbt.m_128441_("FruitScreenRefresh19814")
                && now - viewerNbt.m_128454_("FruitScreenRefresh19814") < 10L) {
            return;
        }
        viewerNbt.m_128356_("FruitScreenRefresh19814", now);
        // The viewer's records and the HeldFruits76 data of every online player are refreshed
        // before the rows are built, so the rows use freshly observed data.
        observe(viewer);
        for (ServerPlayer online : viewer.m_20194_().m_6846_().m_11314_()) {
            HeldFruits76.observe(online);
        }
        ServerLevel level = viewer.m_284548_();
        FruitLedger ledger = FruitLedger.get(level);
        FruitDirectory73 directory = get(level);
        Map<String, UUID> saved = VoidFruitClaims.owners(level);
        JsonArray rows = new JsonArray();
        // Builds one row per FruitCatalog entry, each carrying id, name, status and owner text.
        for (ItemStack fruit : FruitCatalog.all()) {
            String canonical = FruitCatalog.canonical(fruit);
            JsonObject row = new JsonObject();
            row.addProperty("id", canonical);
            row.addProperty("name", fruit.m_41786_().getString());
            List<String> owned = new ArrayList<>();
            // Every directory record is scanned for each fruit, so the cost grows with catalog
            // size times record count.
            for (Owner owner : directory.owners.values()) {
                if (owner.fruit().equals(canonical)) {
                    owned.add(owner.npc() ? owner.name() + " — " + owner.crew()
                            : owner.name() + " (player)");
                }
            }
            List<String> viewerHeld = HeldFruits76.holders(viewer, canonical);
            FruitLedger.Entry ledgerEntry = ledger.entries.get(canonical);
            // The ledger owner takes precedence; the VoidFruitClaims owner is used only when the
            // fruit has no ledger entry.
            UUID reserved = ledgerEntry != null ? ledgerEntry.owner : saved.get(canonical);
            // A reserved owner is shown only when there is neither a directory holder nor a
            // HeldFruits76 holder. It is resolved to a name through m_129927_ and m_11002_, or
            // else shown as Saved owner followed by the raw UUID.
            if (reserved != null && owned.isEmpty() && viewerHeld.isEmpty()) {
                owned.add(viewer.m_20194_().m_129927_()
                        .m_11002_(reserved).map(p -> p.getName() + " (player)")
                        .orElse("Saved owner: " + reserved));
            }
            // Status is Eaten if any owner text exists, including the reserved fallback; otherwise
            // Owned (uneaten) for HeldFruits76 holders, then In circulation when the ledger has an
            // entry, else Available. For example, a ledger entry with a null owner and no holders
            // gives In circulation with the owner text Uneaten fruit already generated.
            String status = !owned.isEmpty() ? "Eaten"
                    : !viewerHeld.isEmpty() ? "Owned (uneaten)"
                    : ledgerEntry != null ? "In circulation" : "Available";
            List<String> detail = new ArrayList<>(owned);
            detail.addAll(viewerHeld);
            row.addProperty("status", status);
            row.addProperty("owner", detail.isEmpty()
                    ? ledgerEntry != null ? "Uneaten fruit already generated" : "Available to obtain"
                    : String.join("; ", detail));
            rows.add(row);
        }
        // All rows go to this viewer alone as one JSON string, with the force flag carried in the
        // packet.
        Network73.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new Network73.Rows(rows.toString(), force));
    }
}
