/*
 * Keeps each player's rank title in step with their bounty and any stored grant, and shows it as a
 * coloured "[Title] " prefix on display and tab names. The grant is saved as an organization and a
 * tier in the Factions73 saved tag. title() merges it with the earned title through
 * RankPolicy89.display and the Warlord131 override, and visibleTitle() hides everything when the
 * Rules107 titles rule is off. refresh() records the shown title in SENT, refreshes the names and
 * sends the state through Network89. A once-per-second tick awards rank advancements and refreshes
 * only on change, and login, dimension change and respawn resend the rules and the state.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19832.RankProgress91;
import com.obtevan.demoniclegends.update19847.Rules107;
import com.obtevan.demoniclegends.update19871.Warlord131;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Ranks89 {
    private static final String GRANT_ORG = "NewEraGrantedOrganization19830";
    private static final String GRANT_TIER = "NewEraGrantedTitle19830";
    /**
     * Last title sent for each player. Weak keys let a player object be collected, and logout also
     * removes the entry.
     */
    private static final Map<ServerPlayer, RankPolicy89.Title> SENT = new WeakHashMap<>();

    public static ChatFormatting color(String organization) {
        // Any other organization, celestial included, is shown in gold.
        return switch (organization) { case "pirate" -> ChatFormatting.RED; case "marine" -> ChatFormatting.AQUA;
            case "revolutionary" -> ChatFormatting.GREEN; default -> ChatFormatting.GOLD; };
    }

    /** Earned or granted title, whichever ranks higher, passed through the warlord override. */
    public static RankPolicy89.Title title(ServerPlayer player) {
        // With titles disabled, only the warlord override can supply a title, and visibleTitle()
        // hides it anyway.
        if (!Rules107.titles(player.m_9236_())) return Warlord131.title(null, player);
        // When the stored grant does not form a valid title, RankPolicy89.of returns null and
        // display() falls back to the earned title.
        CompoundTag tag = Factions73.saved(player); int tier = tag.m_128451_(GRANT_TIER);
        return Warlord131.title(RankPolicy89.display(RankProgress91.earned(player), RankPolicy89.of(
                tag.m_128461_(GRANT_ORG), tier)), player);
    }

    public static RankPolicy89.Title visibleTitle(ServerPlayer player) {
        return Rules107.titles(player.m_9236_()) ? title(player) : null;
    }

    public static Component named(Component source, RankPolicy89.Title title) {
        // An empty parent holds the coloured prefix followed by the original component, so the
        // colour applies only to the prefix.
        return title == null ? source
                : Component.m_237113_("").m_7220_(Component.m_237113_("[" + title.name() + "] ").m_130940_(color(
                title.organization()))).m_7220_(source);
    }

    public static void grant(ServerPlayer player, RankPolicy89.Title title) {
        RankProgress91.earned(player); CompoundTag tag = Factions73.saved(player);
        // A later grant overwrites both keys. The title is awarded and refreshed at once instead
        // of waiting for the next tick.
        tag.m_128359_(GRANT_ORG, title.organization()); tag.m_128405_(GRANT_TIER, title.tier());
        award(player, title); refresh(player);
    }

    public static void clear(ServerPlayer player) {
        CompoundTag tag = Factions73.saved(player); tag.m_128473_(GRANT_ORG); tag.m_128473_(GRANT_TIER); refresh(player);
    }

    private static void award(ServerPlayer player, RankPolicy89.Title title) {
        if (!Rules107.titles(player.m_9236_()) || title == null) return;
        Advancement advancement = player.m_20194_().m_129889_()
                .m_136041_(new ResourceLocation("demoniclegends", "ranks/" + title.id()));
        if (advancement != null && !player.m_8960_().m_135996_(advancement).m_8193_())
            player.m_8960_().m_135988_(advancement, "rank");
    }

    public static Network89.State state(ServerPlayer player) {
        RankPolicy89.Title value = visibleTitle(player);
        // A missing title is sent as tier 0 with an empty organization.
        return new Network89.State(1, player.m_20148_(), value == null ? 0 : value.tier(), 0,
                value == null ? "" : value.organization());
    }
    public static void refresh(ServerPlayer player) {
        // SENT is updated before the names are refreshed, so the next tick's comparison finds this
        // title and does not refresh again.
        RankPolicy89.Title value = visibleTitle(player); SENT.put(player, value); player.refreshDisplayName();
        player.refreshTabListName(); Network89.tracking(player, state(player));
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs on the server-side end phase once every 20 ticks, which is one second at the normal
        // tick rate.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0) return;
        RankPolicy89.Title automatic = Rules107.titles(player.m_9236_()) ? RankPolicy89.automatic(Factions73.chosen(player), Haki82.bounty(player)) : null;
        // Awards every rank advancement up to the earned tier: tier 4 awards rank_01 to rank_04,
        // and award() skips those already done.
        if (automatic != null) for (int i = 1; i <= automatic.tier(); i++) award(player, RankPolicy89.of(automatic.organization(), i));
        // A change in organization, tier or name triggers a refresh, and so does a player who is
        // not yet in SENT.
        if (!SENT.containsKey(player) || !Objects.equals(SENT.get(player), visibleTitle(player))) refresh(player);
        // Because this sits inside the 20-tick gate, it fires on every second pass.
        if (player.f_19797_ % 40 == 0) Network89.rules(player);
    }

    /**
     * Lowest priority makes this run after the other name handlers, so the prefix goes in front of
     * their final result.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void name(PlayerEvent.NameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player) event.setDisplayname(named(event.getDisplayname(), visibleTitle(player)));
        else {
            // Entities that are not server players use titles cached in View89.TITLES by UUID, and
            // a missing entry leaves the name unchanged.
            var title = View89.TITLES.get(event.getEntity().m_20148_());
            event.setDisplayname(named(event.getDisplayname(), title));
        }
    }
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void tab(PlayerEvent.TabListNameFormat event) {
        // A null tab name falls back to a component taken from the player, so the prefix still
        // applies.
        if (event.getEntity() instanceof ServerPlayer player) event.setDisplayName(named(event.getDisplayName()
                == null ? player.m_7755_() : event.getDisplayName(), visibleTitle(player)));
    }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) { Network89.rules(player); refresh(player);
            // Sends this player the current state of every online player, its own included.
            for (ServerPlayer other : player.m_20194_().m_6846_().m_11314_()) Network89.to(player, state(other)); }
    }
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer target)
            Network89.to(viewer, state(target));
    }
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        CompoundTag oldTag = Factions73.saved(event.getOriginal()), newTag = Factions73.saved(event.getEntity());
        // Only keys present on the original are carried over, so a player with no grant still has
        // none afterwards.
        for (String key : new String[]{GRANT_ORG, GRANT_TIER}) if (oldTag.m_128441_(key)) newTag.m_128365_(key, oldTag.m_128423_(key).m_6426_());
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) {
        Network89.rules(player); refresh(player);
        // Same resend as on login, because the client may have lost other players' states.
        for (ServerPlayer other : player.m_20194_().m_6846_().m_11314_()) Network89.to(player, state(other)); } }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) { Network89.rules(player); refresh(player); }
    }
    /**
     * Dropping the entry means a later login starts unsent and gets refreshed on the first tick.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { SENT.remove(event.getEntity()); }

    private Ranks89() {
    }
}
