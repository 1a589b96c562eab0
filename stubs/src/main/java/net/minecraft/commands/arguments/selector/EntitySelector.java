// Stand-in for Minecraft: net.minecraft.commands.arguments.selector.EntitySelector (@s @e @p @a @r with [type=, name=, tag=, limit=, distance=, sort=], a player name or a UUID).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    final int maxResults; final boolean includesEntities, currentEntity, playersOnly; final String playerName; final UUID entityUUID;
    final Predicate<Entity> predicate; final String order; final double minDist, maxDist;
    EntitySelector(int maxResults, boolean includesEntities, boolean currentEntity, boolean playersOnly, String playerName, UUID uuid, Predicate<Entity> predicate, String order, double minDist, double maxDist) {
        this.maxResults = maxResults; this.includesEntities = includesEntities; this.currentEntity = currentEntity; this.playersOnly = playersOnly;
        this.playerName = playerName; entityUUID = uuid; this.predicate = predicate; this.order = order; this.minDist = minDist; this.maxDist = maxDist;
    }
    public int m_121138_() { return maxResults; }
    public boolean m_121162_() { return includesEntities; }
    /**
     * Selectors run here for any source with no permission check. Minecraft refuses @ selectors
     * from sources below permission level 2.
     */
    public List<? extends Entity> m_121160_(CommandSourceStack source) throws CommandSyntaxException {
        if (!includesEntities) return m_121166_(source);
        if (playerName != null) { ServerPlayer p = source.m_81377_().m_6846_().m_11255_(playerName); return p == null ? List.of() : List.of(p); }
        if (entityUUID != null) {
            for (ServerLevel level : source.m_81377_().m_129785_()) { Entity e = level.m_8791_(entityUUID); if (e != null) return List.of(e); }
            return List.of();
        }
        if (currentEntity) { Entity e = source.m_81373_(); return e != null && matches(source, e) ? List.of(e) : List.of(); }
        List<Entity> found = new ArrayList<>();
        // With distance= set, this stub still searches every level and compares raw positions
        // across them. Minecraft then limits the search to the source's own level.
        for (ServerLevel level : source.m_81377_().m_129785_()) for (Entity e : level.allEntities()) if (!e.m_213877_() && matches(source, e)) found.add(e);
        return sortAndLimit(source, found);
    }
    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> l = m_121160_(source);
        if (l.isEmpty()) throw EntityArgumentErrors.NO_ENTITY.create();
        if (l.size() > 1) throw EntityArgumentErrors.TOO_MANY_ENTITIES.create();
        return l.get(0);
    }
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        if (playerName != null) { ServerPlayer p = source.m_81377_().m_6846_().m_11255_(playerName); return p == null ? List.of() : List.of(p); }
        if (entityUUID != null) { ServerPlayer p = source.m_81377_().m_6846_().m_11259_(entityUUID); return p == null ? List.of() : List.of(p); }
        if (currentEntity) return source.m_81373_() instanceof ServerPlayer p && matches(source, p) ? List.of(p) : List.of();
        List<Entity> found = new ArrayList<>();
        for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) if (matches(source, p)) found.add(p);
        List<ServerPlayer> out = new ArrayList<>(); for (Entity e : sortAndLimit(source, found)) out.add((ServerPlayer) e);
        return out;
    }
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> l = m_121166_(source);
        if (l.size() != 1) throw EntityArgumentErrors.NO_PLAYER.create();
        return l.get(0);
    }
    private boolean matches(CommandSourceStack source, Entity e) {
        if (playersOnly && !(e instanceof ServerPlayer)) return false;
        if (!e.m_6084_() && !currentEntity) return false;
        double d = e.m_20182_().m_82557_(source.m_81371_());
        if (d < minDist * minDist || d > maxDist * maxDist) return false;
        return predicate.test(e);
    }
    private List<Entity> sortAndLimit(CommandSourceStack source, List<Entity> found) {
        Vec3 at = source.m_81371_();
        switch (order) {
            case "nearest" -> found.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(at)));
            case "furthest" -> found.sort(Comparator.comparingDouble((Entity e) -> e.m_20182_().m_82557_(at)).reversed());
            case "random" -> Collections.shuffle(found);
            default -> {}
        }
        return found.size() > maxResults ? new ArrayList<>(found.subList(0, maxResults)) : found;
    }
}
