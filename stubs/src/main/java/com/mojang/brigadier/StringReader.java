// Stand-in for Mojang's Brigadier: com.mojang.brigadier.StringReader (a cursor over a typed line).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Implements no read-only reader interface, unlike Brigadier's StringReader, which implements
 * ImmutableStringReader.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }
    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public int getCursor() { return cursor; }
    public int getRemainingLength() { return string.length() - cursor; }
    public int getTotalLength() { return string.length(); }
    public String getRead() { return string.substring(0, cursor); }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char peek(int offset) { return string.charAt(cursor + offset); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }
    public static boolean isQuotedStringStart(char c) { return c == '"' || c == '\''; }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private CommandSyntaxException error(String text) {
        // Each error gets a new exception type, so its type never equals one of Brigadier's
        // built-in reader error types, which callers there can compare against.
        return new SimpleCommandExceptionType(new LiteralMessage(text)).createWithContext(this);
    }

    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }

    private String readNumber() {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        return string.substring(start, cursor);
    }

    private CommandSyntaxException invalid(String what, String number, int start) {
        cursor = start;
        return error(number.isEmpty() ? "Expected " + what : "Invalid " + what + " '" + number + "'");
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor; String number = readNumber();
        try { return Integer.parseInt(number); } catch (NumberFormatException e) { throw invalid("integer", number, start); }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor; String number = readNumber();
        try { return Long.parseLong(number); } catch (NumberFormatException e) { throw invalid("long", number, start); }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor; String number = readNumber();
        try { return Double.parseDouble(number); } catch (NumberFormatException e) { throw invalid("double", number, start); }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor; String number = readNumber();
        try { return Float.parseFloat(number); } catch (NumberFormatException e) { throw invalid("float", number, start); }
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (!isQuotedStringStart(quote)) throw error("Expected quote to start a string");
        skip();
        return readStringUntil(quote);
    }

    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != '\\') { cursor--; throw error("Invalid escape sequence '" + c + "' in quoted string"); }
                result.append(c); escaped = false;
            } else if (c == '\\') escaped = true;
            else if (c == terminator) return result.toString();
            else result.append(c);
        }
        throw error("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char next = peek();
        if (isQuotedStringStart(next)) { skip(); return readStringUntil(next); }
        return readUnquotedString();
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.isEmpty()) throw error("Expected bool");
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        cursor = start;
        throw error("Invalid bool, expected true or false but found '" + value + "'");
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        skip();
    }
}
