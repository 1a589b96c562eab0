/*
 * Builds an operator command tree under "demoniclegends" with a "dl" alias, whose subcommands act
 * on a selected set of entities. Most subcommands loop over the selection, count the LegendEntity
 * instances whose start method returns true, and return that count as the command result.
 * Non-legend entities in the selection are skipped silently. After both trees are registered, the
 * same event is handed to FruitRuntime1952.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.release.FruitRuntime1952;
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
        // The registered root node is kept because the alias below redirects to it; registering
        // the alias first would leave nothing to point at.
        LiteralCommandNode<CommandSourceStack> command = event.getDispatcher().register(Commands.m_82127_("demoniclegends")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("form")
                        .then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                                .then(Commands.m_82127_("nidhogg").executes(c -> form(c.getSource(), EntityArgument.m_91461_(c, "entities"), true)))
                                .then(Commands.m_82127_("human").executes(c -> form(c.getSource(), EntityArgument.m_91461_(c, "entities"), false)))))
                .then(Commands.m_82127_("blast")
                        .then(Commands.m_82129_("entities", EntityArgument.m_91460_()).executes(c -> {
                            // An entity counts only when it is a LegendEntity and startBlast
                            // returns true, so legends that refuse the blast are left out of the
                            // result.
                            int n = 0; for (Entity e : EntityArgument.m_91461_(c, "entities")) if (e instanceof LegendEntity l && l.startBlast()) n++;
                            // The count is copied to a second local because the message lambda
                            // cannot capture n, which the loop changes. The text is the same
                            // whatever the count; with no qualifying legends it reads "Started 0".
                            int count = n; c.getSource().m_288197_(() -> Component.m_237113_("Started " + count + " Nidhogg blasts. A living target is required."), false);
                            return n;
                        })))
                .then(Commands.m_82127_("target")
                        .then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                                .then(Commands.m_82129_("target", EntityArgument.m_91449_()).executes(c -> {
                                    Entity t = EntityArgument.m_91452_(c, "target");
                                    if (t instanceof LivingEntity target) {
                                        // A legend is never given itself as target, because the
                                        // target entity is excluded from the loop. Every other
                                        // legend in the selection is counted, since this call
                                        // returns no success flag to check.
                                        int n = 0; for (Entity e : EntityArgument.m_91461_(c, "entities")) if (e instanceof LegendEntity l && e != t) { l.m_6710_(target); n++; }
                                        int count = n; c.getSource().m_288197_(() -> Component.m_237113_("Assigned combat target to " + count + " legends."), false); return n;
                                    }
                                    // A non-living target sends a failure message and returns 0,
                                    // and no legend's target is touched.
                                    c.getSource().m_81352_(Component.m_237113_("Target must be a living entity.")); return 0;
                                }))))
                .then(Commands.m_82127_("hammer_slam")
                        .then(Commands.m_82129_("entities", EntityArgument.m_91460_()).executes(c -> {
                            // The hammer, beam and shotgun subcommands send no chat message; the
                            // caller sees only the returned count.
                            int n = 0; for (Entity e : EntityArgument.m_91461_(c, "entities")) if (e instanceof LegendEntity l && l.startHammerSlam()) n++; return n;
                        })))
                .then(Commands.m_82127_("hammer_double_slam")
                        .then(Commands.m_82129_("entities", EntityArgument.m_91460_()).executes(c -> {
                            // Passing true selects the double-slam form; the plain hammer_slam
                            // above calls the no-argument overload.
                            int n = 0; for (Entity e : EntityArgument.m_91461_(c, "entities")) if (e instanceof LegendEntity l && l.startHammerSlam(true)) n++; return n;
                        })))
                .then(Commands.m_82127_("ragnir_beam")
                        .then(Commands.m_82129_("entities", EntityArgument.m_91460_()).executes(c -> {
                            int n = 0; for (Entity e : EntityArgument.m_91461_(c, "entities")) if (e instanceof LegendEntity l && l.startRagnirBeam()) n++; return n;
                        })))
                .then(Commands.m_82127_("pentagram_shotgun")
                        .then(Commands.m_82129_("entities", EntityArgument.m_91460_()).executes(c -> {
                            int n = 0; for (Entity e : EntityArgument.m_91461_(c, "entities")) if (e instanceof LegendEntity l && l.startShotgunSummon()) n++; return n;
                        })))
                .then(Commands.m_82127_("status").executes(c -> { c.getSource().m_288197_(() -> Component.m_237113_("Demonic Legends 1.6.0: Imuko's two-handed trident ritual summons a pentagram shotgun; Emperor buffs and requested Haki retained."), false); return 1; }))
        );
        // Short alias that forwards to the full command tree.
        event.getDispatcher().register(Commands.m_82127_("dl").requires(source -> source.m_6761_(2)).redirect(command));
        // Runs after both trees exist, so it gets the same dispatcher with "demoniclegends" and
        // "dl" already in place.
        FruitRuntime1952.register(event);
    }

    /**
     * The boolean is true for "nidhogg" and false for "human". The message always says "Loki
     * transformations", whichever way the form goes.
     */
    private static int form(CommandSourceStack source, Collection<? extends Entity> entities, boolean form) {
        int n = 0; for (Entity e : entities) if (e instanceof LegendEntity l && l.startTransformation(form)) n++;
        int count = n; source.m_288197_(() -> Component.m_237113_("Started " + count + " Loki transformations."), false); return n;
    }
}
