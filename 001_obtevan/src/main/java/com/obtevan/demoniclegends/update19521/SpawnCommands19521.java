/*
 * Registers the spawn-control commands under both /neweraspawns and /newera spawns, using one tree
 * built by root. A bare command or search opens SpawnMenu19521. The entity subcommands read the
 * current SpawnRule from SpawnData19521, derive the next rule, store it unless the action is
 * status, and report the result.
 */
package com.obtevan.demoniclegends.update19521;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class SpawnCommands19521 {
    /**
     * Every branch requires m_6761_(2). Entity suggestions list only registered ids whose
     * namespace passes Rules19521.supported. set accepts 1 to Integer.MAX_VALUE, so SpawnRule
     * never rejects it, and the other actions pass -1, which change ignores.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(String name){LiteralArgumentBuilder<CommandSourceStack> builder=Commands.m_82127_(name).requires(source->source.m_6761_(2)).executes(context->open(context.getSource(),""));builder.then(Commands.m_82127_("search").then(Commands.m_82129_("name",StringArgumentType.greedyString()).executes(context->open(context.getSource(),StringArgumentType.getString(context,"name")))));for(String action:new String[]{"enable","disable","unlimited","status"})builder.then(Commands.m_82127_(action).then(Commands.m_82129_("entity",ResourceLocationArgument.m_106984_()).suggests((context,suggestions)->SharedSuggestionProvider.m_82926_(ForgeRegistries.ENTITY_TYPES.getKeys().stream().filter(id->Rules19521.supported(id.toString())).toList(),suggestions)).executes(context->change(context.getSource(),ResourceLocationArgument.m_107011_(context,"entity").toString(),action,-1))));builder.then(Commands.m_82127_("set").then(Commands.m_82129_("entity",ResourceLocationArgument.m_106984_()).suggests((context,suggestions)->SharedSuggestionProvider.m_82926_(ForgeRegistries.ENTITY_TYPES.getKeys().stream().filter(id->Rules19521.supported(id.toString())).toList(),suggestions)).then(Commands.m_82129_("maximum",IntegerArgumentType.integer(1,Integer.MAX_VALUE)).executes(context->change(context.getSource(),ResourceLocationArgument.m_107011_(context,"entity").toString(),"set",IntegerArgumentType.getInteger(context,"maximum"))))));return builder;}
    /**
     * The same tree is registered on its own and as the spawns child of newera.
     */
    @SubscribeEvent public static void register(RegisterCommandsEvent event){event.getDispatcher().register(root("neweraspawns"));event.getDispatcher().register(Commands.m_82127_("newera").then(root("spawns")));}
    /**
     * The search text is passed as typed, and the bare command uses an empty string.
     */
    private static int open(CommandSourceStack source,String search) throws CommandSyntaxException{SpawnMenu19521.open(source.m_81375_(),search);return 1;}
    /**
     * Rejects ids that fail to parse, sit in an unsupported namespace or are not registered,
     * returning 0. enable and disable keep the old maximum, unlimited resets to DEFAULT and so
     * also enables, set always enables, and status stores nothing. A reply reads like
     * "minepiece:kaido: enabled, maximum 3, counted 1", with an extra note while data.complete is
     * false.
     */
    private static int change(CommandSourceStack source,String id,String action,int maximum){ResourceLocation location=ResourceLocation.m_135820_(id);if(location==null||!Rules19521.supported(id)||!ForgeRegistries.ENTITY_TYPES.containsKey(location)){source.m_81352_(Component.m_237113_("Choose a registered MinePiece, HakMinePiece, New Era or Void Century entity."));return 0;}SpawnData19521 data=SpawnData19521.get(source.m_81377_());var old=data.rule(id);var next=switch(action){case"enable"->new Rules19521.SpawnRule(true,old.maximum());case"disable"->new Rules19521.SpawnRule(false,old.maximum());case"unlimited"->Rules19521.DEFAULT;case"set"->new Rules19521.SpawnRule(true,maximum);default->old;};if(!action.equals("status"))data.rule(id,next);String message=id+": "+(next.enabled()?"enabled":"disabled")+", maximum "+(next.maximum()<0?"unlimited":next.maximum())+", counted "+data.count(id)+(data.complete?"":" (counting existing NPCs)");source.m_288197_(()->Component.m_237113_(message),false);return 1;}private SpawnCommands19521(){}
}
