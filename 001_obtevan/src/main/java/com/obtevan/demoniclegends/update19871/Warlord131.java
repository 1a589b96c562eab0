/*
 * Runs the Warlord seat system on the server around a ledger held in WarlordData131. Killing a
 * seat holder, or an NPC whose type id maps to one of seven seats, drops a sealed invitation
 * envelope. Right-clicking the registrar at Marineford records the desk and a 200-tick window.
 * Chat buttons then run /newerawarlord accept, decline or resign, and action checks that window
 * first. Members' bounties are pinned to their seat's frozen value on login and every tick.
 * Officials are kept from targeting or attacking members, and the registrar is re-found or
 * respawned every 200 ticks.
 */
package com.obtevan.demoniclegends.update19871;

import com.obtevan.demoniclegends.update19817.Prison76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19828.EggSpawns87;
import com.obtevan.demoniclegends.update19830.Faction89;
import com.obtevan.demoniclegends.update19830.RankPolicy89;
import com.obtevan.demoniclegends.update19830.Ranks89;
import com.obtevan.demoniclegends.update19847.Rules107;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Locale;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Warlord131 {
    public static boolean member(Entity entity) {
        // True only for a server player whose UUID the ledger lists; client-side entities are
        // never members.
        return entity instanceof ServerPlayer player && player.m_20194_() != null
                && WarlordData131.get(player.m_20194_()).ledger.member(player.m_20148_());
    }

    public static RankPolicy89.Title title(RankPolicy89.Title fallback, ServerPlayer player) {
        // Members get the Warlord title only while Rules107.titles allows it in their level;
        // otherwise the caller's fallback is returned unchanged.
        return member(player) && Rules107.titles(player.m_9236_())
                ? new RankPolicy89.Title("warlord", 1, "Warlord")
                : fallback;
    }

    public static RankPolicy89.Title warlordTitle(String family, int power) {
        // Only family "warlord" with power 1 yields the title, so ("warlord", 2) returns null.
        return "warlord".equals(family) && power == 1 ? new RankPolicy89.Title(family, 1, "Warlord") : null;
    }

    public static boolean official(Entity entity) {
        if (entity == null || entity instanceof Player)
            return false;
        // Matching is by substring of the lowercased registry id, so any id containing one of
        // these words, in any namespace, counts as an official.
        String id = EntityType.m_20613_(entity.m_6095_()).toString().toLowerCase(Locale.ROOT);

        return Faction89.marine(entity)
                || id.contains("kizaru")
                || id.contains("borsalino")
                || id.contains("aokiji")
                || id.contains("kuzan")
                || id.contains("tenryubito")
                || id.contains("celestial_dragon")
                || id.contains("charlos")
                || id.contains("rosward")
                || id.contains("shalria");
    }

    public static boolean protectedEntities(LivingEntity attacker, Entity target) {
        return target instanceof LivingEntity living && protectedPair(attacker, living);
    }

    public static boolean protectedPair(LivingEntity a, LivingEntity b) {
        // Symmetric: true when either side is a member player and the other is an official,
        // whichever one is the attacker.
        return a instanceof Player && member(a) && official(b)
                || b instanceof Player && member(b) && official(a);
    }

    public static void freeze(ServerPlayer player) {
        WarlordLedger131 ledger = WarlordData131.get(player.m_20194_()).ledger;
        // A negative index means the player holds no seat, so non-members are left untouched.
        int seat = ledger.index(player.m_20148_());
        if (seat < 0)
            return;

        MinepieceModVariables.PlayerVariables variables = Haki82.variables(player);
        if (variables == null)
            return;

        double value = ledger.seats[seat].frozen;
        // Writes and syncs only when either bounty field differs from the seat's frozen value, so
        // repeated per-tick calls send nothing while the values match. For example, a frozen
        // 5000000 against a bounty of 6000000 resets both fields to 5000000 and syncs.
        if (variables.PlayerBounty != value || variables.PlayerBountyOld != value) {
            variables.PlayerBounty = value;
            variables.PlayerBountyOld = value;
            variables.syncPlayerVariables(player);
        }
    }

    public static boolean marineford(ServerPlayer player) {
        WorldAtlas76.Site site = WorldAtlas76.site("marineford");
        // Floor keeps negative coordinates correct: x = -0.5 floors to -1, where a plain int cast
        // would give 0.
        return site != null && player.m_9236_().m_46472_().m_135782_().toString().equals(site.dimension())
                && site.contains((int) Math.floor(player.m_20185_()), (int) Math.floor(player.m_20189_()));
    }

    public static WarlordLedger131.Invitation invitation(ItemStack stack) {
        // Returns null unless the stack is the envelope item carrying both the World131 and
        // Seal131 UUIDs; missing seat or generation tags read as 0.
        if (stack == null || !stack.m_150930_(Content131.ENVELOPE) || stack.m_41783_() == null)
            return null;
        CompoundTag tag = stack.m_41783_();

        return tag.m_128403_("World131") && tag.m_128403_("Seal131")
                ? new WarlordLedger131.Invitation(tag.m_128342_("World131"), tag.m_128451_("Seat131"), tag.m_128454_("Generation131"), tag.m_128342_("Seal131"))
                : null;
    }

    public static ItemStack envelope(WarlordLedger131.Invitation invitation) {
        ItemStack stack = new ItemStack(Content131.ENVELOPE);
        // Writes the same four keys that invitation reads, so a stack made here parses back into
        // an equal invitation.
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_("World131", invitation.world());
        tag.m_128362_("Seal131", invitation.seal());
        tag.m_128405_("Seat131", invitation.seat());
        tag.m_128356_("Generation131", invitation.generation());
        stack.m_41714_(Component.m_237113_("Sealed Warlord Invitation").m_130940_(ChatFormatting.GOLD));

        return stack;
    }

    private static ItemStack held(ServerPlayer player) {
        // Checks hands in enum order, main hand first. It returns the held stack itself, so
        // shrinking it consumes the real item.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_150930_(Content131.ENVELOPE))
                return stack;
        }

        return ItemStack.f_41583_;
    }

    // Seat index of a Warlord NPC, or -1 for non-Warlords, clones and possessed bodies
    private static int role(Entity entity) {
        String id = EntityType.m_20613_(entity.m_6095_()).toString().toLowerCase(Locale.ROOT);
        if (id.contains("nightmare") || id.contains("knightmare") || id.contains("clone")
                || entity.getPersistentData().m_128471_("LegendsPossessionBody"))
            return -1;

        // The array position is the seat index, and the first match wins, so an id containing two
        // names takes the earlier seat.
        String[] roles = {"mihawk", "crocodile", "hancock", "kuma", "doflamingo", "moria", "jinbe"};
        for (int i = 0; i < roles.length; i++)
            if (id.contains(roles[i])) return i;

        // The alternate spelling maps to the same seat as "jinbe".
        return id.contains("jimbei") ? 6 : -1;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        // Runs last and skips cancelled deaths, so invitations drop only on the server and only
        // for deaths that go through.
        if (event.isCanceled() || !(event.getEntity().m_9236_() instanceof ServerLevel level))
            return;
        ServerPlayer killer = Prison76.killer(event.getSource(), level.m_7654_());

        if (killer == null || killer == event.getEntity())
            return;
        WarlordData131 data = WarlordData131.get(level.m_7654_());

        // Player victims are looked up in the ledger by UUID and NPC victims by the seat from
        // role; a role of -1 yields no invitation.
        WarlordLedger131.Invitation invitation = event.getEntity() instanceof ServerPlayer victim
                ? data.ledger.defeatPlayer(victim.m_20148_())
                : (role(event.getEntity()) >= 0 ? data.ledger.defeatNpc(role(event.getEntity())) : null);

        if (invitation == null)
            return;
        // Marks the data dirty so the ledger change made by defeatPlayer or defeatNpc is saved.
        data.m_77762_();
        event.getEntity().m_19983_(envelope(invitation));
        killer.m_5661_(Component.m_237113_(
                "A Warlord invitation dropped. Bring it to Fleet Admiral Sakazuki at Marineford. The current Warlord keeps the seat until it is accepted."),
                false);
    }

    private static Component button(String label, String action) {
        // Clicking runs the command registered in commands, so the action strings must match its
        // literals.
        return Component.m_237113_("[" + label + "] ").m_130938_(style -> style.m_131140_(ChatFormatting.GOLD).m_131142_(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/newerawarlord " + action)));
    }

    public static void offer(ServerPlayer player, Registrar131 registrar) {
        if (!marineford(player))
            return;
        // Stores the desk UUID and an expiry 200 ticks ahead (ten seconds at 20 ticks a second),
        // which action checks later. Each right-click renews both values.
        player.getPersistentData().m_128362_("WarlordDesk131", registrar.m_20148_());
        player.getPersistentData().m_128356_("WarlordOfferUntil131", player.m_9236_().m_46467_() + 200L);

        WarlordData131 data = WarlordData131.get(player.m_20194_());
        MutableComponent message = Component.m_237113_("Fleet Admiral Sakazuki • "
                + data.ledger.occupied() + "/7 player seats held.\n");

        if (member(player)) {
            message.m_7220_(button("Resign as Warlord", "resign"));
        } else if (!held(player).m_41619_()) {
            message.m_7220_(button("Accept invitation", "accept"))
                    .m_7220_(button("Decline invitation", "decline"));
        } else {
            message.m_7220_(Component.m_237113_("Bring a sealed Warlord envelope in either hand to apply."));
        }

        player.m_5661_(message, false);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Registrar131 registrar))
            return;
        // Cancelled with SUCCESS for both hands so no default interaction runs. Only the main-hand
        // event opens the offer, so the message is sent once per click.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getEntity() instanceof ServerPlayer player)
            offer(player, registrar);
    }

    public static int action(ServerPlayer player, String action) {
        CompoundTag tag = player.getPersistentData();
        Entity desk = tag.m_128403_("WarlordDesk131")
                ? player.m_284548_().m_8791_(tag.m_128342_("WarlordDesk131")) : null;

        // Every action needs four things. The desk must still be a registrar and the player must
        // be at Marineford. The player must be within 6 blocks (36 is the squared distance) and
        // inside the 200-tick window set by offer.
        if (!(desk instanceof Registrar131) || !marineford(player)
                || player.m_20280_(desk) > 36.0D
                || player.m_9236_().m_46467_() > tag.m_128454_("WarlordOfferUntil131"))
            player.m_5661_(Component.m_237113_("Right-click Sakazuki at Marineford first."),
                    false);
        else {
            WarlordData131 data = WarlordData131.get(player.m_20194_());

            if (action.equals("resign")) {
                // Returns 0 without a message when the ledger refuses the resignation.
                if (!data.ledger.resign(player.m_20148_()))
                    return 0;
                data.m_77762_();
                Ranks89.refresh(player);
                player.m_5661_(Component.m_237113_("You resigned as a Warlord. Your bounty is no longer frozen."),
                        false);
                return 1;
            } else {
                ItemStack stack = held(player);
                WarlordLedger131.Invitation invitation = invitation(stack);
                // Both decline and accept need an invitation the ledger accepts as valid, so a
                // used or superseded envelope can do neither.
                if (!data.ledger.valid(invitation))
                    player.m_5661_(Component.m_237113_(
                            "Present a valid sealed envelope. Used or superseded invitations cannot claim a seat."),
                            false);
                else if (action.equals("decline")) {
                    // Declining only consumes one envelope and leaves the ledger untouched, so the
                    // incumbent keeps the seat.
                    stack.m_41774_(1);
                    player.m_5661_(Component.m_237113_("Invitation declined. The incumbent keeps the seat."),
                            false);
                    return 1;
                } else {
                    MinepieceModVariables.PlayerVariables variables = Haki82.variables(player);
                    if (variables == null)
                        return 0;
                    // The current bounty is passed in at redemption, and the result's message is
                    // shown whether or not the seat is granted.
                    WarlordLedger131.Result result = data.ledger.redeem(player.m_20148_(), invitation,
                            variables.PlayerBounty);
                    player.m_5661_(Component.m_237113_(result.message()), false);
                    if (!result.accepted())
                        return 0;

                    // Runs only after acceptance: consume the envelope, save, pin the bounty to
                    // the seat's frozen value, then refresh ranks.
                    stack.m_41774_(1);
                    data.m_77762_();
                    freeze(player);
                    Ranks89.refresh(player);

                    if (result.former() != null) {
                        // The displaced holder is told only if online; the ledger change stands
                        // either way.
                        ServerPlayer loser = player.m_20194_().m_6846_().m_11259_(result.former());
                        if (loser != null) {
                            Ranks89.refresh(loser);
                            loser.m_5661_(Component.m_237113_("Your Warlord seat was claimed at Marineford."),
                                    false);
                        }
                    }
                    return 1;
                }
            }
        }
        // Reached when the desk checks fail or the invitation is invalid; 0 reports that the
        // command did not succeed.
        return 0;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // One root with three literal children. Each lambda captures its own loop value, and the
        // command source must be a player.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("newerawarlord");

        for (String action : new String[]{"accept", "decline", "resign"})
            root.then(Commands.m_82127_(action).executes(context -> action(
                    context.getSource().m_81375_(), action)));

        event.getDispatcher().register(root);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void target(LivingChangeTargetEvent event) {
        // Cancels a mob's new target when the mob and that target form a protected pair, in either
        // direction.
        if (event.getEntity() instanceof Mob mob && event.getNewTarget() != null
                && protectedPair(mob, event.getNewTarget()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void neutral(LivingEvent.LivingTickEvent event) {
        // Catches targets set without a change-target event. On each server tick, an official mob
        // that is targeting a member clears a fight key from its data, drops the target and stops
        // navigating.
        if (event.getEntity() instanceof Mob mob && !mob.m_9236_().f_46443_
                && mob.m_5448_() instanceof ServerPlayer player
                && member(player) && official(mob)) {
            mob.getPersistentData().m_128473_("NewEraFightTarget127");
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingAttackEvent event) {
        // Cancels an attack on a member when the resolved source owner is an official. Since
        // official(null) is false, damage with no owner still lands.
        if (event.getEntity() instanceof ServerPlayer player && member(player)
                && official(CombatSource131.owner(event.getSource())))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void player(TickEvent.PlayerTickEvent event) {
        // Pinning at the end of the tick overrides bounty changes made earlier in the same tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player)
            freeze(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Pins the bounty on login so the client receives the frozen values at once.
        if (event.getEntity() instanceof ServerPlayer player)
            freeze(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void server(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null)
            return;

        for (ServerPlayer player : server.m_6846_().m_11314_())
            if (member(player))
                freeze(player);

        // Runs every 200 server ticks, including tick 0.
        if (server.m_129921_() % 200 == 0)
            ensureRegistrar(server);
    }

    public static void ensureRegistrar(MinecraftServer server) {
        WorldAtlas76.Site site = WorldAtlas76.site("marineford");
        if (site == null)
            return;
        ServerLevel level = server.m_129880_(WorldAtlas76.dimension(site.dimension()));
        // The registrar's spot is four blocks along +x from the Marineford arrival point.
        BlockPos pos = site.arrival().m_7918_(4, 0, 0);

        // Nothing is spawned unless the level exists, passes WorldAtlas76.onePiece and has the
        // spot loaded.
        if (level == null || !WorldAtlas76.onePiece(level) || !level.m_46805_(pos))
            return;
        WarlordData131 data = WarlordData131.get(server);

        // A stored UUID that still resolves to a registrar in this level ends the check.
        if (data.registrar != null && level.m_8791_(data.registrar) instanceof Registrar131)
            return;

        // Before spawning, any living registrar within 32 blocks of the spot is adopted, so a lost
        // UUID does not produce a duplicate.
        List<Registrar131> existing = level.m_6443_(Registrar131.class,
                new AABB(pos).m_82400_(32.0D), Entity::m_6084_);

        if (!existing.isEmpty()) {
            data.registrar = existing.get(0).m_20148_();
            data.m_77762_();
            return;
        }

        Registrar131 registrar = Content131.REGISTRAR.m_20615_(level);
        if (registrar == null)
            return;
        BlockPos safe = Prison76.safe(level, pos);

        // Centred on the safe block, facing yaw 180.
        registrar.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, 180.0F, 0.0F);
        EggSpawns87.mark(registrar);

        // The UUID is recorded only if the level accepted the entity; otherwise the next 200-tick
        // check tries again.
        if (level.m_7967_(registrar)) {
            data.registrar = registrar.m_20148_();
            data.m_77762_();
        }
    }
}
