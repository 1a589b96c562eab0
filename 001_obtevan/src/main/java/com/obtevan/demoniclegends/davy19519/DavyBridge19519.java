/*
 * Adapts Minecraft and Forge calls to the untyped DavyPort19519 interface that DavyRuntime19519
 * drives. The runtime passes plain Objects, and each method casts them back to entities, levels or
 * players. Forge event handlers forward living ticks, end-of-tick server level updates and level
 * unloads into the runtime, and they rescale damage dealt to and by Davy Jones. The static kaido*
 * methods act as entity procedure hooks around DavyKaidoAI19519. registerNetwork() sets up the
 * client-bound VisualPacket19519 codec, and visual() sends packets over that channel.
 */
package com.obtevan.demoniclegends.davy19519;

import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.abyss19536.AbyssCombat19536;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;
import com.obtevan.demoniclegends.davy19519.client.DavyClientHooks19519;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;
import com.obtevan.demoniclegends.standalone.CovenantSuppression;
import com.obtevan.demoniclegends.systems.GiantCombat;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19521.Runtime19521;
import com.obtevan.demoniclegends.update19522.DavyForms19522;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.List;
import java.util.function.Supplier;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIFishProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DavyBridge19519 implements DavyPort19519 {
    static {
        // Runs once, when the class is first initialized. Any first use of the class installs this
        // bridge into the runtime.
        DavyRuntime19519.install(new DavyBridge19519());
    }

    /**
     * The body is empty on purpose: calling a static method forces class initialization, which
     * runs the install above.
     */
    public static void initialize() {
    }

    @Override
    public boolean valid(Object value) {
        // Returns false for null and for any non-living object, without throwing.
        return value instanceof LivingEntity living && living.m_6084_();
    }

    @Override
    public boolean server(Object value) {
        return value instanceof Entity e && e.m_9236_() instanceof ServerLevel;
    }

    @Override
    public boolean player(Object value) {
        return value instanceof ServerPlayer;
    }

    @Override
    public boolean davy(Object value) {
        return value instanceof DavyJonesEntity19518;
    }

    @Override
    public boolean form(Object value) {
        return value instanceof Entity entity && CthulhuController19518.active(entity);
    }

    @Override
    public boolean noAi(Object value) {
        return value instanceof Mob mob && mob.m_21525_();
    }

    /**
     * The cast assumes the caller has already checked valid(); any other object throws
     * ClassCastException. Guarding, the STUN effect or a transformation seal is each enough on its
     * own to block.
     */
    @Override
    public boolean blocked(Object value) {
        LivingEntity living = (LivingEntity) value;
        return MinePieceCombat.guarding(living)
                || living.m_21023_(MinepieceModMobEffects.STUN.get())
                || TransformationSeal.locked(living);
    }

    @Override
    public boolean busy(Object value) {
        return MinePieceCombat.skillActive((LivingEntity) value);
    }

    @Override
    public boolean regenerating(Object value) {
        LivingEntity living = (LivingEntity) value;
        // A covenant lock overrides the effect, so a locked entity reports false even while the
        // effect is on it.
        return !CovenantSuppression.locked(living)
                && living.m_21023_(MobEffects.f_19605_);
    }

    @Override
    public boolean enemy(Object actor, Object candidate) {
        return FenrirSpace.enemy((LivingEntity) actor, (LivingEntity) candidate);
    }

    @Override
    public boolean reachable(Object actor, Object target, double reach) {
        return GiantCombat.reachable((LivingEntity) actor, (LivingEntity) target, reach);
    }

    @Override
    public Object world(Object value) {
        return ((Entity) value).m_9236_();
    }

    @Override
    public long time(Object value) {
        return ((Level) value).m_46467_();
    }

    @Override
    public int id(Object value) {
        return ((Entity) value).m_19879_();
    }

    /**
     * Players are resolved through FruitAbility together with their morph avatar, and mobs report
     * their own m_5448_(). Anything else yields null, which callers must handle.
     */
    @Override
    public Object target(Object value) {
        if (value instanceof ServerPlayer player) {
            return FruitAbility.davyTarget19519(player, PlayerMorphs.avatar(player));
        }
        if (value instanceof Mob mob) {
            return mob.m_5448_();
        }
        return null;
    }

    @Override
    public double[] pos(Object value) {
        // Components are copied into a new three-element array, so the runtime never holds a Vec3.
        Vec3 vec = ((Entity) value).m_20182_();
        return new double[]{vec.f_82479_, vec.f_82480_, vec.f_82481_};
    }

    @Override
    public double[] look(Object value) {
        Vec3 vec = ((Entity) value).m_20154_();
        return new double[]{vec.f_82479_, vec.f_82480_, vec.f_82481_};
    }

    @Override
    public double health(Object value) {
        return ((LivingEntity) value).m_21223_();
    }

    @Override
    public double maxHealth(Object value) {
        return ((LivingEntity) value).m_21233_();
    }

    /**
     * The query box is a cube of half-width radius, not a sphere. Its corners reach radius × √3
     * from the centre; for example, radius 4 gives about 6.9. Every LivingEntity in the box is
     * returned, including the caller.
     */
    @Override
    public List near(Object value, double x, double y, double z, double radius) {
        return ((Level) value).m_45976_(
                LivingEntity.class,
                new AABB(
                        x - radius,
                        y - radius,
                        z - radius,
                        x + radius,
                        y + radius,
                        z + radius
                )
        );
    }

    @Override
    public boolean hit(Object actor, Object target, float amount, float speed) {
        return FenrirDamage.hit((LivingEntity) actor, (LivingEntity) target, amount, speed);
    }

    @Override
    public void impulse(Object value, double x, double y, double z) {
        // The impulse is added to the vector read by m_20184_ and the sum is written back through
        // m_20256_, so motion accumulates. For example, (0.1, 0, 0) plus (0, 0.5, 0) gives (0.1,
        // 0.5, 0).
        Entity entity = (Entity) value;
        Vec3 vec = entity.m_20184_();
        entity.m_20256_(vec.m_82520_(x, y, z));
    }

    @Override
    public void seal(Object value, int ticks) {
        LivingEntity living = (LivingEntity) value;
        // SEA_POWER is applied for the given ticks at amplifier 0, with the ambient and visible
        // flags both false.
        living.m_7292_(
                new MobEffectInstance(
                        MinepieceModMobEffects.SEA_POWER.get(),
                        ticks,
                        0,
                        false,
                        false
                )
        );
    }

    /**
     * A player is redirected to its morph avatar. Only a DavyJonesEntity19518 is animated, and the
     * same name is set as both the animation and the animation procedure. Every other target is
     * silently ignored.
     */
    @Override
    public void animate(Object value, String name) {
        Object target = value;
        if (value instanceof ServerPlayer player) {
            target = PlayerMorphs.avatar(player);
        }
        if (target instanceof DavyJonesEntity19518 davy) {
            davy.setAnimation(name);
            davy.setAnimationProcedure(name);
        }
    }

    @Override
    public void status(Object value) {
        applyStatus((LivingEntity) value);
    }

    /**
     * Applies Roger effects, a 600-tick effect at amplifier 39, covenant rank 4 and two persistent
     * flags, then strips the entity at level 4. The attribute base is changed only when it is not
     * already 1049.0, so repeated calls do not rescale health again. The health fraction is taken
     * before the change and reapplied against the re-read m_21233_(). For example, 50 of 100 gives
     * a ratio of 0.5, so health becomes half of the new value.
     */
    public static void applyStatus(LivingEntity living) {
        MinePieceCombat.applyRogerEffects(living);
        living.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_19600_,
                        600,
                        39,
                        false,
                        false
                )
        );
        living.getPersistentData().m_128405_("LegendsCovenantRank", 4);
        living.getPersistentData().m_128379_("DavyQuake19519", true);
        living.getPersistentData().m_128379_("DavyDarkness19519", true);
        Runtime19521.stripDavy(living, 4);
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        if (health != null && health.m_22115_() != 1049.0) {
            float ratio = living.m_21223_() / living.m_21233_();
            health.m_22100_(1049.0);
            living.m_21153_(ratio * living.m_21233_());
        }
    }

    @Override
    public void weather(Object value) {
        ServerLevel level = (ServerLevel) value;
        // Levels whose dimension key is not Level.f_46428_ are left unchanged.
        if (level.m_46472_().equals(Level.f_46428_)) {
            level.m_8606_(0, 6000, true, true);
        }
    }

    @Override
    public void explode(Object source, double x, double y, double z, float power) {
        // The source's level is cast to ServerLevel, so this must run server-side. power fills
        // both strength arguments, and 12.0F and 24.0F are fixed for every call.
        Entity source19519 = (Entity) source;
        ImpactExplosion.detonateBounded(
                (ServerLevel) source19519.m_9236_(),
                source19519,
                null,
                new Vec3(x, y, z),
                power,
                power,
                true,
                true,
                12.0F,
                24.0F
        );
    }

    @Override
    public void visual(Object value, VisualPacket19519 packet) {
        // The packet reaches every client tracking the entity, plus the entity itself when it is a
        // player.
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> tracked((Entity) value)), packet);
    }

    public static Entity tracked(Entity entity) {
        return entity;
    }

    @Override
    public boolean spend(Object value, double cost) {
        return FruitAbility.spend((ServerPlayer) value, cost);
    }

    @Override
    public int selected(Object value) {
        return FruitAbility.selected((Entity) value);
    }

    /**
     * A slot is ready once game time reaches the stored end tick. With the end tick at 1200, time
     * 1199 is not ready and time 1200 is.
     */
    @Override
    public boolean ready(Object value, int slot) {
        return ((Entity) value).m_9236_().m_46467_()
                >= NativeCooldown.until(
                (Entity) value,
                FruitAbility.readyKey((Entity) value, slot)
        );
    }

    @Override
    public void cooldown(Object value, int slot, int ticks) {
        // This uses the same readyKey as ready(), so starting a cooldown here is what ready()
        // later checks.
        NativeCooldown.start(
                (Entity) value,
                FruitAbility.readyKey((Entity) value, slot),
                ticks
        );
    }

    @Override
    public void notice(Object value, String text) {
        ((ServerPlayer) value).m_5661_(Component.m_237113_(text), true);
    }

    /**
     * Fires for every living entity each tick. Davy Jones entities get water handling first, and
     * every entity is then passed to the runtime, which decides what applies.
     */
    @SubscribeEvent
    public static void entityTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living instanceof DavyJonesEntity19518) {
            CthulhuController19518.water(living);
        }
        DavyRuntime19519.entity(living);
    }

    @SubscribeEvent
    public static void worldTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on server levels passes, so the runtime ticks once per server level
        // per tick.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel) {
            DavyRuntime19519.tick(event.level);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // A server level unload clears that level's runtime state. Any other level clears the
        // shared client visual cache.
        LevelAccessor level = event.getLevel();
        if (level instanceof ServerLevel) {
            DavyRuntime19519.clear(level);
        } else {
            DavyClientState19519.clear();
        }
    }

    /**
     * LOW priority runs after normal-priority handlers. The two multipliers compound when Davy
     * Jones hits Davy Jones: 10 × 0.7 = 7, then × 1.35 = 9.45.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void balance(LivingHurtEvent event) {
        if (event.getEntity() instanceof DavyJonesEntity19518) {
            event.setAmount(event.getAmount() * 0.7F);
        }
        if (event.getSource().m_7639_() instanceof DavyJonesEntity19518) {
            event.setAmount(event.getAmount() * 1.35F);
        }
    }

    public static boolean cast(Entity caster) {
        return AbyssCombat19536.cast(caster);
    }

    public static void kaidoStatus(Entity living, double x, double y, double z, double power) { }

    public static void fruitTick(Entity entity) { }

    /**
     * While the form is active, the normal attack is cancelled on both sides. The runtime punch
     * happens only for a server player hitting a living target.
     */
    public static void playerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (CthulhuController19518.active(player)) {
            event.setCanceled(true);
            if (player instanceof ServerPlayer && event.getTarget() instanceof LivingEntity target) {
                DavyRuntime19519.punch(player, target);
            }
        }
    }

    public static void avoidWater(LevelAccessor world, Entity entity) { }

    /**
     * The guards run in order: darkness form, avatar or m_21525_, then a busy animation. The Mob
     * cast means non-Mob entities that pass the first two checks throw ClassCastException.
     */
    public static void kaidoTick(LevelAccessor world, Entity entity) {
        if (DavyForms19522.darkness(world, entity)) {
            return;
        }

        if (CthulhuController19518.avatar(entity) || ((Mob) entity).m_21525_()) {
            return;
        }

        if (DavyRuntime19519.animationBusy(entity)) {
            return;
        }

        // In water, fish AI runs and the swim clip is requested. Out of water, "empty" is
        // requested, which only clears an active swim.
        if (entity.m_20069_()) {
            AIFishProcedure.execute(entity);
            swimClip(entity, "swim");
        } else {
            swimClip(entity, "empty");
        }

        DavyKaidoAI19519.execute(world, entity);
    }

    /**
     * The clip changes only when entering or leaving swim. For example: current "attack" with
     * target "empty" does nothing; current "swim" with target "empty" resets; current "swim" with
     * target "swim" stays as it is.
     */
    public static void swimClip(Entity entity, String target) {
        if (MinePieceCombat.skillActive((LivingEntity) entity)) {
            return;
        }

        String current = ((DavyJonesEntity19518) entity).getSyncedAnimation();

        if (!target.equals("swim") && !current.equals("swim")) {
            return;
        }

        if (!current.equals(target)) {
            ((DavyJonesEntity19518) entity).setAnimation(target);
            ((DavyJonesEntity19518) entity).setAnimationProcedure(target);
        }
    }

    /**
     * Only x is forwarded; world, target and y are unused.
     */
    public static void kaidoTechnique(LevelAccessor world, Entity entity, double target, double x, double y) {
        DavyRuntime19519.kaidoSelect(entity, x);
    }

    public static void noTransform(LevelAccessor world, Entity entity) { }

    public static void registerNetwork() {
        // Discriminator 19519, client-bound. consumerMainThread runs handle() on the client main
        // thread.
        FlameNetwork.CHANNEL
                .messageBuilder(
                        VisualPacket19519.class,
                        19519,
                        NetworkDirection.PLAY_TO_CLIENT
                )
                .encoder(DavyBridge19519::encode)
                .decoder(DavyBridge19519::decode)
                .consumerMainThread(DavyBridge19519::handle)
                .add();
    }

    /**
     * The field order must match decode() exactly: two values through m_130130_ (read back by
     * m_130242_), then two longs, then six doubles.
     */
    public static void encode(VisualPacket19519 packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.kind);
        buffer.m_130130_(packet.duration);
        buffer.writeLong(packet.start);
        buffer.writeLong(packet.seed);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeDouble(packet.tx);
        buffer.writeDouble(packet.ty);
        buffer.writeDouble(packet.tz);
    }

    public static VisualPacket19519 decode(FriendlyByteBuf buffer) {
        return new VisualPacket19519(
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    public static void handle(VisualPacket19519 packet, Supplier context) {
        ((NetworkEvent.Context) context.get()).setPacketHandled(true);
        DavyClientHooks19519.receive(packet);
    }
}
