/*
 * Registers the /imucombat command, which drives a chosen Imu by hand. Four subcommands start its
 * named moves, one summons a weapon from WorldWeaponPool, and one sets its combat target. Every
 * subcommand resolves the imu argument, checks that it is an ImuEntity, and calls m_21557_(false)
 * on it before acting. Brigadier results are 1 on success and 0 on a refused action. For a non-Imu
 * selection, draw and target throw a command exception, while the four move subcommands return 0.
 */
package com.obtevan.neronaimu;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = ImuMod.MOD_ID)
public final class ImuCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The whole command tree is gated by m_6761_(2) on the command source.
        event.getDispatcher().register(Commands.m_82127_("imucombat").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("shadow").then(Commands.m_82129_("imu", EntityArgument.m_91449_()).executes(c -> {
                    Entity entity = EntityArgument.m_91452_(c, "imu");
                    if (entity instanceof ImuEntity e) {
                        // m_21557_(false) runs before the start attempt, so it takes effect even
                        // when the move is refused below.
                        e.m_21557_(false);
                        // A false return from startShadowStigma becomes a failure message and a
                        // result of 0, and the Imu is left as it was apart from the call above.
                        if (!e.startShadowStigma()) {
                            c.getSource().m_81352_(Component.m_237113_("Set a living target and wait for the current move"));
                            return 0;
                        }
                        c.getSource().m_288197_(() -> Component.m_237113_("Imu casts Stigma"), true);
                        return 1;
                    }
                    c.getSource().m_81352_(Component.m_237113_("Select an Imu entity"));
                    return 0;
                })))
                .then(Commands.m_82127_("halo").then(Commands.m_82129_("imu", EntityArgument.m_91449_()).executes(c -> {
                    Entity entity = EntityArgument.m_91452_(c, "imu");
                    if (entity instanceof ImuEntity e) {
                        e.m_21557_(false);
                        // This branch follows the same pattern as shadow, using startNovaEclipse.
                        // Its message asks for a living combat target and the end of the current
                        // move.
                        if (!e.startNovaEclipse()) {
                            c.getSource().m_81352_(Component.m_237113_("Set a living combat target first, and wait for the current move to finish"));
                            return 0;
                        }
                        c.getSource().m_288197_(() -> Component.m_237113_("Imu casts Nova Eclipse"), true);
                        return 1;
                    }
                    c.getSource().m_81352_(Component.m_237113_("Select an Imu entity"));
                    return 0;
                })))
                .then(Commands.m_82127_("morningstar").then(Commands.m_82129_("imu", EntityArgument.m_91449_()).executes(c -> {
                    Entity entity = EntityArgument.m_91452_(c, "imu");
                    if (entity instanceof ImuEntity e) {
                        e.m_21557_(false);
                        // This branch follows the same pattern, using startMorningStar. Its
                        // message also asks for the target to be in range.
                        if (!e.startMorningStar()) {
                            c.getSource().m_81352_(Component.m_237113_("Set a living target in range and wait for the current move"));
                            return 0;
                        }
                        c.getSource().m_288197_(() -> Component.m_237113_("Imu casts Demonic Morning Star"), true);
                        return 1;
                    }
                    c.getSource().m_81352_(Component.m_237113_("Select an Imu entity"));
                    return 0;
                })))
                .then(Commands.m_82127_("wrath").then(Commands.m_82129_("imu", EntityArgument.m_91449_()).executes(c -> {
                    Entity entity = EntityArgument.m_91452_(c, "imu");
                    if (entity instanceof ImuEntity e) {
                        e.m_21557_(false);
                        // This branch follows the same pattern, using startSwordOfWrath, with the
                        // same in-range message as morningstar.
                        if (!e.startSwordOfWrath()) {
                            c.getSource().m_81352_(Component.m_237113_("Set a living target in range and wait for the current move"));
                            return 0;
                        }
                        c.getSource().m_288197_(() -> Component.m_237113_("Imu casts Sword of Wrath: Gram"), true);
                        return 1;
                    }
                    c.getSource().m_81352_(Component.m_237113_("Select an Imu entity"));
                    return 0;
                })))
                .then(Commands.m_82127_("draw").then(Commands.m_82129_("imu", EntityArgument.m_91449_())
                        .then(Commands.m_82129_("weapon", StringArgumentType.word())
                                .suggests((c, b) -> { b.suggest("random"); WorldWeaponPool.IDS.forEach(b::suggest); return b.buildFuture(); })
                                .executes(c -> {
                                    Entity entity = EntityArgument.m_91452_(c, "imu");
                                    if (entity instanceof ImuEntity e) {
                                        String id = StringArgumentType.getString(c, "weapon");
                                        // random picks through WorldWeaponPool.choose, using the
                                        // Imu's random source and its current weaponIndex. Any
                                        // other word is looked up by position in IDS, so an
                                        // unknown id gives -1 and is rejected below. For example,
                                        // an id at position 3 runs summonWeapon(3) and the message
                                        // names IDS.get(3).
                                        int index = id.equals("random") ? WorldWeaponPool.choose(e.m_217043_(), e.weaponIndex()) : WorldWeaponPool.IDS.indexOf(id);
                                        if (index < 0) { c.getSource().m_81352_(Component.m_237113_("Unknown World Weapons item")); return 0; }
                                        // Here m_21557_(false) runs only after the weapon id is
                                        // validated, unlike in the move branches.
                                        e.m_21557_(false);
                                        e.summonWeapon(index);
                                        c.getSource().m_288197_(() -> Component.m_237113_("Imu draws " + WorldWeaponPool.IDS.get(index)), true);
                                        return 1;
                                    }
                                    // A non-Imu selection throws, so Brigadier reports it as a
                                    // command error instead of a 0 result.
                                    throw new SimpleCommandExceptionType(Component.m_237113_("Select an Imu entity")).create();
                                }))))
                .then(Commands.m_82127_("target").then(Commands.m_82129_("imu", EntityArgument.m_91449_())
                        .then(Commands.m_82129_("target", EntityArgument.m_91449_()).executes(c -> {
                            Entity entity = EntityArgument.m_91452_(c, "imu");
                            if (entity instanceof ImuEntity e) {
                                Entity targetEntity = EntityArgument.m_91452_(c, "target");
                                // The second entity must be a LivingEntity. Otherwise the Imu is
                                // left untouched and 0 is returned.
                                if (targetEntity instanceof LivingEntity target) {
                                    e.m_21557_(false);
                                    e.m_6710_(target);
                                    c.getSource().m_288197_(() -> Component.m_237113_("Imu's combat target set"), true);
                                    return 1;
                                }
                                c.getSource().m_81352_(Component.m_237113_("Target must be a living entity"));
                                return 0;
                            }
                            throw new SimpleCommandExceptionType(Component.m_237113_("Select an Imu entity")).create();
                        })))));
    }

}
