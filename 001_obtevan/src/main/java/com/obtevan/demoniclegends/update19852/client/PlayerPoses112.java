/*
 * Records which ability clip each player cast and turns either that clip or the clip chosen from
 * the rig entity's state into arm, leg and body angles on a HumanoidModel. record stores a named
 * clip with its start tick in a shared weak map. imu later reads that map when the rig has no
 * action running, and drops entries once their duration has passed. human holds the per-clip pose
 * formulas. loki instead aims each arm from points sampled on the rig's skeleton. Every posing
 * path ends with sleeves, so the PlayerModel layer parts receive the final limb values.
 */
package com.obtevan.demoniclegends.update19852.client;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.client.FruitFormClient;
import com.obtevan.demoniclegends.update19852.FruitLease112;
import com.obtevan.demoniclegends.upgrade.LokiSkinRule;
import com.obtevan.neronaimu.ImuEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Skeletal poses for player zoan avatars: ability clips are replayed as bone
 *  rotations onto the standard humanoid rig. */
public final class PlayerPoses112 {
    /**
     * A clip name paired with the tick at which it started; imu subtracts start from the current
     * tick to get elapsed time.
     */
    private record Clip(String name, long start) {}
    /**
     * Weak keys let a player's entry disappear once the player object is no longer referenced
     * elsewhere, so no explicit cleanup is needed when players leave.
     */
    private static final Map<Player, Clip> CLIPS = new WeakHashMap<>();

    /** Remembers the clip a player cast. Repeats of the same clip within two ticks
     *  are ignored; a running clip is only replaced on restart or after a second. */
    public static void record(Player player, String clip, boolean restart) {
        // These are the same gates imu applies, so clips are stored only for players whose rig imu
        // would actually pose; a "sprint2" clip is never stored.
        FruitForms.State state = FruitForms.state(player);
        if (FruitAbility.kind(player) != 1 || !FruitLease112.using(player) ||
                (state != null && state.kind() != 0 && state.kind() != 11) ||
                clip.equals("sprint2")) return;
        Clip old = CLIPS.get(player);
        long now = player.m_9236_().m_46467_();
        // Casting the same clip again within two ticks of its start changes nothing, so repeated
        // calls from consecutive events do not restart the animation.
        if (old != null && old.name.equals(clip) && now - old.start < 2L) {
            return;
        }
        // A new clip replaces a running one only on restart or after more than 20 ticks: with
        // "kick" stored at tick 100, a "punch" at tick 110 with restart false is dropped and
        // "kick" keeps playing.
        if (restart || old == null || now - old.start > 20L) {
            CLIPS.put(player, new Clip(clip, now));
        }
        return;
    }

    private PlayerPoses112() {}

    /**
     * Clamps x to [0,1] and applies the smoothstep curve 3x² − 2x³. For example t(0.5) = 0.5 and
     * t(0.25) = 0.15625, with flat ends at 0 and 1.
     */
    private static float t(float x) {
        x = Math.max(0f, Math.min(1f, x));
        return x * x * (3f - 2f * x);
    }

    private static float pulse(float time, float hold, float end) {
        // Rises smoothly from 0 to 1 over [0, hold], then falls back to 0 over [hold, end]. The
        // .05 floor avoids dividing by zero when end ≤ hold. Example: pulse(0.1, .2, .6) = t(0.5)
        // = 0.5, and any time past end gives 0.
        return time <= hold ? t(time / hold) : 1f - t((time - hold) / Math.max(.05f, end - hold));
    }

    private static void set(ModelPart part, float x, float y, float z) {
        part.f_104203_ = x; part.f_104204_ = y; part.f_104205_ = z;
    }

    /**
     * Calls m_104315_ on five PlayerModel parts with the body, left arm, right arm, left leg and
     * right leg as arguments. It must run after the pose is written so these parts get the final
     * values.
     */
    private static void sleeves(HumanoidModel<?> model) {
        if (model instanceof PlayerModel<?> player) {
            player.f_103378_.m_104315_(model.f_102810_); player.f_103374_.m_104315_(model.f_102812_);
            player.f_103375_.m_104315_(model.f_102811_); player.f_103376_.m_104315_(model.f_102814_);
            player.f_103377_.m_104315_(model.f_102813_);
        }
    }

    public static String clip(ImuEntity imu) {
        // The first true test wins, so action 13 or omen outranks guarding, and guarding outranks
        // every ability flag. When no flag matches, combatClip() is returned and may be empty.
        return imu.action() == 13 || imu.omen() ? "omen" : imu.swordGuard() ? "sword_guard" :
                imu.normalBlocking() ? "guard" : imu.action() == 7 ? "gigantification" :
                imu.nemesis() ? "nemesis" : imu.morningStar() ? "morning_star" :
                imu.swordOfWrath() ? "sword_of_wrath" : imu.novaEclipse() ? "nova_eclipse" :
                imu.shadowStigma() ? "shadow_stigma" : imu.summoning() ? "weapon_summon" : imu.combatClip();
    }

    /** Replays a decoded IMU zoan ability on HumanoidModel's public rig. Direct
     *  casts use the decoded action timer; otherwise a recorded clip takes over. */
    public static boolean imu(HumanoidModel<?> model, LivingEntity entity, float delta) {
        // A false return leaves the model untouched for this player.
        if (!(entity instanceof Player player) || FruitAbility.kind(player) != 1 || !FruitLease112.using(player)) return false;
        FruitForms.State state = FruitForms.state(player);
        if (state != null && state.kind() != 0 && state.kind() != 11) return false;
        if (!(FruitFormClient.rig(player) instanceof ImuEntity imu)) return false;
        // The value is clamped to [0,1] and used as the fractional part added to tick-based times.
        float age = Math.max(0f, Math.min(1f, delta - player.f_19797_));
        String key = clip(imu);
        // The rig's own timer is used for a running action, and the combat timer otherwise.
        float time = imu.action() != 0 ? imu.actionTime(age) : imu.combatTime(age);
        Clip remembered = CLIPS.get(player);
        // A recorded clip overrides the rig only while no action is running, so a direct cast
        // always takes precedence.
        if (imu.action() == 0 && remembered != null) {
            // Converts ticks to seconds. For example start 100, current tick 110 and age .5 give
            // 10.5 / 20 = 0.525 s. The clip stays active for at least 0.3 s even if
            // MinePieceBridge reports a shorter duration.
            float elapsed = (player.m_9236_().m_46467_() - remembered.start + age) / 20f;
            if (elapsed >= 0f && elapsed < Math.max(.3f, MinePieceBridge.duration(remembered.name))) {
                key = remembered.name;
                time = elapsed;
            } else {
                CLIPS.remove(player);
            }
        }
        // No clip and no recorded clip means there is nothing to pose.
        if (key.isEmpty()) return false;
        human(model, key, time);
        sleeves(model);
        return true;
    }

    /** Maps a named ability clip onto the biped's arms, legs and body. */
    public static void human(HumanoidModel<?> model, String clip, float time) {
        // Prefixes are stripped so "player_kick" and "minepiece_kick" match the same branch below.
        String n = clip.replace("player_", "").replace("minepiece_", "");
        ModelPart right = model.f_102811_, left = model.f_102812_;
        pulse(time, .25f, .85f);
        set(right, -.15f, 0f, .03f); set(left, -.15f, 0f, -.03f); set(model.f_102810_, 0f, 0f, 0f);
        // The branch order decides shared substrings: "sword_guard" matches here and never reaches
        // the sword branch. Each branch returns after writing its pose over the neutral values set
        // just above.
        if (n.contains("guard")) {
            set(right, -1.15f, -.32f, .08f); set(left, -1.15f, .32f, -.08f); return;
        }
        if (n.equals("nova_eclipse") || n.equals("gigantification") || n.contains("both_arm_up")) {
            float s = t(time / .5f); set(right, -2.95f*s, 0, .16f*s); set(left, -2.95f*s, 0, -.16f*s); return;
        }
        if (n.equals("omen") || n.equals("nemesis") || n.contains("both_arm_front")) {
            float s = t(time / .3f); set(right, -1.45f*s, -.12f, .12f); set(left, -1.45f*s, .12f, -.12f); return;
        }
        if (n.equals("morning_star") || n.equals("sword_of_wrath") || n.contains("overhead") || n.contains("both_arm_ground")) {
            // p raises and lowers the right arm over 1.5 s. From 0.65 s, s blends its x angle from
            // −2.8 toward −1.1 over 0.22 s. At 0.65 s that gives x = −2.8, and at 0.87 s about
            // −1.1·p.
            float p = pulse(time, .65f, 1.5f), s = t((time-.65f)/.22f);
            set(right, -2.8f*p*(1f-s)-1.1f*p*s, -.2f*p, .12f*p);
            set(left, -.7f*p, .1f, -.1f); set(model.f_102810_, .12f*p, 0, 0); return;
        }
        if (n.equals("weapon_summon")) {
            // w reaches 1 by 0.45 s, holds, then fades out over 0.5 s starting at 1.35 s.
            float w = t(time / .45f) * (1f - t((time-1.35f)/.5f));
            set(right, -1.6f*w, -.15f*w, .3f*w); set(left, -.35f*w, 0, -.1f); return;
        }
        if (n.contains("sword") || n.contains("kamusari") || n.contains("hakoku")) {
            // As w goes from 0 to 1, the right arm's y angle sweeps from 0.8 to −0.8, scaled by q.
            // The sign is flipped when the name contains "left", mirroring the sweep and the body
            // twist.
            float q = pulse(time, .28f, .75f), w = t(time / .42f);
            boolean l = n.contains("left");
            set(right, -1.45f*q, (l?1:-1)*(.8f-1.6f*w)*q, .08f*q);
            set(left, -.55f*q, .15f, -.12f); set(model.f_102810_, .04f*q, (l?-1:1)*.18f*q, 0); return;
        }
        if (n.contains("kick") || n.contains("leg_front")) {
            float q = pulse(time, .2f, .6f); ModelPart leg = n.contains("left") ? model.f_102814_ : model.f_102813_;
            set(leg, -1.45f*q, 0, 0); set(right, -.6f*q, 0, .15f); set(left, -.6f*q, 0, -.15f); return;
        }
        // The fallback pose is a one-arm strike. The arm named by "left" (or the right arm if
        // absent) reaches to −1.58·q while the other arm and the body counter-rotate.
        boolean leftSide = n.contains("left"); float q = pulse(time, .18f, .55f);
        set(leftSide ? left : right, -1.58f*q, leftSide ? .12f : -.12f, leftSide ? -.04f : .04f);
        set(leftSide ? right : left, -.55f*q, leftSide ? -.18f : .18f, leftSide ? .08f : -.08f);
        set(model.f_102810_, .035f*q, leftSide ? -.12f*q : .12f*q, 0);
    }

    private static void direction(ModelPart part, Vector3f origin, Vector3f target) {
        Vector3f d = new Vector3f(target).sub(origin).mul(-1f,-1f,1f); // Minecraft pose basis
        // A near-zero vector cannot be normalized, so the part keeps its earlier angles when
        // origin and target coincide.
        if (d.lengthSquared() < 1.0e-7) return;
        // Finds the rotation taking the part's +Y axis onto the shoulder-to-palm direction and
        // writes its ZYX Euler angles as the part's x, y and z.
        Quaternionf q = new Quaternionf().rotationTo(new Vector3f(0f,1f,0f), d.normalize());
        Vector3f e = q.getEulerAnglesZYX(new Vector3f());
        set(part, e.x, e.y, e.z);
    }

    /** Aims Loki's arms along the sampled rig's shoulder-to-palm directions; without
     *  an action the combat clip is replayed as a biped pose. */
    public static void loki(HumanoidModel<?> model, LivingEntity entity, float delta) {
        if (!(entity instanceof Player player) || !LokiSkinRule.player(player)
                || !(FruitFormClient.rig(player) instanceof LegendEntity legend) || legend.dragon()) return;
        // The same clamped fraction as in imu.
        float time = Math.max(0f, Math.min(1f, delta - player.f_19797_));
        // With no action, only the combat clip is posed, if there is one; sleeves runs either way.
        if (legend.action() == 0) {
            if (!legend.combatClip().isEmpty()) human(model, legend.combatClip(), legend.combatTime(time));
            sleeves(model); return;
        }
        // Matrices 13 and 15 place the right shoulder and palm sockets, and 5 and 7 the left ones;
        // all four must exist in the sampled array.
        Matrix4f[] pose = RigPose.sample(legend, time, false);
        direction(model.f_102811_, pose[13].transformPosition(LokiHandConstraint.socket("right_shoulder")),
                pose[15].transformPosition(LokiHandConstraint.socket("right_palm")));
        direction(model.f_102812_, pose[5].transformPosition(LokiHandConstraint.socket("shoulder")),
                pose[7].transformPosition(LokiHandConstraint.socket("left_palm")));
        set(model.f_102810_, 0f, 0f, 0f); sleeves(model);
    }
}
