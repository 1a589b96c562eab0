/*
 * Gives natural spawns of entity types with a named profile a second chance after the default
 * placement check fails. Profiles are read once from a bundled JSON resource that maps each entity
 * id to a region and a strict flag, and they load on the first profile lookup. The placement
 * handler runs at lowest priority. It first denies supported types that
 * RegionalSpawns19546.allowed rejects at the position. Then, only for profiled types whose default
 * check failed and whose result no other handler changed, it checks the world and the region,
 * rolls the retry chance from NamedSpawnRates19543, and allows the spawn if the room and Mob
 * checks also pass.
 */
package com.obtevan.demoniclegends.spawns19543;

import com.obtevan.demoniclegends.update19521.Rules19521;
import com.obtevan.demoniclegends.update19546.RegionalSpawns19546;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.procedures.EastBlueProcedure;
import net.mcreator.minepiece.procedures.GrandLineProcedure;
import net.mcreator.minepiece.procedures.NewWorldProcedure;
import net.mcreator.minepiece.procedures.RedLineProcedure;
import net.mcreator.minepiece.procedures.SpawnSurfaceProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NamedSpawns19543 {
    public record Profile(String region, boolean strict) {
    }

    /**
     * The holder class delays loading until Profiles is first touched, which happens in profile,
     * and a load failure then shows up as an exception from class initialization.
     */
    private static final class Profiles {
        static final Map<String, Profile> MAP = NamedSpawns19543.load();
    }

    private static Map<String, Profile> load() {
        try (InputStream stream = NamedSpawns19543.class
                .getResourceAsStream("/assets/demoniclegends/spawns19543/named_profiles.json")) {
            if (stream == null)
                throw new FileNotFoundException("named spawn profiles");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            var result = new HashMap<String, Profile>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                JsonObject profile = entry.getValue().getAsJsonObject();
                result.put(entry.getKey(), new Profile(profile.get("region").getAsString(),
                        profile.get("strict_region").getAsBoolean()));
            }
            // The returned map cannot be modified.
            return Map.copyOf(result);
        } catch (IOException e) {
            // A missing resource and a read error both come out as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static Profile profile(String id) {
        return Profiles.MAP.get(id);
    }

    /**
     * Unknown region names count as inside, and RED_LINE is tested on x alone.
     */
    private static boolean preferred(Profile profile, LevelAccessor level, double x, double z) {
        return switch (profile.region()) {
            case "NEW_WORLD" -> NewWorldProcedure.execute(level, x, z);
            case "GRAND_LINE" -> GrandLineProcedure.execute(level, x, z);
            case "EAST_BLUE" -> EastBlueProcedure.execute(level, x, z);
            case "RED_LINE" -> RedLineProcedure.execute(level, x);
            default -> true;
        };
    }

    /**
     * Lowest priority lets other handlers decide first, and a DENY from any of them is kept.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placement(MobSpawnEvent.SpawnPlacementCheck event) {
        if (!(event.getLevel() instanceof ServerLevel))
            return;
        if (event.getResult() == Event.Result.DENY)
            return;
        if (!RegionalSpawns19546.natural(event.getSpawnType()))
            return;
        String entityType = EntityType.m_20613_(event.getEntityType()).toString();
        if (!Rules19521.supported(entityType))
            return;
        ServerLevelAccessor access = event.getLevel();
        BlockPos position = event.getPos();
        ServerLevel level = access.m_6018_();
        // This denial comes before the profile lookup, so it applies to every supported type, with
        // or without a profile, even when the default check passed.
        if (!RegionalSpawns19546.allowed(entityType, access,
                position.m_123341_(), position.m_123343_())) {
            event.setResult(Event.Result.DENY);
            return;
        }
        var profile = profile(entityType);
        // The retry runs only when the default check failed and the result is still DEFAULT.
        if (profile == null || event.getDefaultResult()
                || event.getResult() != Event.Result.DEFAULT)
            return;
        if (level.m_46791_() == Difficulty.PEACEFUL || !level.m_46805_(position)
                || !SpawnSurfaceProcedure.execute(access))
            return;
        boolean inside = preferred(profile, access, position.m_123341_(), position.m_123343_());
        // A strict region gives nothing outside its preferred region.
        if (profile.strict() && !inside)
            return;
        // Combines the base chance for the actual position with the raised in-region chance. For
        // non-strict EAST_BLUE outside its region, the base is 0.025 × 0.01 = 0.00025 and the
        // raised chance is 0.20, so retry ≈ 0.19975/0.99975 ≈ 0.1998. Inside the region it is
        // 0.175/0.975 ≈ 0.1795.
        var rates = new NamedSpawnRates19543.Rates(
                NamedSpawnRates19543.rates(profile.region(), inside, profile.strict()).original(),
                NamedSpawnRates19543
                        .rates(profile.region(), true, true).improved());
        double retry = NamedSpawnRates19543.retry(rates);
        // The spawn continues only when the random draw falls below retry, and a zero retry always
        // stops here.
        if (retry <= 0 || event.getRandom().m_188500_() >= retry)
            return;
        // Positions that RegionalSpawns19546.room rejects are left unresolved, and the room check
        // runs only after the random roll has passed.
        if (!RegionalSpawns19546.room(level,
                new Vec3(position.m_123341_(), position.m_123342_(), position.m_123343_()), true))
            return;
        // Mob.m_217057_ makes the final placement check, and the result becomes ALLOW only if it
        // passes.
        if (Mob.m_217057_(event.getEntityType(), access, event.getSpawnType(), position,
                event.getRandom()))
            event.setResult(Event.Result.ALLOW);
    }

    private NamedSpawns19543() {
    }
}
