// Stand-in for Mojang's Brigadier: com.mojang.brigadier.arguments.FloatArgumentType (a float argument with bounds).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

public class FloatArgumentType implements ArgumentType<Float> {
    /**
     * Both error types are private to this stub, whereas Brigadier takes them from
     * CommandSyntaxException.BUILT_IN_EXCEPTIONS, so a thrown exception's getType() never matches
     * the built-in types.
     */
    private static final Dynamic2CommandExceptionType TOO_LOW = new Dynamic2CommandExceptionType((found, min) -> new LiteralMessage("Float must not be less than " + min + ", found " + found));
    private static final Dynamic2CommandExceptionType TOO_HIGH = new Dynamic2CommandExceptionType((found, max) -> new LiteralMessage("Float must not be more than " + max + ", found " + found));
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static FloatArgumentType floatArg() { return floatArg(-Float.MAX_VALUE, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min) { return floatArg(min, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }
    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    public float getMinimum() { return minimum; }
    public float getMaximum() { return maximum; }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float result = reader.readFloat();
        if (result < minimum) { reader.setCursor(start); throw TOO_LOW.createWithContext(reader, result, minimum); }
        if (result > maximum) { reader.setCursor(start); throw TOO_HIGH.createWithContext(reader, result, maximum); }
        return result;
    }
}
