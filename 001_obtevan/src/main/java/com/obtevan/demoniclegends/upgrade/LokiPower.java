/*
 * Adjusts the damage of each living hurt event according to Loki ties and the attacking player's
 * bounty. The handler first turns the source's causing entity, then its direct entity, into a
 * server player through owner(). It also tests both entities for Loki ties through loki(). Both
 * helpers follow projectiles back to their owner and Loki avatars back to the player who owns
 * them. Loki-tied hits from non-player attackers on friendly targets are cancelled. Other Loki
 * hits are cut to 60%, a resolved player's bounty scales the amount further, and FormPolicy124
 * receives the final value.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.update19864.FormPolicy124;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiPower
{
        // Bounty-based damage multiplier, capped at +125%.
        public static double scale(double berry)
        {
                // Non-finite or negative bounties become 0, which makes the result exactly 1.0.
                // The bounty is multiplied by 1000 before it is compared with 3,000,000,000.
                double safe = Double.isFinite(berry) ? Math.max(0D, berry) * 1000D : 0D;
                // Worked example: a bounty of 1,500,000 becomes 1.5e9, and 1.5e9 / 3e9 = 0.5, so
                // the multiplier is 1.5. Any bounty of 3,750,000 or more reaches the 1.25 cap and
                // yields 2.25.
                return 1D + Math.min(1.25D, Math.max(0D, safe) / 3_000_000_000D);
        }

        /**
         * Returns the server player whose bounty should scale a hit, or null. Players qualify
         * through their form or a possessed Loki, Loki entities qualify through their avatar
         * owner, and projectiles are resolved through their owner.
         */
        private static ServerPlayer owner(Entity entity)
        {
                if (entity instanceof ServerPlayer p) {
                        FruitForms.State st = FruitForms.state(p);

                        // Form kinds 8 and 2 both count here, but loki() accepts only kind 8. A
                        // kind-2 player therefore gets bounty scaling without the Loki 60%
                        // reduction.
                        if (st != null && (
                                st.kind() == 8 || st.kind() == 2
                        ))
                                return p;

                        // A player who fails the form test still counts when the entity they
                        // control through Possession is a Loki LegendEntity. Otherwise the checks
                        // below do not match a player, and null results.
                        Entity controlled = Possession.actor(p);

                        if (controlled instanceof LegendEntity l &&
                                l.profile() == Profile.LOKI)
                                return p;
                }

                if (entity instanceof LegendEntity l &&
                        l.profile() == Profile.LOKI &&
                        l.avatarOwner() instanceof ServerPlayer p)
                        return p;

                // Recursion lets an arrow or other projectile fired by a qualifying player or Loki
                // avatar resolve to that player.
                if (entity instanceof Projectile proj)
                        return owner(proj.m_19749_());

                return null;
        }

        /**
         * Wider than owner(): a non-Loki LegendEntity counts when its avatar owner is Loki-tied,
         * and players also count while LokiStyle is active.
         */
        private static boolean loki(Entity entity)
        {
                if (entity instanceof LegendEntity l) {
                        if (l.profile() == Profile.LOKI)
                                return true;

                        // Recurses through the avatar owner chain, so a legend owned by a
                        // Loki-form player inherits the Loki tie.
                        return l.avatarOwner() != null && loki(l.avatarOwner());
                }

                if (entity instanceof ServerPlayer p) {
                        FruitForms.State st = FruitForms.state(p);

                        return (
                                st != null && st.kind() == 8
                        ) ||
                                Possession.actor(p) instanceof LegendEntity l
                                && l.profile() == Profile.LOKI ||
                                LokiStyle.active(p);
                }

                return entity instanceof Projectile proj &&
                        loki(proj.m_19749_());
        }

        /**
         * LOWEST priority makes this run after handlers with higher priority, so it scales
         * whatever amount they left.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void damage(LivingHurtEvent event)
        {
                // The causing entity is tried first, and the direct entity is only a fallback when
                // it yields no player.
                ServerPlayer player = owner(event.getSource().m_7639_());

                if (player == null)
                        player = owner(event.getSource().m_7640_());

                Entity attacker = event.getSource().m_7639_();
                Entity direct = event.getSource().m_7640_();

                boolean lokiSource = loki(attacker) || loki(direct);

                // Loki-tied damage from a non-player attacker, such as a recruited Loki or its
                // projectile, is dropped entirely when the victim is a LokiRelations friend.
                // Players can still hurt friends.
                if (
                        lokiSource &&
                                !(attacker instanceof Player) &&
                                LokiRelations.friend(event.getEntity())
                ) {
                        event.setCanceled(true);
                        return;
                }

                // Hits with neither a bounty player nor a Loki tie keep their original amount and
                // skip FormPolicy124.
                if (player == null && !lokiSource)
                        return;

                double multiplier =
                        lokiSource ? 0.6D : 1D;

                if (player != null) {
                        // Example: a Loki-tied hit from a player with a 1,500,000 bounty gives 0.6
                        // × 1.5 = 0.9 of the original damage. A missing capability counts as
                        // bounty 0, which gives a factor of 1.
                        multiplier *=
                                scale(
                                        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                                                .map(c -> c.PlayerBounty)
                                                .orElse(0D)
                                );
                }

                // The scaled amount is narrowed to float before FormPolicy124 applies its own
                // adjustment using the attacker and the direct entity.
                event.setAmount(
                        FormPolicy124.damage(
                                (float) (event.getAmount() * multiplier),
                                attacker,
                                direct
                        )
                );
        }
}
