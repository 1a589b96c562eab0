/*
 * Builds and registers three command trees when commands are registered: "newera" with settings,
 * world, title and haki branches, the alias "neweraworld", and "minepiece" for bounties. Most
 * branches are gated by a level-2 check on the source. Argument values are checked by Brigadier
 * ranges or by hand, then written into world rules keyed by Rules89 constants, or handed to
 * Ranks89 and BountyCommands89. Several bare nodes open WorldMenu89 for the executing player, and
 * the style and color changes push the rules to every online player through sync.
 */
package com.obtevan.demoniclegends.update19830;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Commands89 {
    /**
     * Shorthand for a literal node, so the tree below stays compact.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return Commands.m_82127_(name); }
    /**
     * Shared executor for the bare settings, world, haki and neweraworld nodes. It needs a player
     * source and returns 1 as the success count.
     */
    private static int menu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        WorldMenu89.open(ctx.getSource().m_81375_()); return 1;
    }
    @SubscribeEvent public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = literal("newera");
        root.then(literal("settings").requires(s -> s.m_6761_(2)).executes(Commands89::menu)
                .then(literal("multiplier").then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0,100)).executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // The decimal multiplier is stored as a whole number of hundredths, so 1.25
                    // becomes 125, and the 0..100 bound caps the stored rule at 10000.
                    p.m_9236_().m_46469_().m_46170_(Rules89.MULTIPLIER).m_151489_((int)Math.round(DoubleArgumentType.getDouble(c,"value")*100), p.m_20194_());
                    return 1;
                }))));
        root.then(literal("world").requires(s -> s.m_6761_(2)).executes(Commands89::menu));
        LiteralArgumentBuilder<CommandSourceStack> title = literal("title").requires(s -> s.m_6761_(2));
        // Suggestions keep only the RankPolicy89 names that start with the typed text,
        // lower-cased. The greedy string lets a title contain spaces.
        title.then(literal("grant").then(Commands.m_82129_("target", EntityArgument.m_91470_())
                .then(Commands.m_82129_("title", StringArgumentType.greedyString()).suggests((c,b) -> { for (String name : RankPolicy89.suggestions()) if (name.startsWith(b.getRemainingLowerCase())) b.suggest(name); return b.buildFuture(); })
                        .executes(c -> {
                    var picked = RankPolicy89.find(StringArgumentType.getString(c,"title"));
                    // An unmatched name fails with 0 before any player is touched.
                    if (picked == null) { c.getSource().m_81352_(Component.m_237113_("Unknown title. Use a suggested title name.")); return 0; }
                    int count = 0;
                    // Non-player entities picked by the selector are skipped, so the returned
                    // count is only the players granted.
                    for (var e : EntityArgument.m_91461_(c,"target")) if (e instanceof ServerPlayer t) { Ranks89.grant(t,picked); count++; }
                    // The feedback lambda below needs an effectively final copy of the counter.
                    final int finalCount=count;
                    c.getSource().m_288197_(()->Component.m_237113_("Granted "+picked.name()+" to "+finalCount+" player(s); bounty was kept."),true); return count;
                }))));
        // Clears titles on each player the selector matched and returns how many were cleared. No
        // message is sent.
        title.then(literal("clear").then(Commands.m_82129_("target", EntityArgument.m_91470_()).executes(c -> { int count=0; for
                (var e : EntityArgument.m_91461_(c,"target")) if (e instanceof ServerPlayer p) { Ranks89.clear(p); count++; } return count; })));
        root.then(title);
        LiteralArgumentBuilder<CommandSourceStack> haki = literal("haki").requires(s -> s.m_6761_(2)).executes(Commands89::menu);
        // Style names map to ids 0 to 3 in the order native, lightning, ring, burst.
        haki.then(literal("style").then(Commands.m_82129_("style", StringArgumentType.word()).suggests((c,b)->{for(String s:new String[]{"native","lightning","ring","burst"}) if(s.startsWith(b.getRemainingLowerCase()))b.suggest(s); return b.buildFuture();}).executes(c->{
            // An unknown word returns 0 with no message and leaves the rule unchanged.
            int id=switch(StringArgumentType.getString(c,"style")){case"native"->0;case"lightning"->1;case"ring"->2;case"burst"->3;default->-1;}; if(id<0)return 0;
            ServerPlayer p=c.getSource().m_81375_(); p.m_9236_().m_46469_().m_46170_(Rules89.STYLE).m_151489_(id,p.m_20194_()); sync(p); return 1;
        })));
        haki.then(literal("color").then(Commands.m_82129_("color", StringArgumentType.word()).executes(c->{
            // Every '#' is stripped, so "#FF1830" becomes FF1830 and is stored as the integer
            // 16717872. Anything that is not exactly six hex digits is rejected with a message.
            String value=StringArgumentType.getString(c,"color").replace("#",""); if(!value.matches("[0-9a-fA-F]{6}")){c.getSource().m_81352_(Component.m_237113_("Use six hexadecimal digits, for example FF1830.")); return 0;}
            ServerPlayer p=c.getSource().m_81375_(); p.m_9236_().m_46469_().m_46170_(Rules89.COLOR).m_151489_(Integer.parseInt(value,16),p.m_20194_()); sync(p); return 1;
        })));
        // The form is bounded 0 to 7 by the argument type and is written without calling sync.
        haki.then(literal("form").then(Commands.m_82129_("form", IntegerArgumentType.integer(0,7)).executes(c->{ServerPlayer p=c.getSource().m_81375_(); p.m_9236_().m_46469_().m_46170_(Rules89.FORM).m_151489_(IntegerArgumentType.getInteger(c,"form"),p.m_20194_()); return 1;})));
        // Registering builds the node from the builder at this point, so every branch must already
        // be attached to root and haki.
        root.then(haki); event.getDispatcher().register(root);
        event.getDispatcher().register(literal("neweraworld").requires(s -> s.m_6761_(2)).executes(Commands89::menu));

        LiteralArgumentBuilder<CommandSourceStack> minepiece = literal("minepiece");
        // "minepiece bounty random <target>" is a shorter route to the same random bounty call as
        // below.
        minepiece.then(literal("bounty").requires(s -> s.m_6761_(2)).then(random()));
        // Both verbs get the same subtree. The amount path passes true as the first flag only for
        // give, while the random path passes false, true for either verb.
        for (String verb : new String[]{"set", "give"}) {
            minepiece.then(literal(verb).requires(s -> s.m_6761_(2))
                    .then(literal("bounty")
                            .then(Commands.m_82129_("target", EntityArgument.m_91470_())
                                    .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0, 50_000_000_000D))
                                            .executes(ctx -> BountyCommands89.apply(ctx, verb.equals("give"), false)))
                                    .then(literal("random").executes(ctx -> BountyCommands89.apply(ctx, false, true))))));
        }
        event.getDispatcher().register(minepiece);
    }
    private static LiteralArgumentBuilder<CommandSourceStack> random() {
        return literal("random").then(Commands.m_82129_("target", EntityArgument.m_91470_())
                .executes(ctx -> BountyCommands89.apply(ctx, false, true)));
    }
    /**
     * Sends the current rules to each online player, not only the one who ran the command.
     */
    private static void sync(ServerPlayer player) {
        for (ServerPlayer online : player.m_20194_().m_6846_().m_11314_()) Network89.rules(online);
    }
    private Commands89() {}
}
