// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.MinepieceModVariables (its per-player variables: a
// capability on every player, saved with it, kept through respawn and sent to the player's client).
package net.mcreator.minepiece.network;

import java.util.function.Supplier;
import net.mcreator.minepiece.MinepieceMod;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Attaches one PlayerVariables holder to each player entity that is not a FakePlayer and saves it
 * with the player through the provider's NBT methods. On login, respawn and dimension change, the
 * server side sends the holder to that player's own client. Each sync carries the whole compound
 * tag, and the client handler reads it into its local player's holder, so every field there is
 * overwritten. Clone copies the old player's tag into the new player after revive() lets the old
 * capability be read again; without that, of() returns a fresh holder and the clone gets defaults.
 * of() never gives null, but writes to its fallback holder are lost. readNBT takes a missing key
 * as 0, false or an empty string, so energy read from an empty tag becomes 0, not 1000.
 */
@Mod.EventBusSubscriber(modid = "minepiece", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MinepieceModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() { });

    public static void registerMessages() {
        MinepieceMod.addNetworkMessage(PlayerVariablesSyncMessage.class, PlayerVariablesSyncMessage::buffer, PlayerVariablesSyncMessage::new,
            PlayerVariablesSyncMessage::handler);
    }

    @SubscribeEvent
    public static void init(RegisterCapabilitiesEvent event) { event.register(PlayerVariables.class); }

    private static PlayerVariables of(Entity entity) { return entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables()); }

    @Mod.EventBusSubscriber(modid = "minepiece")
    public static class EventBusVariableHandlers {
        @SubscribeEvent
        public static void onPlayerLoggedInSyncPlayerVariables(PlayerEvent.PlayerLoggedInEvent event) {
            if (!event.getEntity().m_9236_().f_46443_) of(event.getEntity()).syncPlayerVariables(event.getEntity());
        }

        @SubscribeEvent
        public static void onPlayerRespawnedSyncPlayerVariables(PlayerEvent.PlayerRespawnEvent event) {
            if (!event.getEntity().m_9236_().f_46443_) of(event.getEntity()).syncPlayerVariables(event.getEntity());
        }

        @SubscribeEvent
        public static void onPlayerChangedDimensionSyncPlayerVariables(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (!event.getEntity().m_9236_().f_46443_) of(event.getEntity()).syncPlayerVariables(event.getEntity());
        }

        /** The new player after death or return from the End keeps the variables. */
        @SubscribeEvent
        public static void clonePlayer(PlayerEvent.Clone event) {
            event.getOriginal().revive();
            PlayerVariables original = of(event.getOriginal());
            PlayerVariables clone = of(event.getEntity());
            clone.readNBT(original.writeNBT());
        }
    }

    @Mod.EventBusSubscriber(modid = "minepiece")
    private static class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
        @SubscribeEvent
        public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            if (event.getObject() instanceof Player && !(event.getObject() instanceof FakePlayer))
                event.addCapability(new ResourceLocation("minepiece", "player_variables"), new PlayerVariablesProvider());
        }

        private final PlayerVariables playerVariables = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
        }

        @Override public Tag serializeNBT() { return playerVariables.writeNBT(); }
        @Override public void deserializeNBT(Tag nbt) { playerVariables.readNBT(nbt); }
    }

    public static class PlayerVariables {
        public double PlayerEnergy = 1000.0;
        public double PlayerEnergyMAX = 1000.0;
        public double PlayerBounty = 0;
        public double PlayerBountyOld = 0;
        public double PlayerBountyLimit = 1000000000.0;
        public ItemStack PlayerDevilFruit = ItemStack.f_41583_;
        public boolean UseDevilAbilities = false;
        public double PlayerSelectNumber = 0;
        public String PlayerSelectName = "";
        public double PlayerSelectCost = 0;
        public double PlayerSelectCostOrgin = 0;
        public double PlayerSkill1 = 0;
        public boolean noChangeTechnique = false;
        public boolean PassiveTechnique = false;
        public boolean PhysicalAttack = false;
        public double form_haoshoku = 0;
        public double player_size = 1.0;
        public double PlayerLevel = 0;
        public String team_gui_entity = "";
        public String pirates_crew_name = "";
        public String team_captain_name = "";

        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer serverPlayer)
                MinepieceMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new PlayerVariablesSyncMessage(this));
        }

        public Tag writeNBT() {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128347_("PlayerEnergy", PlayerEnergy);
            nbt.m_128347_("PlayerEnergyMAX", PlayerEnergyMAX);
            nbt.m_128347_("PlayerBounty", PlayerBounty);
            nbt.m_128347_("PlayerBountyOld", PlayerBountyOld);
            nbt.m_128347_("PlayerBountyLimit", PlayerBountyLimit);
            nbt.m_128365_("PlayerDevilFruit", PlayerDevilFruit.m_41739_(new CompoundTag()));
            nbt.m_128379_("UseDevilAbilities", UseDevilAbilities);
            nbt.m_128347_("PlayerSelectNumber", PlayerSelectNumber);
            nbt.m_128359_("PlayerSelectName", PlayerSelectName);
            nbt.m_128347_("PlayerSelectCost", PlayerSelectCost);
            nbt.m_128347_("PlayerSelectCostOrgin", PlayerSelectCostOrgin);
            nbt.m_128347_("PlayerSkill1", PlayerSkill1);
            nbt.m_128379_("noChangeTechnique", noChangeTechnique);
            nbt.m_128379_("PassiveTechnique", PassiveTechnique);
            nbt.m_128379_("PhysicalAttack", PhysicalAttack);
            nbt.m_128347_("form_haoshoku", form_haoshoku);
            nbt.m_128347_("player_size", player_size);
            nbt.m_128347_("PlayerLevel", PlayerLevel);
            nbt.m_128359_("team_gui_entity", team_gui_entity);
            nbt.m_128359_("pirates_crew_name", pirates_crew_name);
            nbt.m_128359_("team_captain_name", team_captain_name);
            return nbt;
        }

        public void readNBT(Tag tag) {
            CompoundTag nbt = (CompoundTag) tag;
            PlayerEnergy = nbt.m_128459_("PlayerEnergy");
            PlayerEnergyMAX = nbt.m_128459_("PlayerEnergyMAX");
            PlayerBounty = nbt.m_128459_("PlayerBounty");
            PlayerBountyOld = nbt.m_128459_("PlayerBountyOld");
            PlayerBountyLimit = nbt.m_128459_("PlayerBountyLimit");
            PlayerDevilFruit = ItemStack.m_41712_(nbt.m_128469_("PlayerDevilFruit"));
            UseDevilAbilities = nbt.m_128471_("UseDevilAbilities");
            PlayerSelectNumber = nbt.m_128459_("PlayerSelectNumber");
            PlayerSelectName = nbt.m_128461_("PlayerSelectName");
            PlayerSelectCost = nbt.m_128459_("PlayerSelectCost");
            PlayerSelectCostOrgin = nbt.m_128459_("PlayerSelectCostOrgin");
            PlayerSkill1 = nbt.m_128459_("PlayerSkill1");
            noChangeTechnique = nbt.m_128471_("noChangeTechnique");
            PassiveTechnique = nbt.m_128471_("PassiveTechnique");
            PhysicalAttack = nbt.m_128471_("PhysicalAttack");
            form_haoshoku = nbt.m_128459_("form_haoshoku");
            player_size = nbt.m_128459_("player_size");
            PlayerLevel = nbt.m_128459_("PlayerLevel");
            team_gui_entity = nbt.m_128461_("team_gui_entity");
            pirates_crew_name = nbt.m_128461_("pirates_crew_name");
            team_captain_name = nbt.m_128461_("team_captain_name");
        }
    }

    /** Carries a player's variables to that player's client, which copies them onto its own player. */
    public static class PlayerVariablesSyncMessage {
        private final PlayerVariables data;

        public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
            this.data = new PlayerVariables();
            this.data.readNBT(buffer.m_130260_());
        }

        public PlayerVariablesSyncMessage(PlayerVariables data) { this.data = data; }

        public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) { buffer.m_130079_((CompoundTag) message.data.writeNBT()); }

        public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                Player player = context.getDirection().getReceptionSide().isServer() ? null : Minecraft.m_91087_().f_91074_;
                if (player != null) of(player).readNBT(message.data.writeNBT());
            });
            context.setPacketHandled(true);
        }
    }
}
