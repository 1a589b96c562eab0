/*
 * Registers the /newera and /belly command trees when RegisterCommandsEvent fires. /newera opens
 * UI pages, releases prisoners, sets ranks and requests island travel. /belly shows and transfers
 * balances, with add, take and set limited to permission level 2. Every money change goes through
 * Belly76, whose balance read runs the legacy migration first.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.Travel77;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "demoniclegends"
)
public final class Commands76 {
    public Commands76() {
    }

    /**
     * Registra i comandi /newera e /belly.
     * @param event
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = (LiteralArgumentBuilder)Commands.m_82127_("newera");
        String[] names = new String[]{"atlas", "map", "domains", "wallet"};
        int count = names.length;

        // Each iteration declares a fresh page local, so every lambda keeps its own page name.
        for(int index = 0; index < count; ++index) {
            String page = names[index];
            root.then(((LiteralArgumentBuilder)Commands.m_82127_(page).executes((c) -> {
                ServerPlayer player = c.getSource().m_81375_();
                // domains stores 1, wallet stores 2, and both atlas and map store 0;
                // Network76.send is then called with true.
                player.getPersistentData().m_128405_("VoyagePage19817", page.equals("domains") ? 1 : (page.equals("wallet") ? 2 : 0));
                Network76.send(player, true);
                return 1;
            })));
        }

        // Release, rank and the admin belly operations require permission level 2; the page,
        // island, show and pay commands do not.
        root.then((Commands.m_82127_("prison").then(((LiteralArgumentBuilder)Commands.m_82127_("release").requires((s) -> {
            return s.m_6761_(2);
        })).then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes((c) -> {
            Prison76.release(EntityArgument.m_91474_(c, "player"));
            return 1;
        })))));
        root.then(((LiteralArgumentBuilder)Commands.m_82127_("rank").requires((s) -> {
            return s.m_6761_(2);
        })).then(Commands.m_82129_("player", EntityArgument.m_91466_()).then(Commands.m_82129_("rank", StringArgumentType.word()).executes((c) -> {
            String rank = StringArgumentType.getString(c, "rank");
            // An unknown rank returns 0 without touching data; none is stored like any other rank.
            if (!Set.of("yonko", "admiral", "chief", "none").contains(rank)) {
                return 0;
            } else {
                // Written into the same saved compound that holds the Belly balance.
                Belly76.data(EntityArgument.m_91474_(c, "player")).m_128359_("NewEraRank19817", rank);
                return 1;
            }
        }))));
        root.then(((LiteralArgumentBuilder)Commands.m_82127_("island").executes((c) -> {
            // With no argument, the command lists every site id as a hint.
            c.getSource().m_81375_().m_5661_(Component.m_237113_("Use /newera island <name>: " + WorldAtlas76.sites().stream().map(WorldAtlas76.Site::id).collect(Collectors.joining(", "))), false);
            return 1;
        })).then(Commands.m_82129_("island", StringArgumentType.greedyString()).suggests((c, b) -> {
            Iterator iterator = WorldAtlas76.sites().iterator();

            while(iterator.hasNext()) {
                WorldAtlas76.Site site = (WorldAtlas76.Site)iterator.next();
                if (site.id().startsWith(b.getRemainingLowerCase())) {
                    b.suggest(site.id());
                }
            }

            if ("elbaph".startsWith(b.getRemainingLowerCase())) {
                b.suggest("elbaph");
            }

            return b.buildFuture();
        }).executes((c) -> {
            // Returns 1 when Travel77 accepts the request, 0 otherwise.
            return Travel77.request(c.getSource().m_81375_(), StringArgumentType.getString(c, "island"), false) ? 1 : 0;
        })));
        event.getDispatcher().register(root);
        LiteralArgumentBuilder<CommandSourceStack> belly = Commands.m_82127_("belly").executes((c) -> {
            ServerPlayer player = c.getSource().m_81375_();
            player.m_5661_(Component.m_237113_("Belly: " + Belly76.balance(player)), false);
            return 1;
        }).then(Commands.m_82127_("pay").then(Commands.m_82129_("player", EntityArgument.m_91466_()).then(Commands.m_82129_("amount", LongArgumentType.longArg(1L, 9000000000000L)).executes((c) -> {
            return Belly76.pay(c.getSource().m_81375_(), EntityArgument.m_91474_(c, "player"), LongArgumentType.getLong(c, "amount")) ? 1 : 0;
        }))));
        names = new String[]{"add", "take", "set"};
        count = names.length;

        for(int index = 0; index < count; ++index) {
            String op = names[index];
            belly.then(((LiteralArgumentBuilder)Commands.m_82127_(op).requires((s) -> {
                return s.m_6761_(2);
            })).then(Commands.m_82129_("player", EntityArgument.m_91466_()).then(Commands.m_82129_("amount", LongArgumentType.longArg(0L, 9000000000000L)).executes((c) -> {
                ServerPlayer player = EntityArgument.m_91474_(c, "player");
                long amount = LongArgumentType.getLong(c, "amount");
                if (op.equals("add")) {
                    Belly76.credit(player, amount);
                } else if (op.equals("take")) {
                    // Clamping to the balance makes take empty the wallet instead of failing when
                    // the amount is larger.
                    Belly76.debit(player, Math.min(amount, Belly76.balance(player)));
                } else {
                    // Set writes the tag directly, without going through credit or debit, after
                    // the one-time migration has run, so a later read cannot overwrite it.
                    Belly76.balance(player);
                    Belly76.data(player).m_128356_("Belly19817", amount);
                }

                return 1;
            }))));
        }

        // belly is registered as its own root command, separate from the /newera tree.
        event.getDispatcher().register(belly);
    }
}
