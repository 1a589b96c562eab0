/*
 * Lets a player crouch-interact with certain entities to have them read the nearest Road Poneglyph
 * block entity aloud in chat. reader decides which entities count: any PuddingEntity, or a
 * registered type in one of three namespaces whose path matches the robin or oden patterns.
 * canRead passes when the utility flag is set, or when the player's possessed actor or morph
 * avatar is a reader. read handles the interaction event, applies a 20-tick per-player cooldown,
 * scans nearby loaded chunks and sends either the inscription or a fallback message.
 */
package com.obtevan.demoniclegends.update19841;

import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.era1970.PuddingEntity;
import com.obtevan.demoniclegends.races1960.RoadPoneglyphEntity;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.wind.WindSpace;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The event is cancelled with SUCCESS before the server-side, alive, 8-block and cooldown checks,
 * so those later refusals still consume the interaction. Readers other than Pudding also need an
 * empty hand. The scan covers the 5×5 chunks around the target's chunk (block x 37 gives chunks 0
 * to 4) and skips unloaded ones. It keeps the poneglyph whose render box comes within 12 blocks of
 * the target, and a later one wins ties. The cooldown waits for the later of the two stored
 * timestamps.
 */
public final class Readers101{private Readers101(){}public static boolean name(String k,String p){return Set.of("demoniclegends","minepiece","neronaimu").contains(k)&&(p.contains("robin")||p.equals("oden")||p.startsWith("oden_")||p.endsWith("_oden")||p.startsWith("kozuki_oden"));}public static boolean reader(Entity e){if(e==null)return false;var id=ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());return e instanceof PuddingEntity||id!=null&&name(id.m_135827_(),id.m_135815_());}public static boolean canRead(boolean utility,ServerPlayer player){return utility||reader(Possession.actor(player))||reader(PlayerMorphs.avatar(player));}public static void read(PlayerInteractEvent.EntityInteract event){Entity target=event.getTarget();if(!reader(target)||!event.getEntity().m_6144_()||!(target instanceof PuddingEntity)&&!event.getEntity().m_21120_(event.getHand()).m_41619_())return;event.setCanceled(true);event.setCancellationResult(InteractionResult.SUCCESS);if(!(event.getEntity() instanceof ServerPlayer player)||!target.m_6084_()||player.m_20280_(target)>64)return;long time=player.m_9236_().m_46467_();CompoundTag data=player.getPersistentData();if(time<Math.max(data.m_128454_("PuddingReadAfter1970"),data.m_128454_("PoneglyphReaderAfter19841")))return;data.m_128356_("PoneglyphReaderAfter19841",time+20);ServerLevel world=player.m_284548_();RoadPoneglyphEntity best=null;double distance=12*12;int cx=target.m_20183_().m_123341_()>>4,cz=target.m_20183_().m_123343_()>>4;for(var x=cx-2;x<=cx+2;x++)for(var z=cz-2;z<=cz+2;z++){var c=world.m_7726_().m_62227_(x,z,false);if(c!=null)for(var s:c.m_62954_().values())if(s instanceof RoadPoneglyphEntity p){var near=WindSpace.nearest(p.getRenderBoundingBox(),target.m_20182_());double next=near.m_82557_(target.m_20182_());if(next<=distance){best=p;distance=next;}}}String message=best==null?"There is no Road Poneglyph close enough for me to read.":best.text().isBlank()?"This Road Poneglyph has no inscription yet.":best.text();player.m_5661_(Component.m_237113_(target.m_7755_().getString()+": "+message).m_130940_(ChatFormatting.WHITE).m_130940_(ChatFormatting.BOLD),false);}}
