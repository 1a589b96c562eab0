/*
 * Builds and serves an operator-only settings menu for this world: it gathers every game rule that
 * passes modRule plus an enable flag and a cap for each supported entity type, turns them into Row
 * records, and sends them as JSON through Network91.Menu. open must run first; it stores a
 * per-player Session whose token and expiry every later change is checked against. action
 * validates the session, throttles rapid changes and routes the change by its id prefix to a game
 * rule or to SpawnData19521. It then broadcasts Network89.rules to all online players and resends
 * the menu with a notice.
 */
package com.obtevan.demoniclegends.update19832;

import com.obtevan.demoniclegends.update19521.Rules19521;
import com.obtevan.demoniclegends.update19521.SpawnData19521;
import com.obtevan.demoniclegends.update19830.Network89;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.registries.ForgeRegistries;

/** Operator menu for this world's mod game rules and spawn limits. */
public final class WorldSettings91 {
    /**
     * One menu line. Its id carries a prefix ("rule:", "enabled:" or "cap:") that action strips to
     * route a change back, and value is already formatted text for the client.
     */
    public record Row(String id, String name, String section, String value, String kind, int step) {}

    /**
     * bool records which visitor callback found the key, and that choice picks the "bool" kind and
     * the text form of the value in send.
     */
    private record Rule(GameRules.Key<?> key, boolean bool) {}

    /**
     * Holds one session per player, and open replaces any earlier one. Weak keys let an entry go
     * once nothing else references the player object.
     */
    private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();

    private static final class Session {
        /**
         * A fresh random token is made for each open, so a change carrying the token of an earlier
         * menu fails valid.
         */
        final UUID token = UUID.randomUUID();
        long until;
        /**
         * Starts at half of Long.MIN_VALUE so that now - last cannot overflow and the first change
         * passes the two-unit throttle in action.
         */
        long last = Long.MIN_VALUE / 2L;

        /**
         * Expires 12,000 units of level time after opening, and action pushes the expiry forward
         * by the same amount after each accepted change.
         */
        Session(long now) { this.until = now + 12_000L; }
    }

    /**
     * Prefix test ignoring case, so "MinePieceX" passes; newEraChunkClaimCost is shut out by exact
     * match before the prefix test.
     */
    public static boolean modRule(String id) {
        if (id.equals("newEraChunkClaimCost")) return false;
        String lower = id.toLowerCase(Locale.ROOT);
        return lower.startsWith("newera") || lower.startsWith("minepiece");
    }

    /**
     * Rebuilt on every call by visiting all registered game rules. The TreeMap keeps ids sorted,
     * so rows keep a fixed order, and action looks ids up here too, so only rules passing modRule
     * can be changed.
     */
    private static Map<String, Rule> rules() {
        TreeMap<String, Rule> rules = new TreeMap<>();
        GameRules.m_46164_(new GameRules.GameRuleTypeVisitor() {
            @Override
            public void m_6891_(GameRules.Key<GameRules.BooleanValue> key, GameRules.Type<GameRules.BooleanValue> type) {
                if (modRule(key.m_46328_())) rules.put(key.m_46328_(), new Rule(key, true));
            }

            @Override
            public void m_6894_(GameRules.Key<GameRules.IntegerValue> key, GameRules.Type<GameRules.IntegerValue> type) {
                if (modRule(key.m_46328_())) rules.put(key.m_46328_(), new Rule(key, false));
            }
        });
        return rules;
    }

    /**
     * The checks run in order and the first match wins, so "newEraHakiCost" lands in Haki rather
     * than Economy.
     */
    public static String section(String id) {
        String lower = id.toLowerCase(Locale.ROOT);
        if (lower.contains("haki") || lower.contains("conqueror")) return "Haki";
        if (lower.contains("bounty") || lower.contains("belly") || lower.contains("cost")) return "Economy";
        if (lower.contains("spawn") || lower.contains("raid") || lower.contains("mobcap")) return "Spawns";
        return "Rules";
    }

    /**
     * Trace: "newEraBountyMultiplierPercent" loses its prefix, gains a space before each capital
     * that follows a lowercase letter ("Bounty Multiplier Percent") and ends as "Bounty
     * multiplier".
     */
    public static String label(String id) {
        if (id.equals("newEraDomainClaimCost")) return "Island claim cost";
        if (id.equals("newEraHakiHands")) return "NPC Haki hands (all)";
        return id.replaceFirst("^(newEra|minepiece)", "")
                .replaceAll("([a-z])([A-Z])", "$1 $2")
                .replace(" Multiplier Percent", " multiplier")
                .replace("Percent", " (%)")
                .replace("Extended Bounty", "Uncapped bounty (50B)")
                .trim();
    }

    /**
     * A Percent rule moves by 25, which is 0.25 in the shown multiplier; claim costs move by
     * 10,000 and everything else by 1.
     */
    public static int step(String id) {
        return id.endsWith("Percent") ? 25 : id.endsWith("ClaimCost") ? 10_000 : 1;
    }

    public static String kind(String id, boolean boolRule) {
        if (boolRule) return "bool";
        if (id.endsWith("Percent")) return "multiplier";
        if (id.endsWith("HakiColor")) return "color";
        if (id.endsWith("ConquerorStyle")) return "style";
        return id.endsWith("ConquerorForm") ? "form" : "int";
    }

    /**
     * Multipliers are stored in hundredths, so 150 shows as "1.50". Colors keep the low 24 bits as
     * six hex digits, so 0xFF8800 shows as "FF8800".
     */
    public static String displayValue(String kind, int value) {
        if (kind.equals("multiplier")) return String.format(Locale.ROOT, "%.2f", value / 100.0);
        if (kind.equals("color")) return String.format(Locale.ROOT, "%06X", value & 16777215);
        return String.valueOf(value);
    }

    /**
     * Reverses displayValue for integer rules; boolean rules are handled in action instead, which
     * is why kind is asked with false. A malformed number throws NumberFormatException, a subclass
     * of IllegalArgumentException, so action's catch covers it.
     */
    public static int parse(String id, String text) {
        String kind = kind(id, false);
        int value;
        if (kind.equals("color")) {
            if (!text.matches("#?[0-9a-fA-F]{6}")) throw new IllegalArgumentException();
            value = Integer.parseInt(text.replace("#", ""), 16);
        } else if (kind.equals("multiplier")) {
            double number = Double.parseDouble(text);
            if (!Double.isFinite(number) || number < 0.0 || number > 100.0) throw new IllegalArgumentException();
            // For example "1.5" becomes 150, and the 0–100 limit gives stored values from 0 to
            // 10000.
            value = (int) Math.round(number * 100.0);
        } else {
            value = Integer.parseInt(text);
        }
        // ConquerorForm allows -1 to 7 and ConquerorStyle 0 to 3; any other integer must be from 0
        // to Integer.MAX_VALUE.
        int minimum = id.endsWith("ConquerorForm") ? -1 : 0;
        int maximum = id.endsWith("ConquerorStyle") ? 3 : id.endsWith("ConquerorForm") ? 7 : Integer.MAX_VALUE;
        if (value < minimum || value > maximum) throw new IllegalArgumentException();
        return value;
    }

    /**
     * Returns without a session unless player.m_20310_(2) holds; the session made here is what
     * action checks every change against.
     */
    public static void open(ServerPlayer player) {
        if (!player.m_20310_(2)) return;
        player.m_6915_();
        Session session = new Session(player.m_9236_().m_46467_());
        SESSIONS.put(player, session);
        send(player, session, true, "");
    }

    /**
     * Sends the whole state each time: the mod rules first, then two rows per entity type. open
     * tells the client whether to open the menu or only refresh it.
     */
    private static void send(ServerPlayer player, Session session, boolean open, String notice) {
        List<Row> rows = new ArrayList<>();
        GameRules gameRules = player.m_9236_().m_46469_();
        for (Map.Entry<String, Rule> entry : rules().entrySet()) {
            Rule rule = entry.getValue();
            GameRules.Value value = gameRules.m_46170_(rule.key);
            String kind = kind(entry.getKey(), rule.bool);
            rows.add(new Row(
                    "rule:" + entry.getKey(), label(entry.getKey()), section(entry.getKey()),
                    rule.bool ? value.m_5831_() : displayValue(kind, value.m_6855_()),
                    kind, step(entry.getKey())));
        }
        SpawnData19521 spawns = SpawnData19521.get(player.f_8924_);
        // The TreeSet sorts the registry keys so spawn rows keep a stable order. MISC types and
        // ids that Rules19521 does not support are skipped, the same filter action applies.
        for (ResourceLocation key : new TreeSet<>(ForgeRegistries.ENTITY_TYPES.getKeys())) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
            if (type == null || type.m_20674_() == MobCategory.MISC || !Rules19521.supported(key.toString())) continue;
            Rules19521.SpawnRule rule = spawns.rule(key.toString());
            String name = type.m_20676_().getString();
            rows.add(new Row("enabled:" + key, name, "Spawns", String.valueOf(rule.enabled()), "bool", 1));
            // The label carries the alive count from spawns.count as it was when the rows were
            // built.
            rows.add(new Row("cap:" + key, name + " / maximum (alive: "
                    + spawns.count(key.toString()) + ")", "Spawns", String.valueOf(rule.maximum()), "cap", 1));
        }
        JsonObject state = new JsonObject();
        state.addProperty("notice", notice);
        state.add("rows", new Gson().toJsonTree(rows));
        Network91.to(player, new Network91.Menu(session.token, open, state.toString()));
    }

    /**
     * All four conditions must hold, and expiry is inclusive, so now equal to until still passes.
     */
    public static boolean valid(boolean op, boolean alive, UUID token, UUID current, long now, long until) {
        return op && alive && token.equals(current) && now <= until;
    }

    public static void action(ServerPlayer player, Network91.Change change) {
        // A change arriving with no open session is dropped without a reply.
        Session session = SESSIONS.get(player);
        if (session == null) return;
        long now = player.m_9236_().m_46467_();
        // A failed check ends the session and tells the client to close, with open false and an
        // empty state.
        if (!valid(player.m_20310_(2), player.m_6084_() && !player.m_5833_(), change.token(), session.token, now, session.until)) {
            SESSIONS.remove(player);
            Network91.to(player, new Network91.Menu(session.token, false, ""));
            return;
        }
        if (change.id().equals("close")) {
            SESSIONS.remove(player);
            return;
        }
        // A change arriving less than 2 units after the last accepted one is dropped with no
        // reply.
        if (now - session.last < 2L) return;
        session.last = now;
        session.until = now + 12_000L;
        String notice = "Saved to this world.";
        try {
            if (change.id().startsWith("rule:")) {
                String id = change.id().substring(5);
                // Looks the id up again in rules(), so an id that fails modRule is rejected.
                Rule rule = rules().get(id);
                if (rule == null) throw new IllegalArgumentException();
                GameRules.Value value = player.m_9236_().m_46469_().m_46170_(rule.key);
                if (value instanceof GameRules.BooleanValue booleanValue) {
                    // Only exact "true" or "false" is accepted, because Boolean.parseBoolean reads
                    // any other text as false.
                    if (!Set.of("true", "false").contains(change.value())) throw new IllegalArgumentException();
                    booleanValue.m_46246_(Boolean.parseBoolean(change.value()), player.m_20194_());
                } else if (value instanceof GameRules.IntegerValue integerValue) {
                    integerValue.m_151489_(parse(id, change.value()), player.m_20194_());
                }
            } else if (change.id().startsWith("enabled:") || change.id().startsWith("cap:")) {
                boolean enabled = change.id().startsWith("enabled:");
                // Strips the prefix: "enabled:" is 8 characters and "cap:" is 4.
                String id = change.id().substring(enabled ? 8 : 4);
                ResourceLocation key = new ResourceLocation(id);
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
                if (!Rules19521.supported(id) || type == null || type.m_20674_() == MobCategory.MISC) {
                    throw new IllegalArgumentException();
                }
                SpawnData19521 spawns = SpawnData19521.get(player.f_8924_);
                // The stored rule is read first so that only the field being changed is replaced.
                Rules19521.SpawnRule rule = spawns.rule(id);
                if (enabled) {
                    if (!Set.of("true", "false").contains(change.value())) throw new IllegalArgumentException();
                    spawns.rule(id, new Rules19521.SpawnRule(Boolean.parseBoolean(change.value()), rule.maximum()));
                } else {
                    spawns.rule(id, new Rules19521.SpawnRule(rule.enabled(), Integer.parseInt(change.value())));
                }
            } else {
                throw new IllegalArgumentException();
            }
            // Every online player gets Network89.rules, but only when the change got this far
            // without throwing.
            for (ServerPlayer p : player.m_20194_().m_6846_().m_11314_()) Network89.rules(p);
        } catch (IllegalArgumentException invalid) {
            // Any IllegalArgumentException, number format errors included, becomes this notice,
            // and the menu is still resent.
            notice = "Invalid value. Multipliers: 0–100. Spawn maximum: -1 (unlimited) or 1+.";
        }
        send(player, session, false, notice);
    }

    private WorldSettings91() {}
}
