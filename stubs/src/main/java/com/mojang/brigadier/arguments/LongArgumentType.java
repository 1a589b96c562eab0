// Stand-in for Mojang's Brigadier: com.mojang.brigadier.arguments.LongArgumentType (a long argument with bounds).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

public class LongArgumentType implements ArgumentType<Long> {
    /**
     * Both error types are private to this stub, whereas Brigadier takes them from
     * CommandSyntaxException.BUILT_IN_EXCEPTIONS, so a thrown exception's getType() never matches
     * the built-in types.
     */
    private static final Dynamic2CommandExceptionType TOO_LOW = new Dynamic2CommandExceptionType((found, min) -> new LiteralMessage("Long must not be less than " + min + ", found " + found));
    private static final Dynamic2CommandExceptionType TOO_HIGH = new Dynamic2CommandExceptionType((found, max) -> new LiteralMessage("Long must not be more than " + max + ", found " + found));
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static LongArgumentType longArg() { return longArg(Long.MIN_VALUE, Long.MAX_VALUE); }
    public static LongArgumentType longArg(long min) { return longArg(min, Long.MAX_VALUE); }
    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }
    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    public long getMinimum() { return minimum; }
    public long getMaximum() { return maximum; }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        if (result < minimum) { reader.setCursor(start); throw TOO_LOW.createWithContext(reader, result, minimum); }
        if (result > maximum) { reader.setCursor(start); throw TOO_HIGH.createWithContext(reader, result, maximum); }
        return result;
    }
}
