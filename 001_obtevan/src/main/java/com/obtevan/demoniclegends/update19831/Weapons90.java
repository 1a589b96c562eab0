/*
 * Runs two weapon abilities on the server. The Longinus spear, and any killingham mob that is
 * fighting, fires a laser projectile gated by a 140-tick cooldown in persistent data. The Sword of
 * the Wailing Void queues a Decay job that changes blocks in a radius-12 sphere. Right-click
 * handlers go through use, and at each server tick end DECAYS is drained in bounded slices, always
 * from the head job.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19817.Domains76;

import java.util.ArrayDeque;
import java.util.Set;

import net.mcreator.minepiece.entity.ProjectileLaserEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Weapons90 {
    /**
     * Level and center are fixed when the job is queued, so the sphere stays put if the player
     * moves; cursor counts the positions visited, out of 15625.
     */
    private static final class Decay {
        final ServerLevel level;
        final ServerPlayer player;
        final BlockPos center;
        int cursor;

        Decay(ServerPlayer player) {
            this.player = player;
            this.level = player.m_284548_();
            this.center = player.m_20183_();
        }
    }

    private static final ArrayDeque<Decay> DECAYS = new ArrayDeque<>();
    private static final Set<String> SOIL = Set.of("grass_block", "dirt", "coarse_dirt", "rooted_dirt", "podzol", "mycelium", "mud",
            "stone", "granite", "diorite", "andesite", "cobblestone", "mossy_cobblestone");

    public static boolean ready(long now, long until) {
        return now >= until;
    }

    public static boolean laser(LivingEntity source, LivingEntity target) {
        if (!(source.m_9236_() instanceof ServerLevel level)) return false;
        CompoundTag d = source.getPersistentData();
        long now = level.m_46467_();
        if (!ready(now, d.m_128454_("LonginusReady19831"))) return false;
        // Starts at 0.68 of the source's height and is pushed forward along m_20154_ by its width,
        // at least 1.5; the shot aims at the target's mid-height, or along m_20154_ when target is
        // null.
        Vec3 origin = source.m_20182_().m_82520_(0, source.m_20206_() * 0.68, 0)
                .m_82549_(source.m_20154_().m_82490_(Math.max(1.5, source.m_20205_())));
        Vec3 aim = target == null ? source.m_20154_() : target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(origin).m_82541_();
        ProjectileLaserEntity shot = new ProjectileLaserEntity(MinepieceModEntities.PROJECTILE_LASER.get(), source, level);
        shot.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        shot.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 3.5f, 0);
        shot.m_36781_(12);
        // The cooldown is stored only after the projectile was added, so a failed spawn does not
        // use it up.
        if (!level.m_7967_(shot)) return false;
        d.m_128356_("LonginusReady19831", now + 140);
        return true;
    }

    private static boolean use(ServerPlayer player, ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !id.m_135827_().equals("demoniclegends")) return false;
        if (id.m_135815_().equals("longinus_spear")) {
            // Returns true even when the laser is on cooldown, so the click is still cancelled.
            laser(player, null);
            return true;
        }
        if (!id.m_135815_().equals("sword_of_the_wailing_void")) return false;
        long now = player.m_9236_().m_46467_();
        // Needs game rule f_46132_ on and the stored time passed; both the tag and the item
        // cooldown are set to 1200 ticks.
        if (player.m_9236_().m_46469_().m_46207_(GameRules.f_46132_) && ready(now, player.getPersistentData().m_128454_("VoidDecayReady19831"))) {
            player.getPersistentData().m_128356_("VoidDecayReady19831", now + 1200);
            DECAYS.add(new Decay(player));
            player.m_36335_().m_41524_(stack.m_41720_(), 1200);
        }
        return true;
    }

    @SubscribeEvent
    public static void item(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && use(player, event.getItemStack())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void block(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && use(player, event.getItemStack())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void npc(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        // Tried every 10 ticks, but laser's 140-tick cooldown limits how often it fires, and laser
        // returns false outside a ServerLevel.
        if (e instanceof Mob mob && Allies90.id(e).equals("killingham") && CombatState90.fighting(e) && e.f_19797_ % 10 == 0) laser(e, mob.m_5448_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Stops after 512 positions or 1.5 ms, whichever comes first; positions skipped by
        // continue also count, since budget drops in the loop condition.
        long deadline = System.nanoTime() + 1_500_000L;
        int budget = 512;
        while (!DECAYS.isEmpty() && budget-- > 0 && System.nanoTime() < deadline) {
            Decay d = DECAYS.peek();
            if (!d.player.m_6084_() || d.player.m_9236_() != d.level || !d.level.m_46469_().m_46207_(GameRules.f_46132_)
                    || d.cursor >= 25 * 25 * 25) {
                DECAYS.remove();
                continue;
            }
            // the cursor walks a 25x25x25 cube around the center, limited to a sphere of radius 12
            int i = d.cursor++;
            // Example: i = 312 gives x = 0, y = 0, z = -12, a squared distance of 144, so it is
            // kept; i = 0 is the corner (-12,-12,-12) and is skipped.
            int x = i % 25 - 12, y = (i / 25) % 25 - 12, z = i / 625 - 12;
            if (x * x + y * y + z * z > 144) continue;
            BlockPos pos = d.center.m_7918_(x, y, z);
            if (!d.level.m_46805_(pos) || !Domains76.terrain(d.level, d.player, pos) || !d.player.m_36204_(pos, Direction.UP, d.player.m_21205_())) continue;
            BlockState state = d.level.m_8055_(pos);
            // Blocks with a block entity are left alone.
            if (state.m_155947_() || d.level.m_7702_(pos) != null) continue;
            String id = ForgeRegistries.BLOCKS.getKey(state.m_60734_()).m_135815_();
            // Tagged blocks become Blocks.f_50016_ and SOIL names become Blocks.f_49992_, both
            // with flag 2; all other blocks stay as they are.
            if (state.m_204336_(BlockTags.f_13035_)) {
                d.level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            } else if (SOIL.contains(id)) d.level.m_7731_(pos, Blocks.f_49992_.m_49966_(), 2);
        }
    }

    private Weapons90() {
    }
}
