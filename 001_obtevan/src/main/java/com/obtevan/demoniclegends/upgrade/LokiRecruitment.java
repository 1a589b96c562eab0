/*
 * Lets a server player recruit a Loki LegendEntity into their scoreboard team by interacting with
 * it while holding a pirate flag. Both the plain and the position-specific entity interaction
 * events route into handle(), which runs the checks and either reports a refusal or completes the
 * recruitment. The specific event records the game tick per player so that the plain interaction
 * in the same tick is swallowed instead of processed twice. A successful recruit joins Loki to the
 * captain's team, stamps owner data, calms and heals it, and asks LokiEconomy to refresh the
 * player.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import java.util.Map;
import java.util.WeakHashMap;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiRecruitment
{
        private LokiRecruitment()
        {}

        /**
         * Maps a player to the game time at which handle() consumed a specific interaction from
         * them. Weak keys let entries vanish with the player entity.
         */
        private static final Map<Entity, Long> SPECIFIC_HANDLED = new WeakHashMap<>();

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void interact(PlayerInteractEvent.EntityInteract event)
        {
                // The entry is removed on every plain interaction, so a recorded tick can suppress
                // at most one later event.
                Long last = event.getEntity() instanceof ServerPlayer sp ? SPECIFIC_HANDLED.remove(sp) : null;
                // A plain interaction in the same game tick as a handled specific one is cancelled
                // as success without running handle() again.
                if (last != null && last == event.getEntity().m_9236_().m_46467_()) {
                        event.setCanceled(true);
                        event.setCancellationResult(InteractionResult.SUCCESS);
                        return;
                }
                if (handle(event.getTarget(), event.getEntity())) {
                        event.setCanceled(true);
                        event.setCancellationResult(InteractionResult.SUCCESS);
                }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void specific(PlayerInteractEvent.EntityInteractSpecific event)
        {
                if (handle(event.getTarget(), event.getEntity())) {
                        if (event.getEntity() instanceof ServerPlayer sp)
                                SPECIFIC_HANDLED.put(sp, sp.m_9236_().m_46467_());
                        event.setCanceled(true);
                        event.setCancellationResult(InteractionResult.SUCCESS);
                }
        }

        /**
         * Returns true whenever the interaction should be consumed, including refusals that only
         * show a message. False means the target is not Loki, the actor is not a server player, or
         * no flag is held.
         */
        public static boolean handle(Entity target, Entity player)
        {
                // A CrewLimits19521 rejection also consumes the interaction, before any Loki
                // checks.
                if (CrewLimits19521.rejectFlagRecruit(target, player))
                        return true;

                // Clicks on a multipart piece are redirected to the owning entity, so every part
                // of Loki can be used for recruiting.
                if (target instanceof PartEntity<?> part)
                        target = part.getParent();

                if (
                        !(target instanceof LegendEntity loki) ||
                                loki.profile() != Profile.LOKI ||
                                !(player instanceof ServerPlayer p)
                )
                        return false;

                ItemStack main =
                        p.m_21205_();
                ItemStack off =
                        p.m_21206_();

                // The pirate flag may be held in either hand.
                if (
                        !main.m_150930_(MinepieceModItems.PIRATE_FLAG.get()) &&
                                !off.m_150930_(MinepieceModItems.PIRATE_FLAG.get())
                )
                        return false;

                // Dead Lokis and avatar Lokis swallow the click silently.
                if (!loki.m_6084_() || loki.avatar())
                        return true;

                // A player caught by IcePrison cannot recruit, and the click is still consumed.
                if (IcePrison.frozen(p))
                        return true;

                Scoreboard board =
                        p.m_9236_().m_6188_();

                // The player's team is looked up by profile name, while Loki's team below is
                // looked up by its UUID string, because scoreboard entries for non-player entities
                // use that string.
                PlayerTeam captain =
                        board.m_83500_(
                                p.m_36316_()
                                        .getName()
                        );

                if (captain == null) {
                        p.m_5661_(
                                Component.m_237113_("Create or join a pirate crew before recruiting Loki."),
                                true
                        );

                        return true;
                }

                PlayerTeam current =
                        board.m_83500_(
                                loki.m_20149_()
                        );

                // The tag read returns an empty string when no owner was stored, so an empty owner
                // means unclaimed.
                String owner =
                        loki.getPersistentData()
                                .m_128461_("OWNER_UUID");

                // Refusal cases: Loki sits in a different team, or Loki has a recorded owner who
                // is someone else and it is not in this captain's team. A Loki with no team that
                // was owned by this same player passes on to recruitment.
                if (
                        (
                                current != null &&
                                        current != captain
                        ) ||
                                (
                                        !owner.isEmpty() &&
                                                !owner.equals(
                                                        p.m_20149_()
                                                )
                                                &&
                                                current != captain
                                )
                ) {
                        p.m_5661_(
                                Component.m_237113_("Loki already belongs to another crew."),
                                true
                        );

                        return true;
                }

                // This runs only after the check above, so here current is either null or this
                // captain.
                if (current == captain) {
                        p.m_5661_(
                                Component.m_237113_("Loki is already in your crew."),
                                true
                        );

                        return true;
                }

                // LokiEconomy.low decides the health threshold from current and maximum health.
                // The text quotes 25%.
                if (
                        !LokiEconomy.low(
                                loki.m_21223_(),
                                loki.m_21233_()
                        )
                ) {
                        p.m_5661_(
                                Component.m_237113_(
                                        "Weaken Loki to 25% health or lower before recruiting him."
                                ),
                                true
                        );

                        return true;
                }

                // prepare runs before the team change, so it sees Loki still outside the crew.
                LokiEconomy.prepare(loki);

                board.m_6546_(
                        loki.m_20149_(),
                        captain
                );

                CompoundTag data =
                        loki.getPersistentData();

                // OWNER_UUID and CONVENE_UUID both record the recruiter's UUID string. The owner
                // value is the one the ownership check above reads on later attempts.
                data.m_128359_(
                        "OWNER_UUID",
                        p.m_20149_()
                );

                data.m_128359_(
                        "CONVENE_UUID",
                        p.m_20149_()
                );

                // Both friend counters are reset to 0, stored as doubles.
                data.m_128347_(
                        "friend_num",
                        0
                );

                data.m_128347_(
                        "friend_num_worker",
                        0
                );

                // The recruit is marked persistent, its target and last attacker are cleared, and
                // its navigation is stopped, so it does not keep fighting the player who weakened
                // it.
                loki.m_21530_();
                loki.m_6710_(null);
                loki.m_6703_(null);
                loki.m_21573_().m_26573_();

                // Health goes back to full, undoing the weakening required above.
                loki.m_21153_(
                        loki.m_21233_()
                );

                // The economy refresh runs after the team change, so it counts Loki in the
                // player's crew.
                LokiEconomy.refresh(p);

                // false sends this message to chat rather than to the action bar used by the
                // refusals.
                p.m_5661_(
                        Component.m_237113_(
                                "Loki joined your pirate crew! Crew bounty increased by 2,600,000,000 Berry."
                        ),
                        false
                );

                return true;
        }
}
