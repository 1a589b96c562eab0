package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.upgrade.KirinEntity;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.neronaimu.MinePieceCombat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/** Visual dos modelos centauro (corpo de cavalo com tronco humano): pose de
 * combate da parte de cima e itens nas mãos. */
@OnlyIn(Dist.CLIENT)
public final class CentaurVisual80 {
    private static final String GUARD = "CentaurGuard19821";
    private static final String PLAYER = "CentaurPlayer19821";

    /** Cache por geometria: ossos da parte de cima, corpo, mãos e a escala do
     * item (distância do braço à mão direita). */
    private static final class Binding {
        final int[] upper;
        final int body, right, left;
        final float scale;

        Binding(ModelGeometry g) {
            upper = new int[g.names.length];
            // One flag per bone, 1 for upper-body bones. apply reads it to decide which bones the
            // clip may overwrite.
            for (int i = 0; i < g.names.length; i++)
                upper[i] = CentaurVisual80.isUpperBone(g.names[i]) ? 1 : 0;
            body = g.boneIndex("body");
            right = g.boneIndex("right_hand");
            left = g.boneIndex("left_hand");
            int arm = g.boneIndex("right_arm");
            // For example, right_arm pivot y 24 and right_hand y 2 give 22 / 11 = 2.0; a gap of
            // 5.5 gives 0.5, raised to 0.75.
            scale = arm >= 0 && right >= 0
                    ? Math.max(0.75f, Math.min(2.5f, Math.abs(g.pivots[arm * 3 + 1] - g.pivots[right * 3 + 1]) / 11.0f))
                    : 1.0f;
        }
    }

    /**
     * Weak keys, so a binding is dropped once its geometry is no longer referenced.
     */
    private static final Map<ModelGeometry, Binding> CACHE = new WeakHashMap<>();

    /** Relógio por entidade do clip sincronizado em andamento. */
    private static final Map<Mob, Clock> CLOCKS = new WeakHashMap<>();

    private static final class Clock {
        String clip;
        float start;
    }

    private static String synced(Mob m) {
        if (m instanceof ElderModelEntity em)
            return em.getSyncedAnimation();
        return null;
    }

    /** Geometria com horse_body e right_arm é centauro. */
    public static boolean centaur(ModelGeometry g) {
        return g.boneIndex("horse_body") >= 0 && g.boneIndex("right_arm") >= 0;
    }

    /** Osso da parte de cima: corpo, cabeça, rosto, braços, mãos e sockets de item. */
    private static boolean isUpperBone(String n) {
        if (n.equals("body") || n.equals("head") || n.equals("face")) return true;
        // "armour" is excluded so armour bones are not treated as arms; any other name containing
        // "arm" is.
        if (n.contains("arm") && !n.contains("armour")) return true;
        if (n.contains("hand")) return true;
        return n.contains("item_socket");
    }

    /** Centauro não usa retarget humanoide. */
    public static HumanoidRetarget retarget(HumanoidRetarget r, ModelGeometry g) {
        return centaur(g) ? null : r;
    }

    public static boolean heldAllowed(CombatProfiles.Body running, CombatProfiles.Body equipped, ModelGeometry g) {
        return running == equipped || centaur(g);
    }

    /** Copia itens e estado de golpe do jogador para a entidade e marca se ele guarda ou corre. */
    public static void prepare(Player player, LivingEntity pony, float pt) {
        if (!(pony instanceof KirinEntity)
                && !(pony instanceof NativeHumans.Killingham)) return;
        pony.m_8061_(EquipmentSlot.MAINHAND, player.m_21205_());
        pony.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_());
        pony.f_20911_ = player.f_20911_;
        pony.f_20913_ = player.f_20913_;
        pony.f_20920_ = player.f_20920_;
        pony.f_20921_ = player.f_20921_;
        pony.getPersistentData().m_128379_(PLAYER, true);
        pony.getPersistentData().m_128379_(GUARD, MinePieceCombat.guarding(player) || player.m_20142_());
    }

    /** Escolhe o clip da parte de cima (guarda, golpe ou clip sincronizado) e aplica. */
    public static void pose(Mob ac, ModelGeometry g, ModelPose p, float pt) {
        if (!centaur(g)) return;
        boolean player = ac.getPersistentData().m_128471_(PLAYER);
        boolean combat = player && ac.getPersistentData().m_128471_(GUARD);
        String clip = null;
        float ct = 0;
        if (combat) clip = "guard";
        else if (player) {
            // jogador: só o golpe do braço
            float sw = ac.m_21324_(pt);
            if (sw > 0) {
                clip = ac.m_21205_().m_41619_() ? "punch_right" : "sword_to_right";
                // Half the swing value becomes clip time, so 0.6 plays the clip at 0.3.
                ct = sw * 0.5f;
            }
        } else {
            // clip sincronizado (fora idle/walk/run) com relógio próprio, até acabar
            String sync = synced(ac);
            Clock clk = CLOCKS.computeIfAbsent(ac, k -> new Clock());
            // For example, f_19797_ 100 with pt 0.5 gives 5.025.
            float lt = (ac.f_19797_ + pt) / 20.0f;
            if (sync != null && g.animations.containsKey(sync)
                    && !sync.equals("idle") && !sync.equals("walk") && !sync.equals("run")) {
                // The clock restarts when the synced name changes. The else branch clears it, so a
                // clip repeated after a gap starts again at zero.
                if (!sync.equals(clk.clip)) { clk.clip = sync; clk.start = lt; }
                clip = sync;
                ct = lt - clk.start;
                // Past the clip's length the clip is dropped, and the fallback below picks swing
                // or guard.
                if (ct > g.animations.get(clip).length) clip = null;
            } else clk.clip = null;
            if (clip == null) {
                // sem clip: golpe do braço ou guarda
                float sw = ac.m_21324_(pt);
                if (sw > 0) {
                    clip = ac.m_21205_().m_41619_() ? "punch_right" : "sword_to_right";
                    ct = sw * 0.5f;
                } else if (MinePieceCombat.guarding(ac)) {
                    // Guard from the mob's own state also straightens the body in apply.
                    combat = true;
                    clip = "guard";
                }
            }
        }
        apply(g, p, clip, ct, combat);
    }

    /** Grava o clip nos ossos da parte de cima; pernas e rabo ficam como estão.
     * O tronco fica limitado, ou reto na guarda. */
    public static void apply(ModelGeometry g, ModelPose p, String clip, float clipTime, boolean peaceSwitch) {
        if (!centaur(g)) return;
        Binding b = CACHE.computeIfAbsent(g, Binding::new);
        ModelAnimation an = clip == null ? null : g.animations.get(clip);
        for (int i = 0; i < g.names.length; i++) {
            if (b.upper[i] == 0) continue;
            // p.values holds 9 floats per bone, plus one extra block of 9 after the last bone.
            int o = i * 9;
            // Slots 3 to 5 of every upper bone are zeroed even when no clip plays; slots 0 to 2
            // are reset only when one does.
            p.values[o + 3] = p.values[o + 4] = p.values[o + 5] = 0;
            if (an != null) {
                p.values[o] = p.values[o + 1] = p.values[o + 2] = 0;
                ModelAnimation.Track[] rs = an.bones.get(g.names[i]);
                if (rs != null && rs[0] != null) {
                    rs[0].sample(Math.max(0.0f, clipTime), p.values, o);
                    p.touched[i] = true;
                }
            }
        }
        int tail = g.names.length * 9;
        // The trailing block becomes six zeros followed by three ones.
        Arrays.fill(p.values, tail, tail + 6, 0);
        p.values[tail + 6] = p.values[tail + 7] = p.values[tail + 8] = 1;
        // Runs after sampling, so these limits override whatever the clip set on the body; 50 on
        // the first slot becomes 20.
        if (b.body >= 0) {
            int o = b.body * 9;
            float clamp = 20, head = 35, olhar = 15;
            p.values[o] = peaceSwitch ? 0 : clamp(p.values[o], clamp);
            p.values[o + 1] = peaceSwitch ? 0 : clamp(p.values[o + 1], head);
            p.values[o + 2] = peaceSwitch ? 0 : clamp(p.values[o + 2], olhar);
        }
        // Called last, so it sees the clamped body values.
        LonginusPose90.apply(g, p, clip);
    }

    private static float clamp(float v, float limit) {
        return Math.max(-limit, Math.min(limit, v));
    }

    /** Desenha os itens nas mãos; com a longinus na mão principal só o offhand.
     * Devolve se a mão principal foi desenhada aqui. */
    public static boolean equipped(Mob ac, ModelGeometry g, ModelPose p,
                                   PoseStack poseStack, MultiBufferSource buffers, int light,
                                   ItemInHandRenderer hand) {
        if (!centaur(g)) return false;
        Binding b = CACHE.computeIfAbsent(g, Binding::new);
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(ac.m_21205_().m_41720_());
        boolean staff = id != null && id.toString().equals("demoniclegends:longinus_spear");
        // With the spear, the main hand is skipped here and false is returned; the off hand is
        // always attempted.
        if (!staff) hand(ac, ac.m_21205_(), false, g, p, b, poseStack, buffers, light, hand);
        hand(ac, ac.m_21206_(), true, g, p, b, poseStack, buffers, light, hand);
        return !staff;
    }

    private static void hand(Mob ac, ItemStack stack, boolean left, ModelGeometry g, ModelPose p, Binding b,
                             PoseStack poseStack, MultiBufferSource buffers, int light,
                             ItemInHandRenderer hand) {
        int bone = left ? b.left : b.right;
        if (bone < 0 || stack.m_41619_()) return;
        float cx, cy, cz;
        // When a socket exists it replaces the hand bone, so its matrix is used below too.
        int socket = g.boneIndex(left ? "left_item_socket" : "right_item_socket");
        if (socket >= 0) {
            // pivot do item_socket, se o modelo tiver
            bone = socket;
            cx = g.pivots[bone * 3];
            cy = g.pivots[bone * 3 + 1];
            cz = g.pivots[bone * 3 + 2];
        } else {
            // senão o centro da caixa da mão
            int bo = bone * 6;
            // bounds holds 6 floats per bone, two corners; x from -1 to 3 centres at 1.
            cx = (g.bounds[bo] + g.bounds[bo + 3]) * 0.5f;
            cy = (g.bounds[bo + 1] + g.bounds[bo + 4]) * 0.5f;
            cz = (g.bounds[bo + 2] + g.bounds[bo + 5]) * 0.5f;
        }
        poseStack.m_85836_();
        poseStack.m_252931_(p.matrices[bone]);
        poseStack.m_85837_(cx, cy, cz);
        // A b.scale of 2 gives a uniform scale of 32.
        poseStack.m_85841_(16.0f * b.scale, 16.0f * b.scale, 16.0f * b.scale);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
        poseStack.m_85837_(left ? -0.0625 : 0.0625, 0.125, 0.0);
        hand.m_269530_(ac, stack, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, poseStack, buffers, light);
        poseStack.m_85849_();
    }

    private CentaurVisual80() {
    }
}
