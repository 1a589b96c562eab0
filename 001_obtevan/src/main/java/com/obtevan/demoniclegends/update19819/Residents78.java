/*
 * Keeps per-world spawn state for two one-off characters and keeps two resident populations topped
 * up from the server tick. The END-phase server tick runs only on the level returned by the
 * server, and only when players are present and a game rule allows it. Every 40 ticks it tries the
 * one-off prisoner and harald spawns, and every 200 ticks the giant and noble top-ups. The one-off
 * spawns record flags and UUIDs in this SavedData, stored under fixed tag keys by read and the
 * save override. The top-ups keep no state and instead count living mobs inside a fixed box.
 */
package com.obtevan.demoniclegends.update19819;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.update19814.SpawnPolicy73;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.LandmarkUpgrade77;
import com.obtevan.demoniclegends.update19820.Prisoner79;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Residents78 extends SavedData {

    /**
     * Once either flag is set, the prisoner is never spawned again; freed is set from outside
     * through freed(Mob).
     */
    private boolean spawned;
    private boolean freed;
    /**
     * UUIDs of the spawned mobs, written only after the level accepts them; they are null until
     * then and are then left out of the saved tag.
     */
    private UUID prisoner;
    private boolean haraldSpawned;
    private UUID harald;

    /**
     * The same named record is shared across calls, built by read from the stored tag or by the
     * no-argument constructor when none is stored.
     */
    public static Residents78 get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(Residents78::read, Residents78::new, "newera_residents19819");
    }

    /**
     * Missing boolean keys read as false and missing UUID keys leave the field null, so an old
     * save without the Harald keys will spawn Harald once.
     */
    public static Residents78 read(CompoundTag tag) {
        Residents78 data = new Residents78();
        data.spawned = tag.m_128471_("LokiSpawned");
        data.freed = tag.m_128471_("LokiFreed");
        if (tag.m_128403_("Prisoner")) data.prisoner = tag.m_128342_("Prisoner");
        data.haraldSpawned = tag.m_128471_("HaraldSpawned19820");
        if (tag.m_128403_("Harald19820")) data.harald = tag.m_128342_("Harald19820");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("LokiSpawned", spawned);
        tag.m_128379_("LokiFreed", freed);
        if (prisoner != null) tag.m_128362_("Prisoner", prisoner);
        tag.m_128379_("HaraldSpawned19820", haraldSpawned);
        if (harald != null) tag.m_128362_("Harald19820", harald);
        return tag;
    }

    /**
     * Only takes effect on the server side; the change is marked dirty so it is saved and blocks
     * any later prisoner spawn.
     */
    public static void freed(Mob mob) {
        if (mob.m_9236_() instanceof ServerLevel level) {
            Residents78 data = Residents78.get(level);
            data.freed = true;
            data.m_77762_();
        }
    }

    /**
     * Compares squared distance against radius squared to avoid a square root; players failing
     * either status check do not count.
     */
    private static boolean nearby(ServerLevel level, double x, double y, double z, double radius) {
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_5833_() && player.m_6084_() && player.m_20275_(x, y, z) <= radius * radius) return true;
        }
        return false;
    }

    /**
     * True only if every chunk overlapping the square x±radius, z±radius is already available and
     * passes the landmark check, so spawns wait for built terrain.
     */
    public static boolean ready(ServerLevel level, int x, int z, int radius) {
        // Shifting block coordinates right by 4 gives chunk coordinates; for x=-15723, radius 64
        // this spans chunk x -987 to -979, nine columns.
        for (int chunkZ = (z - radius) >> 4; chunkZ <= (z + radius) >> 4; chunkZ++) {
            for (int chunkX = (x - radius) >> 4; chunkX <= (x + radius) >> 4; chunkX++) {
                LevelChunk chunk = level.m_7726_().m_62227_(chunkX, chunkZ, false);
                if (chunk == null || !LandmarkUpgrade77.ready(level, chunk)) return false;
            }
        }
        return true;
    }

    private void prisoner(ServerLevel level) {
        // Runs at most once per world, and only while a player is within 150 blocks and the area
        // within 64 blocks is ready.
        if (spawned || freed || !nearby(level, -15721.18D, 78D, 6653.77D, 150D)) return;
        if (!ready(level, -15723, 6661, 64)) return;

        LegendEntity loki = (LegendEntity) ((EntityType<?>) DemonicLegends.TYPES.get(Profile.LOKI).get()).m_20615_(level);
        if (loki == null) return;
        Prisoner79.anchor(loki);
        loki.m_21530_();
        loki.getPersistentData().m_128379_("ElbaphPrisoner19819", true);
        ElbafChains.bind(loki);
        loki.m_20331_(true);
        // If the level refuses the entity, no flag is set, so the attempt repeats on the next
        // 40-tick pass.
        if (!level.m_7967_(loki)) return;

        spawned = true;
        prisoner = loki.m_20148_();
        m_77762_();
    }

    private void harald(ServerLevel level) {
        if (haraldSpawned || !nearby(level, -15154D, 187D, 6560D, 150D)) return;
        if (!ready(level, -15154, 6560, 32)) return;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("demoniclegends:harald"));
        if (type == null) return;
        // Types that do not produce a Mob are skipped silently and retried later.
        if (!(type.m_20615_(level) instanceof Mob mob)) return;

        mob.m_19890_(-15153.5D, 187D, 6560.5D, 90F, 0F);
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.EVENT, null, null);
        mob.m_21530_();
        mob.m_21446_(new BlockPos(-15154, 187, 6560), 85);
        mob.getPersistentData().m_128379_("ElbaphCastleHarald19820", true);
        if (!level.m_7967_(mob)) return;

        haraldSpawned = true;
        harald = mob.m_20148_();
        m_77762_();
    }

    /**
     * The search stops after cap matches, so the result never exceeds cap, and callers read a
     * result equal to cap as full.
     */
    private static int population(ServerLevel level, Class<? extends Mob> type, AABB area, int cap) {
        List<Mob> found = new ArrayList<>();
        level.m_260826_(EntityTypeTest.m_156916_(Mob.class), area, mob -> type.isInstance(mob) && mob.m_6084_(), found, cap);
        return found.size();
    }

    // Giant spawn spots as x/z offsets from the area's minimum corner.
    private static final int[][] GIANTS = {
            {599, 373}, {587, 435}, {552, 489}, {499, 530}, {435, 551}, {365, 551}, {301, 530}, {248, 489},
            {300, 216}, {365, 195}, {435, 195}, {499, 216}, {552, 257}, {587, 311}, {209, 480}
    };

    private static void giant(ServerLevel level) {
        if (!nearby(level, -15696D, 187D, 6560D, 420D)) return;
        if (population(level, GiantResident78.class, new AABB(-16096D, 160D, 6160D, -15296D, 300D, 6960D), 12) >= 12) return;

        // The starting spot rotates every 200 ticks; up to three spots are tried.
        int start = Math.floorMod((int) (level.m_46467_() / 200L), GIANTS.length);
        // Because giant runs only when game time is a multiple of 200, each call moves start one
        // spot on; at game time 3000, 3000/200=15 and 15 mod 15=0, so spots 0, 1 and 2 are tried.
        for (int offset = 0; offset < 3; offset++) {
            int[] spot = GIANTS[(start + offset) % GIANTS.length];
            int x = -16096 + spot[0];
            int z = 6160 + spot[1];
            // A spot is used only with a player within 96 blocks and its nearby chunks ready; the
            // first spot that places successfully ends the loop, so at most one giant spawns per
            // call.
            if (!nearby(level, x, 187D, z, 96D) || !ready(level, x, z, 6)) continue;

            GiantResident78 giant = Content78.GIANT.get().m_20615_(level);
            if (giant == null || !place(level, giant, x, 187, z)) continue;
            giant.m_6518_(level, level.m_6436_(giant.m_20183_()), MobSpawnType.EVENT, null, null);
            giant.m_21446_(new BlockPos(x, 187, z), 42);
            level.m_7967_(giant);
            return;
        }
    }

    /**
     * Same scheme as giant with 24 spots and a cap of 14 living nobles in the box.
     */
    private static void nobles(ServerLevel level) {
        if (!nearby(level, -62168D, 201D, 7040D, 360D)) return;
        if (population(level, CelestialResident78.class, new AABB(-62368D, 190D, 6592D, -61968D, 310D, 7248D), 14) >= 14) return;

        int start = Math.floorMod((int) (level.m_46467_() / 200L), 24);
        for (int offset = 0; offset < 3; offset++) {
            int index = (start + offset) % 24;
            // Spots form a grid of four x columns and six z rows: for index 9, column 9%4=1 gives
            // x=-62368+134=-62234, and row 9/4=2 gives z=6921+98-6=7013.
            int x = -62368 + new int[]{54, 134, 264, 344}[index % 4];
            int z = 6921 + (index / 4 * 49) - 6;
            if (!nearby(level, x, 200D, z, 96D) || !ready(level, x, z, 3)) continue;

            CelestialResident78 noble = Content78.NOBLE.get().m_20615_(level);
            if (noble == null || !place(level, noble, x, 201, z)) continue;
            noble.m_6518_(level, level.m_6436_(noble.m_20183_()), MobSpawnType.EVENT, null, null);
            noble.m_21446_(new BlockPos(x, 200, z), 32);
            level.m_7967_(noble);
            return;
        }
    }

    // Searches downward for an air block above a non-air block where the mob fits without collision.
    private static boolean place(ServerLevel level, Mob mob, int x, int y, int z) {
        // Tries six heights from y+2 down to y-3 and keeps the highest one that fits; the
        // half-block offsets centre the mob in its block.
        for (int drop = 2; drop >= -3; drop--) {
            BlockPos pos = new BlockPos(x, y + drop, z);
            if (level.m_8055_(pos.m_7495_()).m_60795_() || !level.m_8055_(pos).m_60795_()) continue;
            mob.m_6034_(x + 0.5D, y + drop, z + 0.5D);
            if (level.m_45756_(mob, mob.m_20191_())) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // END phase only, so each tick is processed once.
        if (event.phase != TickEvent.Phase.END) return;
        ServerLevel level = event.getServer().m_129783_();
        if (!WorldAtlas76.onePiece(level) || level.m_6907_().isEmpty() || !level.m_46469_().m_46207_(SpawnPolicy73.ERA)) return;

        long gameTime = level.m_46467_();
        // Every 200-tick boundary is also a 40-tick boundary, so on those ticks all four spawn
        // routines run.
        if (gameTime % 40L == 0L) {
            Residents78.get(level).prisoner(level);
            Residents78.get(level).harald(level);
        }
        if (gameTime % 200L == 0L) {
            giant(level);
            nobles(level);
        }
    }
}
