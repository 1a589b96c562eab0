// Stand-in for Minecraft: net.minecraft.commands.arguments.selector.EntitySelectorParser (reads a selector from the command line).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntitySelectorParser {
    private final StringReader reader;
    public EntitySelectorParser(StringReader reader) { this.reader = reader; }
    public EntitySelector m_121377_() throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw EntityArgumentErrors.INVALID.createWithContext(reader);
            char kind = reader.read();
            // @p, @a and @r keep the includes-entities flag set here and reach only players
            // through the players flag. Minecraft clears that flag for them, and EntityArgument's
            // text check makes up for the difference.
            int limit = Integer.MAX_VALUE; boolean entities = true, self = false, players = false; String order = "arbitrary";
            switch (kind) {
                case 's' -> { self = true; limit = 1; }
                case 'e' -> {}
                case 'p' -> { players = true; limit = 1; order = "nearest"; }
                case 'a' -> players = true;
                case 'r' -> { players = true; limit = 1; order = "random"; }
                default -> { reader.setCursor(start); throw EntityArgumentErrors.INVALID.createWithContext(reader); }
            }
            Predicate<Entity> pred = e -> true; double min = 0, max = Double.MAX_VALUE;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    String key = reader.readUnquotedString(); reader.skipWhitespace(); reader.expect('='); reader.skipWhitespace();
                    boolean not = reader.canRead() && reader.peek() == '!'; if (not) reader.skip();
                    String value = reader.canRead() && StringReader.isQuotedStringStart(reader.peek()) ? reader.readQuotedString() : readValue();
                    Predicate<Entity> p = null;
                    // Only these six keys are read. Minecraft also knows keys such as x, y, z,
                    // gamemode, scores and nbt, and it rejects a limit below 1 or an unknown sort,
                    // both of which pass here.
                    switch (key) {
                        case "type" -> { ResourceLocation id = new ResourceLocation(value); p = e -> id.equals(EntityType.m_20613_(e.m_6095_())); if (!not) players = false; }
                        case "name" -> p = e -> e.m_7755_().getString().equals(value);
                        case "tag" -> p = e -> value.isEmpty() ? e.m_19880_().isEmpty() : e.m_19880_().contains(value);
                        case "limit" -> limit = Integer.parseInt(value);
                        case "sort" -> order = value;
                        case "distance" -> {
                            int dots = value.indexOf("..");
                            if (dots < 0) { min = max = Double.parseDouble(value); }
                            else { if (dots > 0) min = Double.parseDouble(value.substring(0, dots)); if (dots + 2 < value.length()) max = Double.parseDouble(value.substring(dots + 2)); }
                        }
                        default -> throw EntityArgumentErrors.INVALID.createWithContext(reader);
                    }
                    if (p != null) { Predicate<Entity> q = not ? p.negate() : p; pred = pred.and(q); }
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
            }
            return new EntitySelector(limit, entities, self, players, null, null, pred, order, min, max);
        }
        String name = reader.readUnquotedString();
        try { return new EntitySelector(1, true, false, false, null, UUID.fromString(name), e -> true, "arbitrary", 0, Double.MAX_VALUE); }
        catch (IllegalArgumentException notUuid) {
            if (name.isEmpty() || name.length() > 16) { reader.setCursor(start); throw EntityArgumentErrors.INVALID.createWithContext(reader); }
            return new EntitySelector(1, false, false, true, name, null, e -> true, "arbitrary", 0, Double.MAX_VALUE);
        }
    }
    private String readValue() {
        int s = reader.getCursor();
        while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']' && !Character.isWhitespace(reader.peek())) reader.skip();
        return reader.getString().substring(s, reader.getCursor());
    }
}
