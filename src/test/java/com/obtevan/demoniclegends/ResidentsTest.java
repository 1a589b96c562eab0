/*
 * Drives a running game through the Game helper to check world residents: a viking giant made from
 * its spawn egg and how its saved variant sets its size and weapon, the Forge position check that
 * limits where celestial dragons spawn naturally, and the residents placed when a player voyages
 * to Elbaph and Mary Geoise. Every test starts from scene, which starts the game and clears it.
 * check and count are helpers that read the level directly. The voyage test switches to the One
 * Piece world type and always switches back to the flat world in finally, so later tests do not
 * run there.
 */
package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.update19819.CelestialResident78;
import com.obtevan.demoniclegends.update19819.ChainedRuntime78;
import com.obtevan.demoniclegends.update19819.Content78;
import com.obtevan.demoniclegends.update19819.GiantResident78;
import com.obtevan.demoniclegends.update19820.Rules79;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** World residents: Loki chained in Elbaph, Elbaph's viking giants and the celestial dragons of Mary Geoise, and where they may spawn. */
class ResidentsTest {
    /**
     * Runs before each test, so every scene begins with the game started and cleared of what
     * earlier tests left.
     */
    @BeforeEach
    void scene() { Game.start(); Game.clear(); }

    @Test
    void anElbaphVikingIsAPirateGiantSizedAndArmedByItsVariant() {
        Game.hold("demoniclegends:elbaph_viking_spawn_egg");
        // The block three along x and one below the player's feet, which is the ground the egg is
        // used on.
        BlockPos ground = Game.player().m_20183_().m_7918_(3, -1, 0);
        Game.line("useon " + ground.m_123341_() + " " + ground.m_123342_() + " " + ground.m_123343_());
        // Takes the latest giant in the level; a null result means the egg made none.
        GiantResident78 giant = Game.newest(GiantResident78.class);
        assertNotNull(giant, "the egg spawned no giant");
        assertTrue(giant.getPersistentData().m_128471_("Pirate"));
        // Its variant (from its UUID, kept in its save) sets its size and weapon: each kind, as a saved giant loads.
        CompoundTag saved = giant.m_20240_(new CompoundTag());
        // Each kind k from 0 to 2 writes Viking19819 = k + 3 into the saved tag and loads it back.
        // The expected size is 4.5 + 0.5k, which gives 4.5, 5.0 and 5.5, and the held weapon is
        // iron_axe, iron_sword and viking_spear in that order.
        for (int kind = 0; kind < 3; kind++) {
            saved.m_128405_("Viking19819", kind + 3);
            giant.m_20258_(saved);
            assertEquals(4.5 + kind * 0.5, giant.m_21051_(MinepieceModAttributes.SIZE.get()).m_22135_());
            assertEquals(new String[] { "iron_axe", "iron_sword", "viking_spear" }[kind], giant.m_21205_().m_41720_().toString());
        }
    }

    /** Natural spawns of a celestial dragon, checked as the host's spawner asks (Forge's PositionCheck): Red Line only, not in a crowd. */
    @Test
    void celestialDragonsSpawnNaturallyOnlyOnTheRedLineAndNotInACrowd() {
        // A single dragon that is never added to the level serves as the spawn candidate for every
        // check; check moves it before each one.
        Mob noble = Content78.NOBLE.get().m_20615_(Game.level());
        assertEquals(Event.Result.DENY, check(noble, 0.5, 0.5, MobSpawnType.NATURAL), "East Blue");
        // DEFAULT means the handlers leave the decision to the spawner, so a COMMAND spawn at the
        // same East Blue spot is not denied.
        assertEquals(Event.Result.DEFAULT, check(noble, 0.5, 0.5, MobSpawnType.COMMAND), "a command is never limited");
        assertEquals(Event.Result.DEFAULT, check(noble, -63000.5, 0.5, MobSpawnType.NATURAL), "on the Red Line");
        // Summons four dragons 2 blocks apart at x -62996, -62994, -62992 and -62990, all close to
        // the candidate at -63000.5, so the Red Line spot that passed a moment ago is now denied.
        for (int i = 0; i < 4; i++) Game.line("/summon demoniclegends:celestial_dragon " + (-62996 + 2 * i) + " 65 0");
        assertEquals(Event.Result.DENY, check(noble, -63000.5, 0.5, MobSpawnType.NATURAL), "four named mobs nearby");
    }

    /**
     * Places the mob at y 65 and posts a PositionCheck with no spawner to the Forge bus. It
     * returns whatever result the handlers set. The event is posted by itself, without a real
     * spawn, so nothing is added to the level.
     */
    private static Event.Result check(Mob mob, double x, double z, MobSpawnType type) {
        mob.m_6034_(x, 65, z);
        MobSpawnEvent.PositionCheck event = new MobSpawnEvent.PositionCheck(mob, Game.level(), type, null);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult();
    }

    /** In the One Piece world, a player's arrival brings the residents: Loki once, chained at his prison, and vikings at Elbaph up to 12; celestial dragons at Mary Geoise. */
    @Test
    void residentsSettleElbaphAndMaryGeoiseOnArrival() {
        Game.line("world demoniclegends_voyages:onepiece");
        try {
            assertTrue(Game.line("/newera island elbaph").contains("Arrived at Elbaf."));
            // 400 ticks give the arrival time to place its residents before they are counted.
            Game.tick(400);
            assertTrue(count(GiantResident78.class::isInstance) > 0, "no viking");
            assertEquals(1, count(ChainedRuntime78::worldLoki));
            Entity loki = null;
            for (Entity e : Game.level().m_8583_()) if (ChainedRuntime78.worldLoki(e)) loki = e;
            // Loki has to stand exactly at the Rules79 coordinates, not merely near them.
            assertEquals(new Vec3(Rules79.LOKI_X, Rules79.LOKI_Y, Rules79.LOKI_Z), loki.m_20182_());
            assertTrue(ChainedRuntime78.protectedLoki(loki), "Loki is no prisoner");
            // Summons vikings until 12 are counted; if more than 12 are already there, the loop
            // does not run. The later assertion of exactly 12 after 400 more ticks shows that the
            // arrival adds none past the cap.
            for (int i = count(GiantResident78.class::isInstance); i < 12; i++) Game.line("/summon demoniclegends:elbaph_viking");
            Game.tick(400);
            assertEquals(12, count(GiantResident78.class::isInstance), "vikings beyond Elbaph's cap of 12");
            assertTrue(Game.line("/newera island mariejois").contains("Arrived at Mary Geoise."));
            Game.tick(400);
            assertTrue(count(CelestialResident78.class::isInstance) > 0, "no celestial dragon");
            // After the second voyage Loki is still counted once, so arriving at another island
            // does not place him again.
            assertEquals(1, count(ChainedRuntime78::worldLoki), "Loki is placed once");
        } finally {
            Game.line("world minecraft:flat");
        }
    }

    /**
     * Counts the loaded entities that match and are also alive, so entities that have died but are
     * still listed are not counted.
     */
    private static int count(java.util.function.Predicate<Entity> which) {
        int n = 0;
        for (Entity e : Game.level().m_8583_()) if (which.test(e) && e.m_6084_()) n++;
        return n;
    }
}
