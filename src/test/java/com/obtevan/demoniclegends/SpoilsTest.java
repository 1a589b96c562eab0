package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What a kill gives (the spoils menu, the bounty), and the spawn menu's rules. */
class SpoilsTest {
    @AfterEach
    void clean() {
        ServerPlayer zoro = Game.server().m_6846_().m_11255_("Zoro");
        if (zoro != null) Game.server().m_6846_().m_11286_(zoro);
        Game.player().m_6915_();
        Minecraft.m_91087_().m_91152_(null);
        Game.clear();
    }

    /** With a sword in hand, the target brought before the player and hit until it dies; returns what that printed. */
    private static String slay(String selector) {
        Game.hold("minecraft:iron_sword");
        ServerPlayer p = Game.player();
        String out = "";
        for (int i = 0; i < 8 && !out.contains("no entity") && !out.contains("respawned"); i++)
            out += Game.line("/tp " + selector + " " + p.m_20185_() + " " + p.m_20186_() + " " + (p.m_20189_() + 2))
                + Game.line("attack " + selector) + Game.line("tick 20");
        return out;
    }

    private static boolean has(ServerPlayer p, String id) {
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(p.m_150109_().m_8020_(i).m_41720_())))) return true;
        return false;
    }

    @Test
    void theKillerTakesOneItemFromTheSpoilsMenuAndTheVictimGetsTheRest() {
        Game.line("login Zoro");
        Game.line("/give Zoro minecraft:diamond");
        String out = slay("@a[name=Zoro]");
        assertTrue(out.contains("Choose one item from Zoro."), out);
        assertTrue(out.contains("1: item.minecraft.diamond"), "the spoils menu lists his items");
        Game.line("menuclick 1");
        assertTrue(has(Game.player(), "minecraft:diamond"));
        ServerPlayer zoro = Game.server().m_6846_().m_11255_("Zoro");
        Game.tick(1);
        assertTrue(has(zoro, "demoniclegends:voyage_atlas"), "the rest returns to him");
        assertFalse(has(zoro, "minecraft:diamond"));
    }

    /** A kill credits the bounty that MinePiece computes, scaled by the world's multiplier (BountyReward89Mixin). */
    @Test
    void aKillRaisesTheBountyByTheWorldsMultiplier() {
        double[] gains = new double[2];
        try {
            for (int i = 0; i < 2; i++) {
                Game.line("/newera settings multiplier " + (i + 1));
                double before = bounty();
                Game.spawn("minecraft:pig", 0, 0, 2);
                slay("@e[type=minecraft:pig]");
                gains[i] = bounty() - before;
            }
        } finally {
            Game.line("/newera settings multiplier 1");
        }
        assertTrue(gains[0] > 0, "a pig's kill raises the bounty");
        assertEquals(2 * gains[0], gains[1], "doubled at multiplier 2");
    }

    private static double bounty() {
        return Game.player().getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new).PlayerBounty;
    }

    @Test
    void aSpawnRuleIsChangedInTheSpawnMenu() {
        try {
            assertTrue(Game.line("/neweraspawns search imuko").contains("0: Imuko"));
            assertTrue(Game.line("menuclick 0").contains("12: Disable spawning"));
            assertTrue(Game.line("menuclick 12").contains("Spawn setting updated for demoniclegends:imuko"));
            Game.line("menuclick 53");
            assertTrue(Game.line("/neweraspawns status demoniclegends:imuko").contains("demoniclegends:imuko: disabled"));
        } finally {
            Game.line("/neweraspawns enable demoniclegends:imuko");
        }
    }
}
