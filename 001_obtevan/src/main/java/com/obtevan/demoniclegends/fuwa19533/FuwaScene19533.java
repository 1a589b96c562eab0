package com.obtevan.demoniclegends.fuwa19533;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Where the floating pieces of each Fuwa move are at a given age. The server uses the same parts
 * for contact hits (FuwaEffectEntity19533) that the client draws (FuwaEffectRenderer19533), so
 * both agree on where a piece lands and when.
 */
public final class FuwaScene19533 {
    /**
     * One drawn piece: model is the mesh id under geo/fuwa/, yaw/pitch/roll are in degrees, and
     * snow swaps the piece's stone for ice and snow.
     */
    public record Part(int index, String model, Vec3 at, float yaw, float pitch, float roll, float scale, boolean snow) {}

    private FuwaScene19533() {}

    /** Yaw in degrees from one point toward another, 0 facing +Z, as entity yaw is measured. */
    public static float yaw(Vec3 from, Vec3 to) {
        return (float) Math.toDegrees(Math.atan2(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_));
    }

    /**
     * Kick weight 0..1 of one leg (side 0 right, 1 left). Move 4 is one right kick over ticks
     * 14..22; move 5 alternates legs on each sweep at 15, 19, ..., 51, each lasting 4 ticks.
     */
    public static float kick(int move, int side, double age) {
        if (move == 4) return side == 0 && age >= 14 && age <= 22 ? (float) Math.sin(Math.PI * (age - 14) / 8.0) : 0.0f;
        if (move != 5) return 0.0f;
        for (int sweep = 0; sweep < 10; sweep++) {
            double t = age - (15 + 4 * sweep);
            if (sweep % 2 == side && t >= 0 && t <= 4) return (float) Math.sin(Math.PI * t / 4.0);
        }
        return 0.0f;
    }

    /** Piece i of six circling the hand: radius 2.2, 1.2 up, 18 degrees per tick. */
    public static Vec3 orbit(Vec3 hand, int index, double tick) {
        double angle = Math.toRadians(tick * 18.0 + index * 60.0);
        return hand.m_82520_(Math.cos(angle) * 2.2, 1.2, Math.sin(angle) * 2.2);
    }

    /**
     * Tick at which part index reaches the aim. For move 8 it counts from the release.
     */
    public static int arrive(int move, int index) {
        return switch (move) {
            case 1 -> 30 + 6 * index;
            case 3 -> 35;
            case 5 -> 19 + 4 * index;
            case 6 -> 24 + 4 * index;
            case 8 -> 6 + 2 * index;
            default -> 35;
        };
    }

    /** Reach of one part's hit around its position. */
    public static double contactRadius(int move) {
        return switch (move) {
            case 1 -> 3.0;
            case 3 -> 3.5;
            case 6 -> 2.0;
            case 8 -> 1.5;
            case 10 -> 8.0;
            default -> 2.0;
        };
    }

    private static double clamp(double t) { return Math.max(0.0, Math.min(1.0, t)); }

    /** From start to end with an arc of the given height at the middle. */
    private static Vec3 flight(Vec3 start, Vec3 end, double t, double arc) {
        return start.m_82549_(end.m_82546_(start).m_82490_(t)).m_82520_(0, Math.sin(Math.PI * t) * arc, 0);
    }

    /**
     * Parts of a move at an age. origin is where the move began, aim its focus, hand the owner's
     * position, and extra the orbit release tick + 1 (0 while unreleased).
     */
    public static List<Part> parts(int move, double age, Vec3 origin, Vec3 aim, Vec3 hand, int extra) {
        List<Part> parts = new ArrayList<>();
        float facing = yaw(hand, aim);
        double rad = Math.toRadians(facing);
        switch (move) {
            case 1, 3, 6 -> {
                // Lions: move 1 sends three side by side, move 3 closes four in from all sides,
                // move 6 sends seven small ones one after another.
                int count = move == 1 ? 3 : move == 3 ? 4 : 7;
                for (int i = 0; i < count; i++) {
                    int arrive = arrive(move, i);
                    int launch = move == 6 ? arrive - 12 : 20;
                    if (age < launch || age > arrive + 8) continue;
                    Vec3 start;
                    if (move == 3) {
                        double around = Math.toRadians(90.0 * i);
                        start = aim.m_82520_(Math.cos(around) * 10.0, 2.0, Math.sin(around) * 10.0);
                    } else {
                        double offset = move == 1 ? (i - 1) * 2.0 : 0.0;
                        start = origin.m_82520_(Math.cos(rad) * offset, 1.0, Math.sin(rad) * offset);
                    }
                    Vec3 at = flight(start, aim, clamp((age - launch) / (arrive - launch)), 2.0);
                    parts.add(new Part(i, "earth_lion", at, move == 3 ? yaw(start, aim) : facing, 0.0f, 0.0f,
                            move == 6 ? 0.6f : 1.2f, false));
                }
            }
            case 5 -> {
                // Ten blades kicked from the owner's legs, one every 4 ticks from tick 15.
                for (int i = 0; i < 10; i++) {
                    int arrive = arrive(5, i);
                    if (age < arrive - 4 || age > arrive + 2) continue;
                    Vec3 at = flight(hand.m_82520_(0, 0.8, 0), aim, clamp((age - arrive + 4) / 4.0), 0.0);
                    parts.add(new Part(i, "leg_blade", at, facing, 90.0f, i % 2 == 0 ? 20.0f : -20.0f, 1.5f, false));
                }
            }
            case 8 -> {
                // Six pieces circle the hand until released, then each flies to the aim in turn.
                for (int i = 0; i < 6; i++) {
                    Vec3 at;
                    if (extra == 0) at = orbit(hand, i, age);
                    else {
                        int release = extra - 1;
                        if (age > release + arrive(8, i) + 4) continue;
                        at = flight(orbit(hand, i, release), aim, clamp((age - release) / arrive(8, i)), 1.0);
                    }
                    parts.add(new Part(i, "island", at, (float) (age * 18.0 + i * 60.0), (float) (age * 11.0), 0.0f, 0.35f, false));
                }
            }
            case 10 -> {
                // The colossal lion rises out of the ground at the aim and bites from tick 35 on.
                if (age >= 20) parts.add(new Part(0, "earth_lion", aim.m_82520_(0, -6.0 * (1.0 - clamp((age - 20) / 15.0)), 0),
                        facing, 0.0f, 0.0f, 4.0f, false));
            }
            case 2 -> {
                // The lion that swallows and crushes the pulled victims, from 25 to the crush.
                if (age >= 25 && age <= 140) parts.add(new Part(0, "earth_lion", aim, facing, 0.0f, 0.0f,
                        (float) (1.0 + 1.5 * clamp((age - 25) / 33.0)), false));
            }
            case 4 -> {
                // The water that holds the victims until the release at 143.
                if (age >= 42 && age <= 143) parts.add(new Part(0, "water_volume", aim, facing, 0.0f, 0.0f, 2.0f, false));
            }
            case 7 -> {
                // A lion erupting from under the aim, up by tick 22.
                if (age >= 10 && age <= 40) parts.add(new Part(0, "earth_lion", aim.m_82520_(0, -4.0 * (1.0 - clamp((age - 10) / 12.0)), 0),
                        facing, -70.0f, 0.0f, 1.5f, false));
            }
            case 11, 13 -> {
                // A floating island (11) or boulder (13) dropped on the aim, landing at 112 or 69.
                int land = move == 11 ? 112 : 69;
                double height = move == 11 ? 60.0 : 40.0;
                int fall = move == 11 ? 40 : 30;
                if (age <= land + 15) parts.add(new Part(0, "island", aim.m_82520_(0, height * (1.0 - clamp((age - fall) / (land - fall))), 0),
                        facing, 0.0f, 0.0f, move == 11 ? 6.0f : 2.5f, false));
            }
            default -> { }
        }
        return parts;
    }
}
