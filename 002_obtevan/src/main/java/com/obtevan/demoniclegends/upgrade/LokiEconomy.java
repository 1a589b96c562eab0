/*
 * Gives the non-avatar Loki legend a fixed crew bounty through the EXP attribute. The attribute is
 * registered on the MOD bus with CREW_BOUNTY as its default, and each server tick resets its base
 * value if it drifts. Each tick also sets the jjkChara flag. refresh() totals the bounties of
 * every living entity on the player's scoreboard team and stores the result as display text. low()
 * is the recruit-health test.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import java.util.Locale;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiEconomy {
    public static final double CREW_BOUNTY = 2_600_000D;
    public static final float RECRUIT_HEALTH = 0.25F;
    /**
     * True when health is above 0 and at most a quarter of max. With max 40, health 10 passes and
     * 10.5 fails; a max of 0 always fails.
     */
    public static boolean low(float health, float max) { return max > 0 && health > 0 && health <= max * RECRUIT_HEALTH; }

    public static void prepare(LegendEntity l) {
        if (l.profile() != Profile.LOKI || l.avatar() || l.m_9236_().f_46443_) return;
        AttributeInstance bounty = l.m_21051_(MinepieceModAttributes.EXP.get());
        // Compares and sets the base value, so modifiers on the attribute are left untouched.
        if (bounty != null && bounty.m_22115_() != CREW_BOUNTY) bounty.m_22100_(CREW_BOUNTY);
        l.getPersistentData().m_128379_("jjkChara", true);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof LegendEntity l) prepare(l);
    }

    // Sums the bounties of all living team members and stores the formatted total on the player.
    public static void refresh(ServerPlayer player) {
        // The team is found by the player's profile name; with no team, nothing is written and any
        // earlier text stays.
        PlayerTeam team = player.m_9236_().m_6188_().m_83500_(player.m_36316_().getName());
        if (team == null) return;
        double sum = 0;
        for (Entity e : ((ServerLevel) player.m_9236_()).m_8583_()) {
            if (!e.m_6084_()) continue;
            // Players match the team by profile name and every other entity by its UUID string.
            String name = e instanceof Player p ? p.m_36316_().getName() : e.m_20149_();
            if (e.m_9236_().m_6188_().m_83500_(name) != team) continue;
            if (e instanceof ServerPlayer sp) {
                sum += sp.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> v.PlayerBounty).orElse(0D);
            } else if (e instanceof LivingEntity living && living.m_21051_(MinepieceModAttributes.EXP.get()) != null) {
                // Non-player members are capped at 5,564,800 each, while players add their
                // capability bounty uncapped, or 0 when the capability is absent.
                sum += Math.min(living.m_21133_(MinepieceModAttributes.EXP.get()), 5_564_800D);
            }
        }
        // The sum is scaled by 1000, rounded and grouped with commas in Locale.ROOT, so 2,600,000
        // becomes "Total bounty: 2,600,000,000 Berry".
        player.getPersistentData().m_128359_("team_total_bounty", "Total bounty: " + String.format(Locale.ROOT, "%,d", Math.round(sum * 1000)) + " Berry");
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Attributes {
        @SubscribeEvent public static void add(EntityAttributeModificationEvent e) {
            // Adds the attribute, with CREW_BOUNTY as its default, to the entity type registered
            // for Profile.LOKI.
            e.add((EntityType) DemonicLegends.TYPES.get(Profile.LOKI).get(), MinepieceModAttributes.EXP.get(), CREW_BOUNTY);
        }
    }
}
