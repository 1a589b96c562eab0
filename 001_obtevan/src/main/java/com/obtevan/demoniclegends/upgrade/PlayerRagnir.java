/*
 * Lets a player swap the mod's hammer for a summoned Ragnir companion and swap back.
 * Right-clicking the hammer runs toggle, which spawns the entity, saves a copy of the hammer in
 * the player's persistent data and marks the held stack with a link UUID. recall reverses this: it
 * discards the entity, clears the linked stacks and returns the saved hammer. tick takes the
 * entity and checks that its owner is still valid, then picks its target from the UUID that the
 * attack handlers store. Death, toss, logout, login and dimension-change events all route into
 * recall, and only a Ragnir defeat adds a 3600-tick cooldown.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.NativeRagnirEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PlayerRagnir {
	/**
	 * Tag key on the hammer stack that holds the owner's UUID; it marks the placeholder stack left
	 * in the inventory while Ragnir is out.
	 */
	private static final String LINK="PlayerRagnirLink22";
	/**
	 * Player-data key holding the saved hammer stack; when it is present, a summon is active.
	 */
	private static final String ITEM="PlayerRagnirWeapon22";
	/**
	 * Player-data key holding the summoned entity's UUID, which mob uses to find it and tick uses
	 * to confirm it is the current summon.
	 */
	private static final String MOB="PlayerRagnirMob22";
	/**
	 * Game time before which summoning is refused; it is written to both player data and the
	 * hammer, and toggle uses the larger of the two.
	 */
	private static final String READY="PlayerRagnirReady22";
	/**
	 * Entity-data key holding the owner's UUID, read by owner, owns and drops.
	 */
	private static final String OWNER="PlayerRagnirOwner22";
	/**
	 * Only checks that a link UUID exists, not whose it is.
	 */
	public static boolean linked(ItemStack stack){return stack.getTag()!=null&&stack.getTag().hasUUID(LINK);}
	/**
	 * Returns true when the click was handled. An active summon is recalled first, and a linked
	 * stack with no active summon is deleted. Remaining seconds round up: 1201 ticks gives
	 * (1201+19)/20=61, shown as "1:01". The spawn point is 12 blocks along the look direction with
	 * its height part zeroed. The hammer copy is taken before LINK is added, and player data is
	 * written only after addFreshEntity succeeds.
	 */
	public static boolean toggle(ServerPlayer player,ItemStack hammer){CompoundTag data=player.getPersistentData();if(data.contains(ITEM)){recall(player,false);return true;}if(linked(hammer)){hammer.setCount(0);player.containerMenu.broadcastChanges();return true;}if(!hammer.is((Item)DemonicLegends.HAMMER.get())||hammer.isEmpty()||SeaWeakness.blocked(player)||IcePrison.frozen(player))return false;long now=player.level().getGameTime(),ready=Math.max(data.getLong(READY),hammer.getOrCreateTag().getLong(READY));if(now<ready){long second=(ready-now+19)/20;player.displayClientMessage(Component.literal("Ragnir recovers in "+second/60+":"+String.format("%02d",second%60)),true);return true;}NativeRagnirEntity ragnir=((EntityType<NativeRagnirEntity>)DemonicLegends.RAGNIR.get()).create(player.level());if(ragnir==null)return false;ItemStack item=hammer.copy();item.setCount(1);CompoundTag tag=item.save(new CompoundTag());ragnir.moveTo(player.position().add(player.getLookAngle().multiply(1,0,1).normalize().scale(12)));ragnir.getPersistentData().putUUID(OWNER,player.getUUID());if(!player.level().addFreshEntity(ragnir))return false;data.put(ITEM,tag);data.putUUID(MOB,ragnir.getUUID());hammer.getOrCreateTag().putUUID(LINK,player.getUUID());player.displayClientMessage(Component.literal("Ragnir summoned \u2014 right-click the hammer again to recall him."),true);player.containerMenu.broadcastChanges();return true;}
	/**
	 * Searches every server level, since the entity may be in another dimension; returns null if
	 * nothing with that UUID is a NativeRagnirEntity.
	 */
	private static NativeRagnirEntity mob(ServerPlayer player){CompoundTag data=player.getPersistentData();if(!data.hasUUID(MOB))return null;UUID id=data.getUUID(MOB);for(ServerLevel level:player.server.getAllLevels()){Entity entity=level.getEntity(id);if(entity instanceof NativeRagnirEntity ragnir)return ragnir;}return null;}
	/**
	 * Returns at once without a saved hammer, so repeated events do nothing. Every stack linked to
	 * this player is emptied, and the hammer returns to the first such slot; otherwise it is added
	 * to the inventory or dropped. 3600 ticks is shown as 3:00. LINK is removed so the returned
	 * hammer is usable again.
	 */
	public static void recall(ServerPlayer player,boolean defeated){CompoundTag data=player.getPersistentData();if(!data.contains(ITEM))return;ItemStack hammer=ItemStack.of(data.getCompound(ITEM));NativeRagnirEntity ragnir=mob(player);data.remove(ITEM);data.remove(MOB);if(ragnir!=null&&!ragnir.isRemoved())ragnir.discard();int restore=-1;for(int i=0;i<player.getInventory().getContainerSize();i++){ItemStack stack=player.getInventory().getItem(i);if(linked(stack)&&stack.getTag().getUUID(LINK).equals(player.getUUID())){player.getInventory().setItem(i,ItemStack.EMPTY);if(restore<0)restore=i;}}if(defeated){long ready=player.level().getGameTime()+3600;data.putLong(READY,ready);hammer.getOrCreateTag().putLong(READY,ready);player.displayClientMessage(Component.literal("Ragnir fell. The hammer is back; summon cooldown: 3:00."),true);}hammer.getOrCreateTag().remove(LINK);if(restore>=0)player.getInventory().setItem(restore,hammer);else if(!player.getInventory().add(hammer))player.drop(hammer,false);player.containerMenu.broadcastChanges();}
	/**
	 * Null on the client side, without an owner tag, or when no loaded ServerPlayer has that UUID.
	 */
	private static ServerPlayer owner(NativeRagnirEntity ragnir){if(!(ragnir.level() instanceof ServerLevel serverLevel)||!ragnir.getPersistentData().hasUUID(OWNER))return null;UUID id=ragnir.getPersistentData().getUUID(OWNER);for(ServerLevel level:serverLevel.getServer().getAllLevels()){Entity player=level.getEntity(id);if(player instanceof ServerPlayer server)return server;}return null;}
	/**
	 * Returns false only for entities without an owner tag. The entity discards itself if its
	 * owner is gone or dead, or if the player's MOB UUID now names another entity. Target order:
	 * the player's chosen target, then whoever last hurt the player. Owner, self, dead,
	 * other-level and allied targets are dropped. With no target, it walks back once beyond 18
	 * blocks (324 = 18²).
	 */
	public static boolean tick(NativeRagnirEntity ragnir){if(!ragnir.getPersistentData().hasUUID(OWNER))return false;ServerPlayer player=owner(ragnir);if(player==null||!player.isAlive()||!player.getPersistentData().hasUUID(MOB)||!player.getPersistentData().getUUID(MOB).equals(ragnir.getUUID())){ragnir.discard();return true;}LivingEntity target=null;CompoundTag data=player.getPersistentData();if(data.hasUUID("RagnirTarget22")&&player.level() instanceof ServerLevel level&&level.getEntity(data.getUUID("RagnirTarget22")) instanceof LivingEntity selected&&selected.isAlive())target=selected;if(target==null)target=player.getLastHurtByMob();if(target==player||target==ragnir||target!=null&&(!target.isAlive()||target.level()!=ragnir.level()||player.isAlliedTo(target)||allied(ragnir,target)))target=null;ragnir.setTarget(target);if(target==null&&ragnir.distanceToSqr(player)>324)ragnir.getNavigation().moveTo(player,1.1);return true;}
	/**
	 * Symmetric: owns is true when candidate is the mob's owner or carries the same owner UUID, so
	 * summons from one player count as allies.
	 */
	public static boolean allied(Entity first,Entity second){return owns(first,second)||owns(second,first);}private static boolean owns(Entity mob,Entity candidate){if(mob==null||candidate==null||!mob.getPersistentData().hasUUID(OWNER))return false;UUID owner=mob.getPersistentData().getUUID(OWNER);if(owner.equals(candidate.getUUID()))return true;return candidate.getPersistentData().hasUUID(OWNER)&&owner.equals(candidate.getPersistentData().getUUID(OWNER));}
	/**
	 * Cancels only when toggle returns true; otherwise normal item use proceeds.
	 */
	@SubscribeEvent(priority=EventPriority.HIGHEST) public static void use(PlayerInteractEvent.RightClickItem event){if(event.getEntity() instanceof ServerPlayer player&&event.getItemStack().is((Item)DemonicLegends.HAMMER.get())&&toggle(player,event.getItemStack())){event.setCanceled(true);event.setCancellationResult(InteractionResult.SUCCESS);} }
	/**
	 * While summoned, hitting a living entity makes it Ragnir's target; a hit made with the linked
	 * placeholder is cancelled.
	 */
	@SubscribeEvent public static void attack(AttackEntityEvent event){if(event.getEntity() instanceof ServerPlayer player&&player.getPersistentData().contains(ITEM)){if(event.getTarget() instanceof LivingEntity)player.getPersistentData().putUUID("RagnirTarget22",event.getTarget().getUUID());if(linked(player.getMainHandItem()))event.setCanceled(true);}}
	/**
	 * Cancels any damage dealt by a player holding a linked stack, whether or not a summon is
	 * active; the target is recorded only while one is.
	 */
	@SubscribeEvent(priority=EventPriority.HIGHEST) public static void controllerAttack(LivingAttackEvent event){if(event.getSource().getEntity() instanceof ServerPlayer player&&linked(player.getMainHandItem())){event.setCanceled(true);if(player.getPersistentData().contains(ITEM))player.getPersistentData().putUUID("RagnirTarget22",event.getEntity().getUUID());}}
	/**
	 * Anything with an owner tag drops nothing.
	 */
	@SubscribeEvent public static void drops(LivingDropsEvent event){if(event.getEntity().getPersistentData().hasUUID(OWNER))event.getDrops().clear();}
	/**
	 * A Ragnir death recalls with cooldown if its owner is found; a player's death recalls without
	 * one.
	 */
	@SubscribeEvent(priority=EventPriority.HIGHEST) public static void death(LivingDeathEvent event){if(event.getEntity() instanceof NativeRagnirEntity ragnir){ServerPlayer player=owner(ragnir);if(player!=null)recall(player,true);}else if(event.getEntity() instanceof ServerPlayer player)recall(player,false);}
	/**
	 * Tossing the placeholder is cancelled and becomes a recall, so the stack does not leave as a
	 * dropped item.
	 */
	@SubscribeEvent public static void toss(ItemTossEvent event){if(linked(event.getEntity().getItem())&&event.getPlayer() instanceof ServerPlayer player){event.setCanceled(true);recall(player,false);}}
	@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event){if(event.getEntity() instanceof ServerPlayer player)recall(player,false);}
	@SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event){if(event.getEntity() instanceof ServerPlayer player)recall(player,false);}
	/**
	 * Login clears any summon state still stored in persistent data.
	 */
	@SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event){if(event.getEntity() instanceof ServerPlayer player)recall(player,false);} }
