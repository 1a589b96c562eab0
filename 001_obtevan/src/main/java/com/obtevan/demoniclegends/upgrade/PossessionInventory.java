package com.obtevan.demoniclegends.upgrade;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

/** A live container surface over a possessed body. */
public final class PossessionInventory implements Container{
 /**
  * Fallback slot order for bodies without an item handler; index 0 is main hand.
  */
 private static final EquipmentSlot[] EQUIPMENT={EquipmentSlot.MAINHAND,EquipmentSlot.OFFHAND,EquipmentSlot.FEET,EquipmentSlot.LEGS,EquipmentSlot.CHEST,EquipmentSlot.HEAD};
 private final Possession.Session session; private final IItemHandler handler;
 public PossessionInventory(Possession.Session session){this.session=session;handler=session.actor instanceof ServerPlayer?null:session.actor.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);}
 /**
  * Real slots: 41 for a player body, the handler size, or six equipment slots.
  */
 private int count(){return session.actor instanceof ServerPlayer?41:handler!=null?handler.getSlots():6;}
 public static void open(ServerPlayer player){}
 private static AbstractContainerMenu menuFor(Possession.Session session,int id,Inventory inventory,Player player){return new ChestMenu(MenuType.GENERIC_9x6,id,inventory,new PossessionInventory(session),6);}
 /**
  * Always reports 54 slots to fill the 9x6 chest; slots past count() read empty and ignore writes.
  */
 public int getContainerSize(){return 54;}public boolean isEmpty(){for(int i=0;i<count();i++)if(!getItem(i).isEmpty())return false;return true;}
 public ItemStack getItem(int slot){if(slot<0||slot>=count())return ItemStack.EMPTY;return session.actor instanceof ServerPlayer p?p.getInventory().getItem(slot):handler!=null?handler.getStackInSlot(slot):session.actor.getItemBySlot(EQUIPMENT[slot]);}
 public ItemStack removeItem(int slot,int amount){if(slot<0||slot>=count())return ItemStack.EMPTY;if(session.actor instanceof ServerPlayer p)return p.getInventory().removeItem(slot,amount);if(handler!=null)return handler.extractItem(slot,amount,false);ItemStack removed=getItem(slot).split(amount);setChanged();return removed;}
 public ItemStack removeItemNoUpdate(int slot){ItemStack stack=getItem(slot).copy();setItem(slot,ItemStack.EMPTY);return stack;}
 /**
  * Unmodifiable handlers are emptied and refilled; anything the handler refuses drops at the
  * possessing player.
  */
 public void setItem(int slot,ItemStack stack){if(slot<0||slot>=count())return;if(session.actor instanceof ServerPlayer p)p.getInventory().setItem(slot,stack);else if(handler instanceof IItemHandlerModifiable mutable)mutable.setStackInSlot(slot,stack);else if(handler!=null){handler.extractItem(slot,Integer.MAX_VALUE,false);ItemStack rejected=handler.insertItem(slot,stack,false);if(!rejected.isEmpty())session.owner.drop(rejected,false);}else session.actor.setItemSlot(EQUIPMENT[slot],stack);setChanged();}
 public int getMaxStackSize(){return 64;}
 /**
  * Only player bodies need a sync; other bodies persist their own state.
  */
 public void setChanged(){if(session.actor instanceof ServerPlayer p){p.getInventory().setChanged();p.containerMenu.broadcastChanges();}}
 /**
  * Valid only for the possessing player while this exact session stays current and the body lives.
  */
 public boolean stillValid(Player player){return player==session.owner&&Possession.session(session.owner)==session&&session.actor.isAlive();}
 public boolean canPlaceItem(int slot,ItemStack stack){return slot>=0&&slot<count()&&(handler==null||handler.isItemValid(slot,stack));}
 public void clearContent(){for(int i=0;i<count();i++)setItem(i,ItemStack.EMPTY);} }
