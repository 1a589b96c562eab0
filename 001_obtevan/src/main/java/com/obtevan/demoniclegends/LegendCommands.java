/*
 * Registers a /demoniclegends command tree with a /dl alias that redirects to it, for driving
 * legend entities by hand. Most subcommands take an entity selector, keep only LegendEntity
 * matches, call one start method on each and return how many of those calls succeeded. That count
 * is the command result. The form, blast and target commands also report the count in chat, and
 * status prints a fixed message.
 */
package com.obtevan.demoniclegends;

import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class LegendCommands {
    public static void register(RegisterCommandsEvent event) {
        // The root and the alias apply the same m_6761_(2) requirement, so the alias grants no
        // wider access.
        var root = Commands.m_82127_("demoniclegends")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("form").then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                        .then(Commands.m_82127_("nidhogg").executes(c -> form(c.getSource(), EntityArgument.m_91461_(c,
                                "entities"), true))).then(Commands.m_82127_("human").executes(c -> form(c.getSource(),
                                EntityArgument.m_91461_(c, "entities"), false)))))
                .then(Commands.m_82127_("blast").then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                        .executes(c -> {
                            // Entities that are not legends, or whose startBlast returns false,
                            // are skipped without feedback, so a selector that matches no legends
                            // returns 0.
                            int n = 0;
                            for (Entity e : EntityArgument.m_91461_(c, "entities"))
                                if (e instanceof LegendEntity l && l.startBlast())
                                    n++;
                            // The count is copied into an effectively final local because the
                            // message supplier is a lambda, and a lambda cannot capture the
                            // mutated n.
                            int count = n;
                            c.getSource().m_288197_(() -> Component.m_237113_("Started " + count
                                    + " Nidhogg blasts. A living target is required."), false);
                            return n;
                        })))
                .then(Commands.m_82127_("target").then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                        .then(Commands.m_82129_("target", EntityArgument.m_91449_()).executes(c -> {
                            Entity t = EntityArgument.m_91452_(c, "target");
                            // A non-living target gets an error message and a result of 0, and no
                            // legend is changed.
                            if (t instanceof LivingEntity target) {
                                int n = 0;
                                for (Entity e : EntityArgument.m_91461_(c, "entities"))
                                    if (e instanceof LegendEntity l && e != t) {
                                        l.m_6710_(target);
                                        n++;
                                    }
                                int count = n;
                                c.getSource().m_288197_(() -> Component.m_237113_(
                                        "Assigned combat target to " + count + " legends."), false);
                                return n;
                            }
                            c.getSource().m_81352_(Component.m_237113_("Target must be a living entity."));
                            return 0;
                        }))))
                .then(Commands.m_82127_("hammer_slam").then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                        .executes(c -> {
                            // Unlike blast, the hammer, beam and shotgun commands send no chat
                            // feedback, and only the return value shows how many started.
                            int n = 0;
                            for (Entity e : EntityArgument.m_91461_(c, "entities"))
                                if (e instanceof LegendEntity l && l.startHammerSlam()) n++;
                            return n;
                        })))
                .then(Commands.m_82127_("hammer_double_slam").then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                        .executes(c -> {
                            // Same as hammer_slam, except that it calls the startHammerSlam
                            // overload with true.
                            int n = 0;
                            for (Entity e : EntityArgument.m_91461_(c, "entities"))
                                if (e instanceof LegendEntity l && l.startHammerSlam(true)) n++;
                            return n;
                        })))
                .then(Commands.m_82127_("ragnir_beam").then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                        .executes(c -> {
                            int n = 0;
                            for (Entity e : EntityArgument.m_91461_(c, "entities"))
                                if (e instanceof LegendEntity l && l.startRagnirBeam()) n++;
                            return n;
                        })))
                .then(Commands.m_82127_("pentagram_shotgun").then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                        .executes(c -> {
                            int n = 0;
                            for (Entity e : EntityArgument.m_91461_(c, "entities"))
                                if (e instanceof LegendEntity l && l.startShotgunSummon()) n++;
                            return n;
                        })))
                .then(Commands.m_82127_("status").executes(c -> {
                    c.getSource().m_288197_(() -> Component.m_237113_(
                            "Demonic Legends 1.6.0: Imuko's two-handed trident ritual summons a pentagram shotgun; Emperor buffs and requested Haki retained."), false);
                    return 1;
                }));
        // The registered root node is kept so that the dl alias can redirect to it and reuse all
        // of its children.
        LiteralCommandNode<CommandSourceStack> command = event.getDispatcher().register(root);
        event.getDispatcher().register(Commands.m_82127_("dl").requires(source -> source.m_6761_(2))
                .redirect(command));
    }

    /**
     * Shared by both form directions; the message names Loki transformations whether form is true
     * or false.
     */
    private static int form(CommandSourceStack source, Collection<? extends Entity> entities, boolean form) {
        int n = 0;
        for (Entity e : entities)
            if (e instanceof LegendEntity l && l.startTransformation(form)) n++;
        int count = n;
        source.m_288197_(() -> Component.m_237113_("Started " + count + " Loki transformations."), false);
        return n;
    }
}
