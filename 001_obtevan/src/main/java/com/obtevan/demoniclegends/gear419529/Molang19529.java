/*
 * Compiles an expression string once into a tree of lambdas, which are then evaluated against an
 * Env that supplies variables, properties and a deterministic random source. Parsing is recursive
 * descent, with precedence running from ternary through ||, &&, comparisons, additive,
 * multiplicative and unary operators down to atoms. Values are doubles, booleans or strings, and
 * num and yes coerce them on use.
 */
package com.obtevan.demoniclegends.gear419529;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/** Parser and evaluator for a small subset of Molang expressions. */
public final class Molang19529 {
    public interface Expr { Object get(Env env); default double number(Env env) { return num(get(env)); } }
    /**
     * random hashes floor(q.life_time * 24) together with the call-site salt. A given call
     * therefore returns the same value within each 1/24 step of life time, scaled into min..max.
     */
    public interface Env { Object value(String path); default Object property(String path) { return value(path); } default double random(int salt, double min, double max) { long seed = (long) Math.floor(num(value("q.life_time")) * 24.0) * -7046029254386353131L + salt * -4658895280553007687L; seed = (seed ^ seed >>> 30) * -4658895280553007687L; seed = (seed ^ seed >>> 27) * -7723592293110705685L; return min + (max - min) * ((seed ^ seed >>> 31) >>> 11) * 1.1102230246251565E-16D; } }
    /**
     * Strings, null and any other type count as 0.
     */
    public static double num(Object value) { return value instanceof Number number ? number.doubleValue() : value instanceof Boolean b ? b ? 1 : 0 : 0; }
    /**
     * Strings are true when non-empty, so the string "0" is true; numbers and booleans are true
     * when non-zero.
     */
    private static boolean yes(Object value) { return value instanceof String s ? !s.isEmpty() : num(value) != 0; }
    public static Expr constant(Object value) { return env -> value; }
    /**
     * Leftover input after a complete expression is an error, so "1 2" throws instead of returning
     * 1.
     */
    public static Expr compile(String source) { Parser p = new Parser(source); Expr e = p.ternary(); p.space(); if (p.pos != source.length()) throw new IllegalArgumentException("Unsupported Molang: " + source.substring(p.pos)); return e; }

    /**
     * Each math.random call site takes a fresh salt at compile time. Two random calls in one
     * expression therefore differ even with the same arguments.
     */
    private static final AtomicInteger RANDOM_IDS = new AtomicInteger();
    private static final class Parser {
        final String s; int pos; Parser(String s) { this.s = s; }
        void space() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
        boolean take(String token) { space(); if (s.startsWith(token, pos)) { pos += token.length(); return true; } return false; }
        void need(String token) { if (!take(token)) throw new IllegalArgumentException("Expected " + token + " in " + s + " at " + pos); }
        /**
         * Both branches parse as ternary again, so a ? b : c ? d : e groups to the right. Only the
         * chosen branch is evaluated.
         */
        Expr ternary() { Expr condition = or(); if (take("?")) { Expr yes = ternary(); need(":"); Expr no = ternary(); return env -> yes(condition.get(env)) ? yes.get(env) : no.get(env); } return condition; }
        Expr or() { Expr left = and(); while (take("||")) { Expr l = left, r = and(); left = env -> yes(l.get(env)) || yes(r.get(env)); } return left; }
        Expr and() { Expr left = compare(); while (take("&&")) { Expr l = left, r = compare(); left = env -> yes(l.get(env)) && yes(r.get(env)); } return left; }
        Expr compare() {
            Expr left = add();
            while (true) {
                String op = null;
                // Two-character operators are tried before < and > so that <= is not read as <
                // followed by a stray =.
                for (String candidate : new String[]{"==", "!=", "<=", ">=", "<", ">"}) if (take(candidate)) { op = candidate; break; }
                if (op == null) return left;
                Expr l = left, r = add(); String o = op;
                // Equality compares as objects if either side is a string, and numerically
                // otherwise; ordering is always numeric. Chains fold left, so 1 < 2 < 3 is (1 < 2)
                // < 3, which is true.
                left = env -> { Object a = l.get(env), b = r.get(env); boolean eq = a instanceof String || b instanceof String ? Objects.equals(a,b) : num(a) == num(b);
                    return switch (o) { case "==" -> eq; case "!=" -> !eq; case "<" -> num(a) < num(b); case ">" -> num(a) > num(b); case "<=" -> num(a) <= num(b); default -> num(a) >= num(b); };
                };
            }
        }
        Expr add() {
            Expr left = mul();
            while (true) {
                boolean add = take("+");
                if (!add && !take("-")) return left;
                Expr l = left, r = mul();
                left = env -> add ? l.number(env) + r.number(env)
                    : l.number(env) - r.number(env);
            }
        }
        Expr mul() {
            Expr left = unary();
            while (true) {
                String op = take("*") ? "*" : take("/") ? "/" : take("%") ? "%" : null;
                if (op == null) return left;
                // Division or modulo by zero yields 0, so 5 / 0 evaluates to 0.
                Expr l = left, r = unary(); String o = op; left = env -> { double b=r.number(env); return o.equals("*") ? l.number(env)*b : b == 0 ? 0 : o.equals("/") ? l.number(env)/b : l.number(env)%b; };
            }
        }
        Expr unary() { if (take("!")) { Expr e = unary(); return env -> !yes(e.get(env)); } if (take("-")) { Expr e = unary(); return env -> -e.number(env); } if (take("+")) return unary(); return atom(); }
        Expr atom() {
            space(); if (take("(")) { Expr e = ternary(); need(")"); return e; } if (pos >= s.length()) throw new IllegalArgumentException("Missing expression " + s);
            // Quoted strings have no escape sequences; each string ends at the next matching
            // quote.
            char q = s.charAt(pos); if (q == '\'' || q == '"') { int start=++pos; while (pos < s.length() && s.charAt(pos) != q) pos++; String v=s.substring(start,pos); if(pos==s.length()) throw new IllegalArgumentException("Unclosed string"); pos++; return constant(v); }
            // Digits and dots are taken greedily, so 1.2.3 reaches parseDouble and throws
            // NumberFormatException.
            if (Character.isDigit(q) || q == '.') { int start=pos++; while (pos<s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos)=='.')) pos++; return constant(Double.parseDouble(s.substring(start,pos))); }
            int start=pos; while (pos<s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos)=='_' || s.charAt(pos)=='.')) pos++; if(start==pos) throw new IllegalArgumentException("Bad expression " + s); String name=s.substring(start,pos);
            if (take("(")) { List<Expr> args=new ArrayList<>(); if(!take(")")) { do args.add(ternary()); while(take(",")); need(")"); }
                // Trig functions take degrees. Argument counts are not checked here, so math.min
                // with one argument fails only when evaluated.
                return switch (name) { case "q.property", "query.property" -> env -> env.property(String.valueOf(args.get(0).get(env))); case "math.random" -> { int salt = RANDOM_IDS.incrementAndGet(); yield env -> env.random(salt, args.get(0).number(env), args.get(1).number(env)); } case "math.abs" -> env -> Math.abs(args.get(0).number(env)); case "math.cos" -> env->Math.cos(Math.toRadians(args.get(0).number(env))); case "math.sin" -> env->Math.sin(Math.toRadians(args.get(0).number(env))); case "math.min" -> env->Math.min(args.get(0).number(env),args.get(1).number(env)); case "math.max" -> env->Math.max(args.get(0).number(env),args.get(1).number(env)); default -> throw new IllegalArgumentException("Unsupported function " + name); };
            }
            // Any other identifier, such as q.life_time, is looked up through env.value on every
            // evaluation.
            if (name.equals("true")) return constant(1); if(name.equals("false")) return constant(0); return env->env.value(name);
        }
    }
}
