// Stand-in for the MinePiece mod: net.mcreator.minepiece.MinepieceMod (the mod class: its registries and its network channel
// with its messages: player variables, keys, player animations).
package net.mcreator.minepiece;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModGameRules;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.network.KeyChangeTechniqueMessage;
import net.mcreator.minepiece.network.KeyDevilFruitMessage;
import net.mcreator.minepiece.network.KeyHaoshokuHakiMessage;
import net.mcreator.minepiece.network.KeyMessage;
import net.mcreator.minepiece.network.KeyPiratesSettingMessage;
import net.mcreator.minepiece.network.KeyStartTechniqueMessage;
import net.mcreator.minepiece.network.KeyTransformMessage;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.network.SelectTechniqueButtonMessage;
import net.mcreator.minepiece.procedures.SetupAnimationsProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod("minepiece")
public class MinepieceMod {
    public static final String MODID = "minepiece";
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
        () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    private static int messageID = 0;

    public MinepieceMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        MinepieceModItems.REGISTRY.register(bus);
        MinepieceModEntities.REGISTRY.register(bus);
        MinepieceModMobEffects.REGISTRY.register(bus);
        MinepieceModAttributes.REGISTRY.register(bus);
        MinepieceModParticleTypes.REGISTRY.register(bus);
        MinepieceModVariables.registerMessages();
        java.util.Objects.requireNonNull(MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT); // its game rules register as the mod loads
        KeyMessage.register(KeyTransformMessage.class, KeyTransformMessage::new, KeyTransformMessage::pressAction);
        KeyMessage.register(KeyDevilFruitMessage.class, KeyDevilFruitMessage::new, KeyDevilFruitMessage::pressAction);
        KeyMessage.register(KeyChangeTechniqueMessage.class, KeyChangeTechniqueMessage::new, KeyChangeTechniqueMessage::pressAction);
        KeyMessage.register(KeyStartTechniqueMessage.class, KeyStartTechniqueMessage::new, KeyStartTechniqueMessage::pressAction);
        KeyMessage.register(KeyHaoshokuHakiMessage.class, KeyHaoshokuHakiMessage::new, KeyHaoshokuHakiMessage::pressAction);
        KeyMessage.register(KeyPiratesSettingMessage.class, KeyPiratesSettingMessage::new, KeyPiratesSettingMessage::pressAction);
        addNetworkMessage(SetupAnimationsProcedure.MinepieceModAnimationMessage.class, SetupAnimationsProcedure.MinepieceModAnimationMessage::buffer,
            SetupAnimationsProcedure.MinepieceModAnimationMessage::new, SetupAnimationsProcedure.MinepieceModAnimationMessage::handler);
        addNetworkMessage(SelectTechniqueButtonMessage.class, SelectTechniqueButtonMessage::buffer, SelectTechniqueButtonMessage::new, SelectTechniqueButtonMessage::handler);
    }

    public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
                                             BiConsumer<T, Supplier<NetworkEvent.Context>> messageConsumer) {
        PACKET_HANDLER.registerMessage(messageID, messageType, encoder, decoder, messageConsumer);
        messageID++;
    }
}
