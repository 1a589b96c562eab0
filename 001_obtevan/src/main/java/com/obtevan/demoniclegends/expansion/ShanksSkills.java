/*
 * Runs the technique wheel and casting for one character style, using two fixed slots: 12 for
 * Susanoo and 11 for Wi-Fi. select looks at the current slot and the scroll direction, then either
 * commits one of the two techniques or rewrites the selected slot and syncs it. When Susanoo is
 * unavailable, slot 12 is stepped over. Slot 11 is only committed once the bounty check for
 * 3,000,000,000 passes. cast checks the Susanoo slot first. It then swallows the cast while
 * Susanoo or ExpansionCombat is running, and otherwise starts Wi-Fi against a target within 40
 * blocks.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.update19522.ShanksSusano19522;
import com.obtevan.demoniclegends.upgrade.SkillBounty;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Shanks has two fixed wheel slots: Susanoo/Conqueror and Wi-Fi. Wi-Fi can only
 * be chosen after a 3 billion bounty. */
public final class ShanksSkills {
    public static final int SUSANO_SLOT = 12;

    private static boolean style(MinepieceModVariables.PlayerVariables v) {
        // Null variables fail. The style needs PlayerSkill1 to be 2.0, and either devil abilities
        // switched off or an empty PlayerDevilFruit.
        return v != null && v.PlayerSkill1 == 2.0
                && (!v.UseDevilAbilities || v.PlayerDevilFruit.m_41619_());
    }

    private static boolean choose(Entity entity, int slot) {
        boolean susano = slot == SUSANO_SLOT;
        // The Susanoo slot costs 600 and any other slot 700. The cost is also written back into
        // both select-cost fields after the procedure runs.
        int cost = susano ? 600 : 700;
        TechniqueDecideProcedure.execute(entity, false, false, cost, slot,
                susano ? "Red Susanoo — Conqueror Body" : "Wi-Fi Haki");
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> {
            v.PlayerSelectCost = cost;
            v.PlayerSelectCostOrgin = cost;
            v.syncPlayerVariables(entity);
        });
        return true;
    }

    public static boolean select(Entity entity) {
        if (!(entity instanceof ServerPlayer)) return false;
        MinepieceModVariables.PlayerVariables v = entity
                .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (!style(v)) return false;
        int selected = (int) v.PlayerSelectNumber;
        // A direction of 0 means confirm the current slot. When noChangeTechnique is false,
        // m_6144_ picks -1 and otherwise the step is +1.
        int direction = v.noChangeTechnique ? 0 : entity.m_6144_() ? -1 : 1;
        int requested = selected + direction;
        boolean wifi = SkillBounty.meets(v.PlayerBounty, 3000000000L);
        // Without Susanoo, slot 12 is skipped. For example, 10 → 11 with enough bounty commits
        // Wi-Fi. Stepping forward onto 12 resets the number to 0, and stepping back from 1 either
        // commits Wi-Fi or just parks on 11.
        if (!ShanksSusano19522.available(entity)) {
            boolean crossingWifi = wifi && (requested == ExpansionPolicy.WIFI_SLOT
                    || selected == ExpansionPolicy.WIFI_SLOT && direction == 0);
            if (crossingWifi) return choose(entity, ExpansionPolicy.WIFI_SLOT);
            boolean locked = selected == SUSANO_SLOT || selected == 1 && direction < 0
                    || requested == SUSANO_SLOT
                    || requested == ExpansionPolicy.WIFI_SLOT && !wifi;
            if (locked) {
                if (direction < 0) { if (wifi) return choose(entity, ExpansionPolicy.WIFI_SLOT);
                    v.PlayerSelectNumber = ExpansionPolicy.WIFI_SLOT; }
                else v.PlayerSelectNumber = direction == 0 ? 1 : 0;
                v.syncPlayerVariables(entity);
            }
            // In this branch, only the Wi-Fi commit returns true.
            return false;
        }
        if (direction == 0) {
            if (selected == SUSANO_SLOT) return choose(entity, SUSANO_SLOT);
            if (selected == ExpansionPolicy.WIFI_SLOT && wifi) return choose(entity, ExpansionPolicy.WIFI_SLOT);
            return false;
        }
        // With Susanoo available, both 11 → 12 and stepping back from 1 commit Susanoo.
        if (requested == SUSANO_SLOT || selected == 1 && direction < 0) return choose(entity, SUSANO_SLOT);
        if (selected == SUSANO_SLOT) {
            // Stepping forward from 12 wraps the wheel to 0 without committing anything.
            if (direction > 0) { v.PlayerSelectNumber = 0; v.syncPlayerVariables(entity); return false; }
            if (wifi) return choose(entity, ExpansionPolicy.WIFI_SLOT);
            v.PlayerSelectNumber = ExpansionPolicy.WIFI_SLOT;
            v.syncPlayerVariables(entity);
            return false;
        }
        if (requested == ExpansionPolicy.WIFI_SLOT)
            return choose(entity, wifi ? ExpansionPolicy.WIFI_SLOT : SUSANO_SLOT);
        return false;
    }

    /**
     * Returns true when the cast was consumed here. For a non-player, the result is only whether
     * ExpansionCombat is running.
     */
    public static boolean cast(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            MinepieceModVariables.PlayerVariables v = entity
                    .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
            if (style(v) && (int) v.PlayerSelectNumber == SUSANO_SLOT) {
                ShanksSusano19522.cast(player);
                return true;
            }
            // This check comes after the Susanoo-slot test, so a running Susanoo or combat action
            // swallows any other cast.
            if (ShanksSusano19522.active(entity) || ExpansionCombat.running(entity)) return true;
            if (!style(v) || (int) v.PlayerSelectNumber != ExpansionPolicy.WIFI_SLOT) return false;
            if (!SkillBounty.meets(v.PlayerBounty, 3000000000L)) {
                // With too little bounty the player gets a message and the cast still counts as
                // handled.
                player.m_5661_(Component.m_237113_("Wi-Fi Haki unlocks at 3 billion bounty."), true);
                return true;
            }
            ExpansionCombat.wifi(player, ExpansionCombat.target(player, 40.0));
            return true;
        }
        return ExpansionCombat.running(entity);
    }

    private ShanksSkills() {}
}
