// Stand-in for Minecraft: net.minecraft.client.Minecraft (the client: its player, level, options, screen; setScreen posts Forge's screen events; nothing is drawn).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final MouseHandler f_91067_ = new MouseHandler(this);
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final TextureManager textureManager = new TextureManager();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final ResourceManager resourceManager = ResourceManager.classpath("assets");
    private Entity cameraEntity;

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        if (f_91080_ != null && f_91080_ != screen) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(f_91080_));
            f_91080_.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** One client tick: Forge's ClientTickEvent around the mouse turn and the open screen's tick; the camera is set up as a frame would. */
    public void m_91398_() {
        syncSlots();
        var server = f_91074_ == null ? null : serverPlayer(f_91074_);
        if (f_91073_ != null && server != null) f_91073_.setGameTime(server.m_9236_().m_46467_()); // the server's time packet
        Entity viewer = m_91288_();
        if (f_91073_ != null && viewer != null) f_91063_.m_109153_().m_90575_(f_91073_, viewer, !f_91066_.m_92176_().m_90612_(), f_91066_.m_92176_().m_90613_(), m_91296_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        f_91067_.m_91523_();
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91074_ != null) net.minecraftforge.client.ForgeHooksClient.onMovementInputUpdate(f_91074_, f_91074_.f_108618_);
        if (f_91080_ == null && f_91074_ != null) handleKeybinds();
        if (f_91073_ != null && !m_91104_()) f_91073_.tickEntities(); // the client's level: its player and entities tick
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The launcher's tick stands for one pass of the game loop: a tick, then a frame (Forge's render tick around it).
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, m_91296_()));
        f_91063_.m_109093_(m_91296_(), System.nanoTime(), true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, m_91296_()));
    }

    /** Attack and use clicks: Forge's InteractionKeyMappingTriggered, then the click goes on unless a handler canceled it. */
    private void handleKeybinds() {
        while (f_91066_.f_92096_.m_90859_()) attackClick();
        while (f_91066_.f_92095_.m_90859_()) useClick();
    }

    private static net.minecraft.server.level.ServerPlayer serverPlayer(LocalPlayer player) {
        return net.minecraftforge.network.simple.SimpleChannel.localPlayer();
    }

    /** The server player's inventory as its slot packets bring it to the client's player (copies; the selected slot too). */
    private void syncSlots() {
        net.minecraft.server.level.ServerPlayer sp = f_91074_ == null ? null : serverPlayer(f_91074_);
        if (sp == null) return;
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) f_91074_.m_150109_().m_6836_(i, sp.m_150109_().m_8020_(i).m_41777_());
        f_91074_.m_150109_().f_35977_ = sp.m_150109_().f_35977_;
    }

    /** Not in the host as a public member: one attack click on what the crosshair (f_91077_) shows; the entity under it is
     *  attacked by the server player, as its attack packet makes it; an attack on air swings and is a left click on nothing. */
    public void attackClick() {
        var event = net.minecraftforge.client.ForgeHooksClient.onClickInput(0, f_91066_.f_92096_, net.minecraft.world.InteractionHand.MAIN_HAND);
        if (!event.isCanceled() && f_91077_ instanceof net.minecraft.world.phys.EntityHitResult hit) {
            net.minecraft.server.level.ServerPlayer sp = serverPlayer(f_91074_);
            if (sp != null) sp.m_5706_(hit.m_82443_());
        } else if (!event.isCanceled()) net.minecraftforge.common.ForgeHooks.onEmptyLeftClick(f_91074_);
        if (event.shouldSwingHand()) f_91074_.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** Not in the host as a public member: one use click for each hand until one acts: on the entity or block under the
     *  crosshair (the server player's interact or use-on, as their packets make them), else the held item's use on the client,
     *  then on the server (its use-item packet); with an empty hand on nothing, Forge's RightClickEmpty only. Returns what the last hand got. */
    public net.minecraft.world.InteractionResult useClick() {
        net.minecraft.world.InteractionResult result = net.minecraft.world.InteractionResult.PASS;
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            var event = net.minecraftforge.client.ForgeHooksClient.onClickInput(1, f_91066_.f_92095_, hand);
            if (event.isCanceled()) { if (event.shouldSwingHand()) f_91074_.m_6674_(hand); return result; }
            net.minecraft.server.level.ServerPlayer sp = serverPlayer(f_91074_);
            if (sp == null) return result;
            syncSlots();
            if (f_91077_ instanceof net.minecraft.world.phys.EntityHitResult hit) result = sp.m_36157_(hit.m_82443_(), hand);
            else if (f_91077_ instanceof net.minecraft.world.phys.BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK)
                result = sp.f_8941_.m_7179_(sp, sp.m_284548_(), sp.m_21120_(hand), hand, hit);
            if (result.m_19077_()) { if (result.m_19080_()) f_91074_.m_6674_(hand); return result; }
            if (sp.m_21120_(hand).m_41619_()) {
                if (f_91077_ == null || f_91077_.m_6662_() == HitResult.Type.MISS) net.minecraftforge.common.ForgeHooks.onEmptyClick(f_91074_, hand);
                continue;
            }
            f_91074_.m_21120_(hand).m_41682_(f_91073_, f_91074_, hand); // the client's own use of its copy
            result = sp.f_8941_.m_6261_(sp, sp.m_284548_(), sp.m_21120_(hand), hand);
            if (result.m_19077_()) { if (result.m_19080_()) f_91074_.m_6674_(hand); return result; }
        }
        return result;
    }

    public Entity m_91288_() { return cameraEntity != null ? cameraEntity : f_91074_; }
    public void m_91118_(Entity entity) { cameraEntity = entity; }
    /** Single player: a pause screen pauses the game. */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }
    /** The partial tick: the launcher runs whole ticks, so frames fall on tick boundaries. */
    public float m_91296_() { return 0.0F; }
    public Window m_91268_() { return window; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public BlockColors m_91298_() { return blockColors; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public EntityModelSet m_167973_() { return entityModels; }
    public TextureManager m_91097_() { return textureManager; }
    public ClientPacketListener m_91403_() { return connection; }
    public ResourceManager m_91098_() { return resourceManager; }
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) { return TextureAtlasSprite::new; }

}
