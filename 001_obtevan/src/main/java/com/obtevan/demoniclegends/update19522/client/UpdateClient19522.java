/*
 * Keeps per-entity combat sync records on the client and draws a figure built from boxes around
 * each active entity. Records arrive through receive, which Setup installs as
 * CombatSync19522.CLIENT, and are stored in ACTIVE by entity id. tick drops records when their
 * window ends or the level object changes, and active checks a record against an entity's id, uuid
 * and game time. input uses that check to turn the local player's attack presses into
 * CombatSync19522.swing calls, and world draws the records after entities.
 */
package com.obtevan.demoniclegends.update19522.client;

import com.obtevan.demoniclegends.susano19524.HakiLightning19524;
import com.obtevan.demoniclegends.update19522.CombatSync19522;
import com.obtevan.demoniclegends.update19522.SusanoMesh19522;
import com.obtevan.demoniclegends.update19522.SusanoPose19522;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class UpdateClient19522 {
    private static final Map<Integer, CombatSync19522.Sync> ACTIVE = new HashMap<>();
    private static final ResourceLocation TEXTURE = new ResourceLocation(
        "demoniclegends", "textures/entity/shanks_susano19524.png");
    /**
     * Compared by reference each tick, so records from a previous level are cleared when the level
     * object changes.
     */
    private static Object lastLevel;

    /**
     * Highest priority lets the attack be cancelled before lower-priority listeners see it; the
     * handler returns early when f_91074_ is null or f_91080_ is set.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91080_ != null) return;
        if (event.isAttack() && active(client.f_91074_)) {
            event.setCanceled(true);
            event.setSwingHand(false);
            CombatSync19522.swing();
        }
    }

    public static boolean active(Entity entity) {
        CombatSync19522.Sync sync = ACTIVE.get(entity.m_19879_());
        // The uuid check keeps a record from applying to a different entity that later takes the
        // same numeric id.
        return sync != null && sync.uuid().equals(entity.m_20148_()) && entity.m_9236_().m_46467_() < sync.until();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ != lastLevel) { ACTIVE.clear(); lastLevel = client.f_91073_; }
        if (client.f_91073_ == null) return;
        long now = client.f_91073_.m_46467_();
        ACTIVE.entrySet().removeIf(entry -> now >= entry.getValue().until() || now - entry.getValue().start() > 600L);
    }

    public static void receive(CombatSync19522.Sync sync) {
        // Rejects non-finite position or yaw, a hand outside 0..1, and spans over 400 ticks; a
        // span of 400 is kept and 401 is dropped.
        if (!Float.isFinite(sync.x()) || !Float.isFinite(sync.y()) || !Float.isFinite(sync.z()) || !Float.isFinite(sync.yaw()) || sync.until()-sync.start()>400L || sync.hand()<0 || sync.hand()>1) return;
        // An until at or before start acts as a removal. New ids are added only while fewer than
        // 128 are held, but an id already present is always updated.
        if (sync.until() <= sync.start()) ACTIVE.remove(sync.id());
        else if (ACTIVE.size() < 128 || ACTIVE.containsKey(sync.id())) ACTIVE.put(sync.id(), sync);
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null) return;
        Vec3 cam = event.getCamera().m_90583_();
        double now = client.f_91073_.m_46467_() + event.getPartialTick();
        List<LivingEntity> visible = new ArrayList<>();
        for (CombatSync19522.Sync sync : ACTIVE.values()) {
            // Only entities that are still found by id, are living, have m_6084_ true, match the
            // uuid and have an m_82557_ value to the camera below 128*128 are kept.
            if (client.f_91073_.m_6815_(sync.id()) instanceof LivingEntity living
                && living.m_6084_() && living.m_20148_().equals(sync.uuid())
                && living.m_20182_().m_82557_(cam) < 128D*128D
                && now < sync.until()) visible.add(living);
        }
        // Only the four nearest are drawn
        visible.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(cam)));
        if (visible.size() > 4) visible.subList(4, visible.size()).clear();
        VertexConsumer consumer = client.m_91269_().m_110104_().m_6299_(RenderType.m_110473_(TEXTURE));
        for (LivingEntity entity : visible) {
            CombatSync19522.Sync sync = ACTIVE.get(entity.m_19879_());
            PoseStack ps = event.getPoseStack();
            float partial = event.getPartialTick();
            // The fade is the smaller of a ramp-in over 8 ticks after start and a ramp-out over 10
            // ticks before until, clamped to 0..1; 4 ticks in gives 0.5, and 2.5 ticks from the
            // end gives 0.25.
            float alpha = (float) Math.max(0D, Math.min(1D, Math.min((now-sync.start())/8D, (sync.until()-now)/10D)));
            double attackAge = now - sync.attack();
            // For 24 ticks after the attack the synced yaw is used; after that, yaw is
            // interpolated from the entity's own fields, which differ for players and other living
            // entities.
            float yaw = attackAge < 24 ? sync.yaw() : entity instanceof Player ? Mth.m_14189_(partial, entity.f_19859_, entity.m_146908_()) : Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
            ps.m_85836_();
            // The pop in finally keeps the pose stack balanced even if mesh building throws.
            try {
                ps.m_85837_(Mth.m_14139_(partial, entity.f_19790_, entity.m_20185_())-cam.f_82479_, Mth.m_14139_(partial, entity.f_19791_, entity.m_20186_())-cam.f_82480_, Mth.m_14139_(partial, entity.f_19792_, entity.m_20189_())-cam.f_82481_);
                PoseStack.Pose pose = ps.m_85850_();
                List<SusanoMesh19522.Box> boxes = SusanoMesh19522.build(sync.hand(), attackAge, new SusanoPose19522.Point(sync.x(), sync.y(), sync.z()));
                boxes.addAll(HakiLightning19524.build(now - sync.start()));
                for (SusanoMesh19522.Box box : boxes) {
                    double[][] corners = SusanoMesh19522.corners(box);
                    for (int i=0;i<8;i++){SusanoPose19522.Point p=SusanoPose19522.world(new SusanoPose19522.Point(corners[i][0],corners[i][1],corners[i][2]),0,0,0,yaw); corners[i]=new double[]{p.x(),p.y(),p.z()};}
                    // a scales the colour's top byte by the fade, so a top byte of 200 at fade 0.5
                    // gives 100.
                    int face = SusanoMesh19522.tile(box); int a=(int)((box.color()>>>24)*alpha);
                    // Picks one 128-pixel cell of an 8-column, 1024-pixel sheet, inset by one
                    // pixel on each side; tile 10 is column 2, row 1, so u spans 257/1024 to
                    // 383/1024.
                    float u0=(face%8*128+1)/1024F, u1=(face%8*128+127)/1024F, v0=(face/8*128+1)/1024F, v1=(face/8*128+127)/1024F;
                    // The normal is the cross product of the edges from a face's first corner to
                    // its second and third, divided by its length. Boxes named "sword…" take RGB
                    // from color and the rest use 255.
                    for (int[] f:SusanoMesh19522.FACES){double ax=corners[f[1]][0]-corners[f[0]][0],ay=corners[f[1]][1]-corners[f[0]][1],az=corners[f[1]][2]-corners[f[0]][2],bx=corners[f[2]][0]-corners[f[0]][0],by=corners[f[2]][1]-corners[f[0]][1],bz=corners[f[2]][2]-corners[f[0]][2];double n=Math.sqrt((ay*bz-az*by)*(ay*bz-az*by)+(az*bx-ax*bz)*(az*bx-ax*bz)+(ax*by-ay*bx)*(ax*by-ay*bx));for(int v=0;v<4;v++){double[]p=corners[f[v]];consumer.m_252986_(pose.m_252922_(),(float)p[0],(float)p[1],(float)p[2]).m_6122_(box.name().startsWith("sword")?box.color()>>16&255:255,box.name().startsWith("sword")?box.color()>>8&255:255,box.name().startsWith("sword")?box.color()&255:255,a).m_7421_(v==0||v==3?u0:u1,v<2?v0:v1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(pose.m_252943_(),(float)((ay*bz-az*by)/n),(float)((az*bx-ax*bz)/n),(float)((ax*by-ay*bx)/n)).m_5752_();}}
                }
            } finally { ps.m_85849_(); }
        }
    }
    private UpdateClient19522() {}

    /**
     * Assigns receive as the handler for incoming records during client setup; until this runs,
     * nothing is stored in ACTIVE.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) { CombatSync19522.CLIENT = UpdateClient19522::receive; }
    }
}
