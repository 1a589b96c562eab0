/*
 * Places the arms and hands of an actor in the Nika form in world space. It samples a rig
 * animation loaded from a bundled JSON file and rotates bone pivots by the actor's body yaw. A
 * per-thread Clock carries the current move id and age, set by context or point and read by hand
 * and fist. pose caches one frame per actor, reused within a tick, and publish can insert a
 * rendered frame. Helpers then build attack geometry for moves 26, 29 and 30, while nativeOwner
 * and attachNative find a gomu arm's owner and snap the arm to the owner's joint.
 */
package com.obtevan.demoniclegends.update19878;

import com.obtevan.demoniclegends.combat19538.Gear5Scene19538;
import com.obtevan.demoniclegends.combat19542.BajrangVisual19542;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.update19867.FormScene127;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19867.client.NativeSample127;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class NikaArms150 {

    private NikaArms150() {
    }

    /**
     * Move id and animation age for the current thread. Values stored through context are always
     * finite and non-negative.
     */
    private record Clock(int move, double age) {
    }

    /**
     * The initial clock is move 0 at age 0, which clip maps to the default idle animation. It
     * applies on any thread where context has not been called or clearContext has removed the
     * value.
     */
    private static final ThreadLocal<Clock> CLOCK =

            ThreadLocal.withInitial(

                    () -> new Clock(

                            0,

                            0D
                    )
            );

    /**
     * rendered is true for frames stored by publish and false for frames sampled by pose. move and
     * age are compared only on sampled frames, and partial is used for yaw interpolation on the
     * client.
     */
    private record Snapshot(

            Gear4Rig19529.Frame frame,

            int tick,

            float partial,

            int move,

            double age,

            boolean rendered
    ) {
    }

    /**
     * Weak keys let unloaded actors drop out of the map, and the synchronized wrapper guards
     * single calls. Once the map holds more than 128 entries it is emptied as a whole rather than
     * trimmed.
     */
    private static final Map<LivingEntity, Snapshot>

            POSES =

            Collections.synchronizedMap(

                    new WeakHashMap<>()
            );

    /**
     * Caches the resolved owner of each gomu arm. It is bounded by the same clear-when-over-128
     * rule as POSES.
     */
    private static final Map<

            EntityGomuArmEntity,

            LivingEntity

            > NATIVE_OWNERS =

            Collections.synchronizedMap(

                    new WeakHashMap<>()
            );

    /**
     * Holder class so the rig is parsed on first access to Model.RIG rather than when NikaArms150
     * loads. A failure inside load is thrown from the static initializer, so later accesses fail
     * as well.
     */
    private static final class Model {

        private static final Gear4Rig19529
                RIG = load();

        private static Gear4Rig19529 load() {

            try (InputStream stream =

                         NikaArms150.class.getResourceAsStream(

                                 "/assets/demoniclegends/"
                                         +

                                         "forms/nika127.json"
                         )) {

                // getResourceAsStream returns null for a missing resource, which is turned into an
                // IOException so the catch below reports it the same way as a read failure.
                if (stream == null) {

                    throw new FileNotFoundException(

                            "nika127.json"
                    );
                }

                return new Gear4Rig19529(

                        JsonParser.parseReader(

                                        new InputStreamReader(

                                                stream,

                                                StandardCharsets.UTF_8
                                        )
                                )

                                .getAsJsonObject()
                );

            } catch (IOException error) {

                throw new IllegalStateException(

                        "Nika attachment model",

                        error
                );
            }
        }
    }

    /**
     * Asks FormState127 whether the actor currently chosen by FormScene127 is in the Nika form;
     * hand, fist and point return their inputs unchanged when it is not.
     */
    public static boolean active() {

        return FormState127.nika(

                FormScene127.actor128()
        );
    }

    /**
     * NaN or infinite ages become 0 and negative ages are clamped to 0. The clock stays on this
     * thread until it is replaced or cleared.
     */
    public static void context(

            int move,

            double age
    ) {

        CLOCK.set(

                new Clock(

                        move,

                        Double.isFinite(age)

                                ? Math.max(0D, age)

                                : 0D
                )
        );
    }

    /**
     * Removing the value makes the next CLOCK.get return a fresh Clock(0, 0).
     */
    public static void clearContext() {

        CLOCK.remove();
    }

    /**
     * Maps move ids to clip names, with any unlisted move using the idle clip. Move 30 changes
     * clips on age: age 40 gives right_arm_up, while age 64 and later gives punch_gomu_pistol2.
     */
    public static String clip(

            int move,

            double age
    ) {

        return switch (move) {

            case 29 ->

                    "newera_dawn_cymbal";

            case 21,
                    22 ->

                    "punch_gomu_pistol2";

            case 23,
                    24 ->

                    "punch_gomu_gatling2";

            case 26 ->

                    "gomugomu_lightning";

            case 30 ->

                    age < 64D

                            ? "right_arm_up"

                            : "punch_gomu_pistol2";

            default ->

                    "standing_idle";
        };
    }

    /**
     * Ignored unless the actor is in the Nika form. The frame is stored with its partial tick
     * clamped to 0..1 (1.4 becomes 1) and marked rendered, so on the client pose reuses it for any
     * move during the same tick.
     */
    public static void publish(

            LivingEntity actor,

            Gear4Rig19529.Frame frame,

            float partial
    ) {

        if (!FormState127.nika(actor)) {

            return;
        }

        if (POSES.size() > 128) {

            POSES.clear();
        }

        POSES.put(

                actor,

                new Snapshot(

                        frame,

                        actor.f_19797_,

                        Math.max(

                                0F,

                                Math.min(

                                        1F,

                                        partial
                                )
                        ),

                        0,

                        0D,

                        true
                )
        );
    }

    /**
     * Returns the frame for an actor at a move and age, sampling the rig only when the cached
     * snapshot does not fit the request, and caching any freshly sampled frame.
     */
    private static Snapshot pose(

            LivingEntity actor,

            int move,

            double age
    ) {

        Snapshot previous =

                POSES.get(actor);

        // A cached snapshot is reused only within the same actor tick. On the client, any
        // published frame is reused; otherwise a sampled frame is reused only for the same move
        // and exactly the same age. For example, age 10.0 then 10.5 in one tick samples twice.
        if (previous != null

                && previous.tick()

                == actor.f_19797_

                && (

                (actor.m_9236_().f_46443_

                        && previous.rendered())

                        || (

                        !previous.rendered()

                                && previous.move() == move

                                && previous.age() == age
                )
        )) {

            return previous;
        }

        // Clip time is age divided by 20, so age 40 samples 2.0 seconds in. The actor's tick count
        // divided by 20 is passed as a second time value.
        Gear4Rig19529.Frame frame =

                NativeSample127.sample(

                        Model.RIG,

                        clip(

                                move,

                                age
                        ),

                        age / 20D,

                        actor.f_19797_ / 20D
                );

        // Sampled snapshots carry partial 0, so on the client joint interpolates between the
        // previous and current body yaw using only the previous one.
        Snapshot result =

                new Snapshot(

                        frame,

                        actor.f_19797_,

                        0F,

                        move,

                        age,

                        false
                );

        if (POSES.size() > 128) {

            POSES.clear();
        }

        POSES.put(

                actor,

                result
        );

        return result;
    }

    /**
     * Linear search by bone name. An absent bone throws IllegalStateException carrying the name
     * rather than returning a sentinel.
     */
    private static int index(

            Gear4Rig19529.Frame frame,

            String name
    ) {

        for (int i = 0; i < frame.bones().size(); i++) {

            if (frame.bones()

                    .get(i)

                    .name()

                    .equals(name)) {

                return i;
            }
        }

        throw new IllegalStateException(name);
    }

    /**
     * A negative side selects the right bone and zero or positive selects the left, while hand
     * picks the hand bone instead of the arm. Pivots are divided by 16, so a pivot of (5, 22, 0)
     * becomes (0.3125, 1.375, 0). The hand point is lowered by a fixed amount before the bone
     * matrix moves the point into the rig's animated space.
     */
    public static Vector3f localJoint(

            Gear4Rig19529.Frame frame,

            int side,

            boolean hand
    ) {

        int bone =

                index(

                        frame,

                        (side < 0

                                ? "right_"

                                : "left_")

                                + (hand

                                ? "hand"

                                : "arm")
                );

        float[] pivot =

                frame.bones()

                        .get(bone)

                        .pivot();

        return frame.matrices()[bone]

                .transformPosition(new Vector3f(

                        pivot[0] / 16F,

                        pivot[1] / 16F

                                - (hand

                                ? 0.41787776F

                                : 0F),

                        pivot[2] / 16F
                ));
    }

    /**
     * Combines the cached pose with the actor's body yaw to produce a world position offset from
     * body. The local joint is rotated about Y by 180 minus yaw degrees, so yaw 0 turns it 180
     * degrees and yaw 90 turns it 90, then the result is added to body.
     */
    public static Vec3 joint(

            LivingEntity actor,

            Vec3 body,

            int side,

            boolean hand,

            int move,

            double age
    ) {

        Snapshot pose =

                pose(

                        actor,

                        move,

                        age
                );

        Vector3f local =

                localJoint(

                        pose.frame(),

                        side,

                        hand
                );

        // The client interpolates between the previous and current body yaw with the snapshot's
        // partial tick, while the server uses the current body yaw directly.
        float yaw =

                actor.m_9236_().f_46443_

                        ? Mth.m_14189_(

                        pose.partial(),

                        actor.f_20884_,

                        actor.f_20883_
                )

                        : actor.f_20883_;

        // The quaternion transform writes into local in place, so the vector added below is
        // already rotated.
        new Quaternionf()

                .rotationY(

                        (float)

                                Math.toRadians(

                                        180F - yaw
                                )
                )

                .transform(local);

        return body.m_82520_(

                local.x,

                local.y,

                local.z
        );
    }

    /**
     * Returns base unchanged when the scene actor is not in the Nika form. Otherwise it reads this
     * thread's Clock, so context or point must have run earlier on the same thread for the pose to
     * follow the current move rather than idle.
     */
    public static Vec3 hand(

            Vec3 base,

            Vec3 body,

            int side
    ) {

        if (!active()) {

            return base;
        }

        Clock clock =

                CLOCK.get();

        return joint(

                FormScene127.actor128(),

                body,

                side,

                false,

                clock.move(),

                clock.age()
        );
    }

    /**
     * Even indexes map to the right side and odd ones to the left, so 0 is right and 1 is left.
     * The pose is always move 23 at an age equal to the actor's tick count, measured from the
     * actor's current position.
     */
    public static Vec3 socket(

            LivingEntity actor,

            int index
    ) {

        return joint(

                actor,

                actor.m_20182_(),

                index % 2 == 0

                        ? -1

                        : 1,

                false,

                23,

                actor.f_19797_
        );
    }

    /**
     * Returns base unless the target is a living entity in the Nika form. Otherwise it uses the
     * target's position interpolated by partial as the body and samples move 29 at the target's
     * tick count.
     */
    public static Vec3 cymbalShoulder(

            Vec3 base,

            Entity target,

            int side,

            float partial
    ) {

        return target instanceof LivingEntity actor

                && FormState127.nika(actor)

                ? joint(

                actor,

                actor.m_20318_(partial),

                side,

                false,

                29,

                actor.f_19797_
        )

                : base;
    }

    /**
     * Outside move 30 the base scale is multiplied by 7.13178 and capped at 5, so 0.5 gives about
     * 3.566 and 1 gives 5. Move 30 ignores base and follows the same age curve as fist30.
     */
    public static float fist(

            float base
    ) {

        if (!active()) {

            return base;
        }

        Clock clock =

                CLOCK.get();

        if (clock.move()

                == 30) {

            return (float)

                    (

                            2D

                                    + 4D

                                    * Gear5Scene19538.ease(

                                    clock.age()

                                            / 60D
                            )
                    );
        }

        return Math.min(

                5F,

                base * 7.13178F
        );
    }

    /**
     * Only moves 26 and 30 lift; every other move returns 0. The lift is 2 times the eased value
     * of age divided by 20.
     */
    public static double rise(

            int move,

            double age
    ) {

        return move != 26

                && move != 30

                ? 0D

                : 2D

                * Gear5Scene19538.ease(

                age / 20D
        );
    }

    /**
     * Unit vector from one point to another. Near-coincident points, with squared distance under
     * 1e-8, fall back to +Z instead of normalizing a near-zero vector.
     */
    private static Vec3 direction(

            Vec3 from,

            Vec3 to
    ) {

        Vec3 delta =

                to.m_82546_(from);

        return delta.m_82556_()

                < 1.0E-8D

                ? new Vec3(

                0D,

                0D,

                1D
        )

                : delta.m_82541_();
    }

    /**
     * Depends only on age rather than on the thread clock, so callers can compute the move-30 fist
     * scale for any age.
     */
    public static float fist30(

            double age
    ) {

        return (float)

                (

                        2D

                                + 4D

                                * Gear5Scene19538.ease(

                                age / 60D
                        )
                );
    }

    /**
     * The leading point sits past the shoulder toward point at a distance of 2 plus 1.90625 times
     * the fist scale. Before age 64 the tip stays there. After that it blends toward point by an
     * eased fraction whose argument reaches 1 at age 92.
     */
    public static Vec3 tip30(

            double age,

            Vec3 cymbalShoulder,

            Vec3 point
    ) {

        Vec3 leading =

                cymbalShoulder

                        .m_82549_(

                                direction(

                                        cymbalShoulder,

                                        point
                                )

                                        .m_82490_(

                                                2D
                                                        + 1.90625D

                                                        * fist30(age)
                                        )
                        );

        return age < 64D

                ? leading

                : Gear5Scene19538.mix(

                leading,

                point,

                Gear5Scene19538.ease(

                        (age - 64D) / 28D
                )
        );
    }

    /**
     * Returns fallback unless the scene actor is in the Nika form. Move 26 tracks the right hand
     * joint until age 36 and then blends toward projectedPoint, with the eased argument reaching 1
     * at age 50. Move 30 delegates to tip30 from the right arm joint, and every other move returns
     * fallback.
     */
    public static Vec3 point(

            Vec3 fallback,

            int move,

            double age,

            Vec3 body,

            Vec3 difference,

            Vec3 projectedPoint,

            int side
    ) {

        if (!active()) {

            return fallback;
        }

        // Setting the clock here, even for moves that end in fallback, means later hand and fist
        // calls on this thread see the same move and age.
        context(

                move,

                age
        );

        LivingEntity actor =

                FormScene127.actor128();

        if (move == 26) {

            Vec3 shoulder =

                    joint(

                            actor,

                            body,

                            -1,

                            true,

                            move,

                            age
                    );

            return age < 36D

                    ? shoulder

                    : Gear5Scene19538.mix(

                    shoulder,

                    projectedPoint,

                    Gear5Scene19538.ease(

                            (age - 36D) / 14D
                    )
            );
        }

        if (move == 30) {

            Vec3 shoulder =

                    joint(

                            actor,

                            body,

                            -1,

                            false,

                            move,

                            age
                    );

            return tip30(

                    age,

                    shoulder,

                    projectedPoint
            );
        }

        return fallback;
    }

    /**
     * Builds a three-point chain along the shoulder-to-point direction for move 30. first is the
     * tip from point, and each later point steps back from the previous one by a fixed multiple of
     * the fist scale. Because the shoulder joint is requested again inside point with the same
     * move and age, pose normally reuses the cached frame.
     */
    public static BajrangVisual19542.Pose bajrang(

            double age,

            Vec3 body,

            Vec3 difference,

            Vec3 point
    ) {

        context(

                30,

                age
        );

        LivingEntity actor =

                FormScene127.actor128();

        Vec3 shoulder =

                joint(

                        actor,

                        body,

                        -1,

                        false,

                        30,

                        age
                );

        Vec3 direction =

                direction(

                        shoulder,

                        point
                );

        // Same value fist30 would return for this age.
        float fist =

                (float)

                        (

                                2D

                                        + 4D

                                        * Gear5Scene19538.ease(

                                        age / 60D
                                )
                        );

        Vec3 first =

                point(

                        Vec3.f_82478_,

                        30,

                        age,

                        body,

                        difference,

                        point,

                        0
                );

        // Each step goes back along the direction: with a fist scale of 4, second lies 4.875
        // behind first and third lies a further 2.75 behind second.
        Vec3 second =

                first.m_82549_(

                        direction.m_82490_(

                                -1.21875D * fist
                        )
                );

        Vec3 third =

                second.m_82549_(

                        direction.m_82490_(

                                -0.6875D * fist
                        )
                );

        return new BajrangVisual19542.Pose(

                first,

                second,

                third,

                shoulder,

                direction,

                fist
        );
    }

    /**
     * Returns null for anything that is not a gomu arm. A cached owner is reused only while it is
     * alive, still in the Nika form and in the same level as the arm. Otherwise the owner is
     * resolved from the arm's own owner data, and the result is cached only when it is a living
     * Nika entity.
     */
    public static LivingEntity nativeOwner(

            Entity native_
    ) {

        if (!(native_ instanceof EntityGomuArmEntity arm)) {

            return null;
        }

        LivingEntity cached =

                NATIVE_OWNERS.get(arm);

        if (cached != null

                && cached.m_6084_()

                && FormState127.nika(cached)

                && cached.m_9236_()

                == arm.m_9236_()) {

            return cached;
        }

        Entity owner =

                arm.m_269323_();

        UUID owner_uuid =

                arm.m_21805_();

        // On the server, a parseable OWNER_UUID string in the arm's persistent data replaces the
        // owner UUID. A missing key reads as empty and is skipped, a malformed string is ignored
        // so the arm's owner UUID stays, and the level then looks the UUID up.
        if (owner == null

                && arm.m_9236_()

                instanceof ServerLevel level) {

            String saved =

                    arm.getPersistentData()

                            .m_128461_(

                                    "OWNER_UUID"
                            );

            try {

                if (!saved.isEmpty()) {

                    owner_uuid =

                            UUID.fromString(

                                    saved
                            );
                }

            } catch (IllegalArgumentException ignored) {
            }

            if (owner_uuid != null) {

                owner =

                        level.m_8791_(

                                owner_uuid
                        );
            }
        }

        // The client cannot look entities up by UUID in the level, so it searches living entities
        // within 128 blocks of the arm's bounding box that match the UUID and are in the Nika
        // form, taking the first match.
        if (owner == null

                && owner_uuid != null

                && arm.m_9236_().f_46443_) {

            final UUID expected =

                    owner_uuid;

            List<LivingEntity> found =

                    arm.m_9236_()

                            .m_6443_(

                                    LivingEntity.class,

                                    arm.m_20191_()

                                            .m_82400_(128D),

                                    candidate ->

                                            candidate.m_20148_()

                                                    .equals(

                                                            expected
                                                    )

                                                    && FormState127.nika(

                                                    candidate
                                            )
                            );

            if (!found.isEmpty()) {

                owner =

                        found.get(0);
            }
        }

        if (owner instanceof LivingEntity actor

                && FormState127.nika(actor)) {

            if (NATIVE_OWNERS.size() > 128) {

                NATIVE_OWNERS.clear();
            }

            NATIVE_OWNERS.put(

                    arm,

                    actor
            );

            return actor;
        }

        return null;
    }

    /**
     * Splits arms between sides by entity id parity: id 42 is even and gives -1, the right side,
     * while id 43 gives 1, the left.
     */
    public static int nativeSide(

            EntityGomuArmEntity native_
    ) {

        return (native_.m_19879_() & 1) == 0

                ? -1

                : 1;
    }

    /**
     * Server-only step that ties a gomu arm to its resolved owner. When the arm's stored owner
     * UUID differs from the resolved owner, it is overwritten so later lookups find the same
     * entity. The arm is then moved onto the owner's arm joint for move 21, using the arm's own
     * tick count as the age. Arms without a Nika owner are left alone.
     */
    public static void attachNative(

            EntityGomuArmEntity native_
    ) {

        if (native_.m_9236_().f_46443_) {

            return;
        }

        LivingEntity owner =

                nativeOwner(native_);

        if (owner == null) {

            return;
        }

        if (!owner.m_20148_()

                .equals(

                        native_.m_21805_()
                )) {

            native_.m_21816_(

                    owner.m_20148_()
            );
        }

        Vec3 anchor =

                joint(

                        owner,

                        owner.m_20182_(),

                        nativeSide(native_),

                        false,

                        21,

                        native_.f_19797_
                );

        native_.m_6027_(

                anchor.f_82479_,

                anchor.f_82480_,

                anchor.f_82481_
        );
    }
}
