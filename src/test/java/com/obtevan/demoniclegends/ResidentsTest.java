package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.update19819.CelestialResident78;
import com.obtevan.demoniclegends.update19819.ChainedRuntime78;
import com.obtevan.demoniclegends.update19819.Content78;
import com.obtevan.demoniclegends.update19819.GiantResident78;
import com.obtevan.demoniclegends.update19820.Rules79;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** World residents: Loki chained in Elbaph, Harald in its castle, Elbaph's viking giants and the celestial dragons of Mary Geoise, and where they may spawn. */
class ResidentsTest {
    @BeforeEach
    void scene() { Game.start(); Game.clear(); }

    @Test
    void anElbaphVikingIsAPirateGiantSizedAndArmedByItsVariant() {
        ServerPlayer player = Game.player();
        Game.hold("demoniclegends:elbaph_viking_spawn_egg");
        BlockPos ground = player.m_20183_().m_7918_(6, -1, 0);
        Game.player().f_8941_.m_7179_(player, Game.level(), player.m_21205_(), InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        GiantResident78 giant = Game.newest(GiantResident78.class);
        assertNotNull(giant, "the egg spawned no giant");
        assertTrue(giant.getPersistentData().m_128471_("Pirate"));
        // Its variant (from its UUID, kept in its save) sets its size and weapon: each kind, as a saved giant loads.
        CompoundTag saved = giant.m_20240_(new CompoundTag());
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
        Mob noble = Content78.NOBLE.get().m_20615_(Game.level());
        assertEquals(Event.Result.DENY, check(noble, 0.5, 0.5, MobSpawnType.NATURAL), "East Blue");
        assertEquals(Event.Result.DEFAULT, check(noble, 0.5, 0.5, MobSpawnType.COMMAND), "a command is never limited");
        assertEquals(Event.Result.DEFAULT, check(noble, -63000.5, 0.5, MobSpawnType.NATURAL), "on the Red Line");
        for (int i = 0; i < 4; i++) Game.line("/summon demoniclegends:celestial_dragon " + (-62996 + 2 * i) + " 65 0");
        assertEquals(Event.Result.DENY, check(noble, -63000.5, 0.5, MobSpawnType.NATURAL), "four named mobs nearby");
    }

    private static Event.Result check(Mob mob, double x, double z, MobSpawnType type) {
        mob.m_6034_(x, 65, z);
        MobSpawnEvent.PositionCheck event = new MobSpawnEvent.PositionCheck(mob, Game.level(), type, null);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult();
    }

    private static final AABB ELBAPH = new AABB(-16096, 160, 6160, -15296, 300, 6960), GEOISE = new AABB(-62368, 190, 6592, -61968, 310, 7248);

    /**
     * In the One Piece world, once players have come and the landmark chunks are built: Loki is placed once, chained, at
     * his prison; Harald at his castle; then a giant (Elbaph) and a celestial dragon (Mary Geoise) at a spot near a player
     * every 200 ticks, one a pass, while their area holds fewer than 12 giants and 14 dragons.
     */
    @Test
    void residentsSettleElbaphAndMaryGeoiseOnceTheirLandmarksAreBuilt() throws Exception {
        Game.line("world demoniclegends_voyages:onepiece");
        try {
            // The chunks the players bring in, as the world makes them (the landmark blueprints place nothing: blank placeholders).
            area(-15723, 6661, 64); area(-15597, 6690, 6); area(-15154, 6560, 32); area(-62170, 6915, 70);
            stand(Game.player(), -15640, 150, 6680); // near Loki's prison and a giant spot (-15597, 6690)
            stand(EconomyTest.login("Guest"), -15150, 187, 6560); // in Harald's castle
            EconomyTest.login("Pilgrim").m_6021_(-62169.5, 200, 6915.5); // on the Red Line, near two dragon spots
            Game.level().m_46597_(new BlockPos(-15597, 186, 6690), Blocks.f_50069_.m_49966_()); // the giant spot's ground

            Game.tick(40);
            Entity loki = one(ChainedRuntime78::worldLoki);
            assertEquals(new Vec3(Rules79.LOKI_X, Rules79.LOKI_Y, Rules79.LOKI_Z), loki.m_20182_());
            assertTrue(ChainedRuntime78.protectedLoki(loki), "Loki is no prisoner");
            assertEquals(new Vec3(-15153.5, 187, 6560.5), one(e -> e.getPersistentData().m_128471_("ElbaphCastleHarald19820")).m_20182_());

            Game.tick(159); // to the first 200-tick pass, the areas one short of their caps
            fill(GiantResident78.class, ELBAPH, 11, "elbaph_viking -15640.5 187 6680.5");
            fill(CelestialResident78.class, GEOISE, 13, "celestial_dragon -62169.5 200 6915.5");
            Game.tick(1);
            assertEquals(12, living(GiantResident78.class, ELBAPH).size());
            assertEquals(14, living(CelestialResident78.class, GEOISE).size());
            assertEquals(new Vec3(-15596.5, 187, 6690.5), Game.newest(GiantResident78.class).m_20182_());
            assertEquals(new Vec3(-62233.5, 200, 6915.5), Game.newest(CelestialResident78.class).m_20182_());

            for (Entity e : Game.level().m_8583_()) if (e instanceof GiantResident78 || e instanceof CelestialResident78) e.m_146870_();
            Game.tick(199); // to the next pass, the areas full
            fill(GiantResident78.class, ELBAPH, 12, "elbaph_viking -15640.5 187 6680.5");
            fill(CelestialResident78.class, GEOISE, 14, "celestial_dragon -62169.5 200 6915.5");
            Entity giant = Game.newest(GiantResident78.class), noble = Game.newest(CelestialResident78.class);
            Game.tick(1);
            assertEquals(giant, Game.newest(GiantResident78.class), "a giant beyond the cap");
            assertEquals(noble, Game.newest(CelestialResident78.class), "a celestial dragon beyond the cap");
            one(ChainedRuntime78::worldLoki); // each placed once
            one(e -> e.getPersistentData().m_128471_("ElbaphCastleHarald19820"));
        } finally {
            Game.line("world minecraft:flat");
        }
    }

    private static void area(int x, int z, int radius) throws Exception {
        for (int cx = (x - radius) >> 4; cx <= (x + radius) >> 4; cx++)
            for (int cz = (z - radius) >> 4; cz <= (z + radius) >> 4; cz++) WorldTest.generated(cx << 4, cz << 4);
    }

    /** A player standing at a spot of the (blank) Elbaph blueprint: the ground it would have there. */
    private static void stand(ServerPlayer player, int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) Game.level().m_46597_(new BlockPos(x + dx, y - 1, z + dz), Blocks.f_50069_.m_49966_());
        player.m_6021_(x + 0.5, y, z + 0.5);
    }

    private static Entity one(Predicate<Entity> which) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : Game.level().m_8583_()) if (which.test(e)) found.add(e);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static <T extends Mob> List<T> living(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity e : Game.level().m_8583_()) if (type.isInstance(e) && e.m_6084_() && area.m_82390_(e.m_20182_())) found.add(type.cast(e));
        return found;
    }

    /** Summons (typed) until the area holds that many, or that many summons were typed. */
    private static void fill(Class<? extends Mob> type, AABB area, int count, String what) {
        for (int i = 0; i < count && living(type, area).size() < count; i++) Game.line("/summon demoniclegends:" + what);
    }
}
