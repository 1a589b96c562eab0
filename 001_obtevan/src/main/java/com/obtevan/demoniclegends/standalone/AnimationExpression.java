/*
 * Compiles a Molang keyframe expression into a tree of Value lambdas by recursive descent.
 * parseAddSub, parseMulDiv, parseUnary and parsePrimary each handle one precedence level, and
 * names go to function to become evaluators. A parser instance holds the lowercased source and a
 * cursor pos that these methods share and advance in order. The finished tree maps time t to a
 * float and is reused for every sample.
 */
package com.obtevan.demoniclegends.standalone;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Interpretador das expressões Molang dos keyframes. Cada expressão vira uma
 * árvore de lambdas uma vez, na carga; o que não entende vira zero (com log em debug).
 *
 * Entende: números (18, 0.5, 1e-3), parênteses, + - * /, sinal unário,
 * q./query.anim_time, q./query.life_time e as funções math. */
@OnlyIn(Dist.CLIENT)
final class AnimationExpression {

    /**
     * Returns the same value for every t; parse also uses it as the zero result for anything it
     * cannot read.
     */
    static AnimationExpression.Value constant(float value) {
        return t -> value;
    }

    /**
     * Input is lowercased first, so Q.Anim_Time and q.anim_time parse alike; a null expr throws
     * inside the try and, like every other RuntimeException here, yields zero.
     */
    static AnimationExpression.Value parse(String expr) {
        try {
            AnimationExpression animParser = new AnimationExpression(expr.toLowerCase(Locale.ROOT));
            var resultadoArvoreExpr = animParser.parseAddSub();
            // Trailing whitespace is dropped before the length check, so "1 + 2  " is accepted
            // while "1 2" leaves "2" over and becomes zero.
            animParser.skipWhitespace();
            // a expressão inteira tem que ser consumida
            if (animParser.pos != animParser.source.length()) throw new IllegalStateException("sobrou: " + animParser.source.substring(animParser.pos));
            return resultadoArvoreExpr;
        } catch (RuntimeException e) {
            StandaloneLog.LOGGER.debug("Molang nao entendido, vale zero: {}", expr, e);
            return constant(0.0f);
        }
    }

    private final String source;
    private int pos;

    private AnimationExpression(String source) {
        this.source = source;
    }

    private void skipWhitespace() {
        while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) pos++;
    }

    /** Consome o caractere esperado, se for o próximo. */
    private boolean accept(char expect) {
        skipWhitespace();
        if (pos < source.length() && source.charAt(pos) == expect) {
            pos++;
            return true;
        }
        return false;
    }

    /**
     * Loops instead of recursing on the right, which makes + and - left-associative: "5-2-1"
     * builds (5-2)-1 and evaluates to 2.
     */
    private Value parseAddSub() {
        Value acc = parseMulDiv();
        while (true) {
            if (accept('+')) {
                Value r = parseMulDiv();
                // acc is reassigned in the loop, so the lambda must capture this effectively final
                // copy.
                Value left = acc;
                acc = t -> left.eval(t) + r.eval(t);
            } else if (accept('-')) {
                Value r = parseMulDiv();
                Value left = acc;
                acc = t -> left.eval(t) - r.eval(t);
            } else {
                return acc;
            }
        }
    }

    /**
     * parseAddSub calls this for each operand, so * and / bind tighter: "1+2*3" evaluates to 7.
     */
    private Value parseMulDiv() {
        var acc = parseUnary();
        while (true) {
            if (accept('*')) {
                var r = parseUnary();
                var left = acc;
                acc = t -> left.eval(t) * r.eval(t);
            } else if (accept('/')) {
                var r = parseUnary();
                var left = acc;
                // divisão por zero vale zero
                acc = t -> {
                    float d = r.eval(t);
                    return d == 0.0f ? 0.0f : left.eval(t) / d;
                };
            } else {
                return acc;
            }
        }
    }

    /**
     * A sign is unary only at the start of an operand, because parseAddSub consumes a binary minus
     * first; "2*-3" gives -6 and "--2" gives 2.
     */
    private Value parseUnary() {
        if (accept('-')) {
            Value r = parseUnary();
            return t -> -r.eval(t);
        }
        if (accept('+')) return parseUnary();
        return parsePrimary();
    }

    private Value parsePrimary() {
        skipWhitespace();
        if (accept('(')) {
            Value inner = parseAddSub();
            if (!accept(')')) throw new IllegalStateException("faltou )");
            return inner;
        }

        int start = pos;
        // At the end of input this charAt throws, so a dangling operator such as "1+" ends as
        // zero.
        char c = source.charAt(pos);
        if (Character.isDigit(c) || c == '.') {
            // A sign counts as part of the number only right after an e, so "1e-3" is one token; a
            // malformed token such as "2e" makes parseFloat throw.
            while (pos < source.length() && (Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '.'
                    || source.charAt(pos) == 'e' || (source.charAt(pos) == '-' || source.charAt(pos) == '+') && source.charAt(pos - 1) == 'e')) pos++;
            float v = Float.parseFloat(source.substring(start, pos));
            return constant(v);
        }

        // nome (q.anim_time, math.sin...), opcionalmente com argumentos
        var text = source;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) pos++;
        String name = text.substring(start, pos);
        if (name.isEmpty()) throw new IllegalStateException("esperava valor em " + pos);

        Value[] args = new Value[0];
        if (accept('(')) {
            List<AnimationExpression.Value> list = new ArrayList<>();
            // An empty call such as math.random() yields zero arguments and then fails the count
            // check in function.
            if (!accept(')')) {
                do {
                    list.add(parseAddSub());
                } while (accept(','));
                if (!accept(')')) throw new IllegalStateException("faltou ) em " + name);
            }
            args = list.toArray(Value[]::new);
        }
        return function(name.startsWith("q.") ? "query." + name.substring(2) : name, args);
    }

    /**
     * need is a minimum: extra arguments are ignored, and names not listed, including other query
     * names, become zero without an error or log.
     */
    private static Value function(String name, Value[] a) {
        int need = switch (name) {
            case "math.sin", "math.cos", "math.abs", "math.sqrt" -> 1;
            case "math.min", "math.max", "math.pow", "math.random" -> 2;
            case "math.clamp", "math.lerp" -> 3;
            default -> 0;
        };
        if (a.length < need) throw new IllegalStateException("faltam argumentos em " + name);
        return switch (name) {
            case "query.anim_time", "query.life_time" -> t -> t;
            case "math.pi" -> constant((float) Math.PI);
            // Arguments are in degrees: math.sin(90) gives 1.
            case "math.sin" -> t -> (float) Math.sin(Math.toRadians(a[0].eval(t)));
            case "math.cos" -> t -> (float) Math.cos(Math.toRadians(a[0].eval(t)));
            case "math.abs" -> t -> Math.abs(a[0].eval(t));
            case "math.sqrt" -> t -> (float) Math.sqrt(Math.max(0.0f, a[0].eval(t)));
            case "math.min" -> t -> Math.min(a[0].eval(t), a[1].eval(t));
            case "math.max" -> t -> Math.max(a[0].eval(t), a[1].eval(t));
            case "math.pow" -> t -> (float) Math.pow(a[0].eval(t), a[1].eval(t));
            // Argument order is value, low, high: math.clamp(5, 0, 3) gives 3.
            case "math.clamp" -> t -> Math.max(a[1].eval(t), Math.min(a[2].eval(t), a[0].eval(t)));
            case "math.lerp" -> t -> {
                float from = a[0].eval(t);
                return from + (a[1].eval(t) - from) * a[2].eval(t);
            };
            // A new number is drawn on every eval, so the result changes between samples even at
            // the same t.
            case "math.random" -> t -> {
                float lo = a[0].eval(t);
                float hi = a[1].eval(t);
                return lo + ThreadLocalRandom.current().nextFloat() * (hi - lo);
            };
            default -> constant(0.0f);
        };
    }

    /** Valor em função do tempo. */
    interface Value {

        float eval(float t);
    }
}
