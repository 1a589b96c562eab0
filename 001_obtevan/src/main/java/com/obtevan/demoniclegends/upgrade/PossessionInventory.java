/*
 * Shows a possessed body's items to the possessing player as a 54-slot Container inside a six-row
 * chest menu. The storage behind it depends on the actor. A player actor uses its own inventory
 * (41 slots), an actor with an item-handler capability uses that handler, and any other actor uses
 * six equipment slots. Slots past that count read as empty and ignore writes. open builds the menu
 * from the player's current session, and m_6542_ keeps it open only while that session is current
 * and the actor is alive.
 */
package com.obtevan.demoniclegends.upgrade;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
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
import net.minecraftforge.network.NetworkHooks;

/** A live container surface over a possessed body. */
public final class PossessionInventory implements Container{
 /**
  * Slot order for the equipment fallback: 0 main hand, 1 offhand, 2 feet, 3 legs, 4 chest, 5 head.
  */
 private static final EquipmentSlot[] EQUIPMENT={EquipmentSlot.MAINHAND,EquipmentSlot.OFFHAND,EquipmentSlot.FEET,EquipmentSlot.LEGS,EquipmentSlot.CHEST,EquipmentSlot.HEAD};
 private final Possession.Session session; private final IItemHandler handler;
 /**
  * The handler is resolved once; it is null for player actors or when the capability is absent,
  * which selects the equipment fallback.
  */
 public PossessionInventory(Possession.Session session){this.session=session;handler=session.actor instanceof ServerPlayer?null:session.actor.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);}
 /**
  * 41 matches a player inventory's container size.
  */
 private int count(){return session.actor instanceof ServerPlayer?41:handler!=null?handler.getSlots():6;}
 /**
  * Opens nothing when the player has no session.
  */
 public static void open(ServerPlayer player){Possession.Session session=Possession.session(player);if(session!=null)NetworkHooks.openScreen(player,new SimpleMenuProvider((id,inventory,viewer)->menuFor(session,id,inventory,viewer),session.actor.m_5446_()));}
 /**
  * Six rows give 54 slots, matching m_6643_.
  */
 private static AbstractContainerMenu menuFor(Possession.Session session,int id,Inventory inventory,Player player){return new ChestMenu(MenuType.f_39962_,id,inventory,new PossessionInventory(session),6);}
 /**
  * The size is fixed at 54 whatever the backing; the emptiness check looks only at backed slots.
  */
 public int m_6643_(){return 54;}public boolean m_7983_(){for(int i=0;i<count();i++)if(!m_8020_(i).m_41619_())return false;return true;}
 /**
  * Out-of-range slots return the empty stack, so unbacked chest slots appear empty.
  */
 public ItemStack m_8020_(int slot){if(slot<0||slot>=count())return ItemStack.f_41583_;return session.actor instanceof ServerPlayer p?p.m_150109_().m_8020_(slot):handler!=null?handler.getStackInSlot(slot):session.actor.m_6844_(EQUIPMENT[slot]);}
 /**
  * On the equipment fallback, this splits the live equipment stack in place and then calls
  * m_6596_.
  */
 public ItemStack m_7407_(int slot,int amount){if(slot<0||slot>=count())return ItemStack.f_41583_;if(session.actor instanceof ServerPlayer p)return p.m_150109_().m_7407_(slot,amount);if(handler!=null)return handler.extractItem(slot,amount,false);ItemStack removed=m_8020_(slot).m_41620_(amount);m_6596_();return removed;}
 public ItemStack m_8016_(int slot){ItemStack stack=m_8020_(slot).m_41777_();m_6836_(slot,ItemStack.f_41583_);return stack;}
 /**
  * A handler that cannot be set directly is emptied and then refilled. Whatever it rejects goes to
  * session.owner through m_36176_.
  */
 public void m_6836_(int slot,ItemStack stack){if(slot<0||slot>=count())return;if(session.actor instanceof ServerPlayer p)p.m_150109_().m_6836_(slot,stack);else if(handler instanceof IItemHandlerModifiable mutable)mutable.setStackInSlot(slot,stack);else if(handler!=null){handler.extractItem(slot,Integer.MAX_VALUE,false);ItemStack rejected=handler.insertItem(slot,stack,false);if(!rejected.m_41619_())session.owner.m_36176_(rejected,false);}else session.actor.m_8061_(EQUIPMENT[slot],stack);m_6596_();}
 public int m_6893_(){return 64;}
 /**
  * Only player actors get their inventory marked and their open menu rebroadcast.
  */
 public void m_6596_(){if(session.actor instanceof ServerPlayer p){p.m_150109_().m_6596_();p.f_36096_.m_38946_();}}
 /**
  * Access ends once another session replaces this one or the actor dies.
  */
 public boolean m_6542_(Player player){return player==session.owner&&Possession.session(session.owner)==session&&session.actor.m_6084_();}
 /**
  * Refuses unbacked slots, so the extra chest slots cannot accept items.
  */
 public boolean m_7013_(int slot,ItemStack stack){return slot>=0&&slot<count()&&(handler==null||handler.isItemValid(slot,stack));}
 /**
  * Clears only the backed slots.
  */
 public void m_6211_(){for(int i=0;i<count();i++)m_6836_(i,ItemStack.f_41583_);} }
