/*
 * Replaces how the minepiece Corps Marine spawn egg behaves. Right-clicking a block with it
 * cancels the default use and spawns up to six minepiece:marine mobs in a grid. marker does the
 * same around a CorpsMarineEntity whose DATA_cnt_1 is not positive, then discards it.
 */
package com.obtevan.demoniclegends.update19817;

import net.mcreator.minepiece.entity.CorpsMarineEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class MarineEgg76{
    private MarineEgg76(){}
    /**
     * The event is cancelled before the side check, so the default egg use never runs on either
     * side. The grid starts at the block next to the clicked face: x = i%3-1 gives -1, 0, 1, and z
     * = i/3 gives 0 then 1, each step 1.1 blocks. A marine counts only if it passes the collision
     * check and is added. The egg is used up only when at least one marine spawned and the player
     * is not creative, and the result goes to the action bar.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void use(PlayerInteractEvent.RightClickBlock event){ResourceLocation id=ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_());if(id==null||!id.toString().equals("minepiece:corps_marine_spawn_egg"))return;event.setCanceled(true);event.setCancellationResult(InteractionResult.SUCCESS);if(!(event.getEntity() instanceof ServerPlayer player)||!(event.getLevel() instanceof ServerLevel level))return;EntityType<?> type=ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minepiece","marine"));if(type==null)return;int spawned=0;BlockPos origin=event.getPos().m_121945_(event.getFace());for(int i=0;i<6;i++){Entity entity=type.m_20615_(level);if(!(entity instanceof Mob mob))break;int x=(i%3)-1;int z=i/3;mob.m_6034_(origin.m_123341_()+0.5+x*1.1,origin.m_123342_(),origin.m_123343_()+0.5+z*1.1);mob.m_21530_();if(level.m_45756_(mob,mob.m_20191_())&&level.m_7967_(mob))spawned++;}if(spawned>0&&!player.m_7500_())event.getItemStack().m_41774_(1);player.m_5661_(Component.m_237113_(spawned>0?"Marine Corps: "+spawned+" marines deployed.":"No room, or the mob spawning limit has been reached."),true);}
    /**
     * The same 3 by 2 grid is used, but without the half-block centering. Marines are added
     * without counting them. The marker is discarded whether or not it spawned anything.
     */
    public static void marker(LevelAccessor accessor,double x,double y,double z,Entity markerEntity){if(!(accessor instanceof ServerLevel level)||!(markerEntity instanceof CorpsMarineEntity marker))return;if(marker.m_20088_().m_135370_(CorpsMarineEntity.DATA_cnt_1)<=0){EntityType<?> type=ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minepiece","marine"));if(type!=null)for(int i=0;i<6;i++){Entity entity=type.m_20615_(level);if(!(entity instanceof Mob mob))break;mob.m_6034_(x+((i%3)-1)*1.1,y,z+(i/3)*1.1);mob.m_21530_();if(level.m_45756_(mob,mob.m_20191_()))level.m_7967_(mob);}}marker.m_146870_();}
}
