// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModKeyMappings (its keys: N transform, C devil
// fruit mode, R change technique, Z start technique, V Haoshoku Haki, and the stand-in's P for the crew settings; a click
// goes to the server as the key's message, and letting go of a key whose press was sent sends its release with how long
// it was held).
package net.mcreator.minepiece.init;

import java.util.List;
import java.util.function.BiFunction;
import net.mcreator.minepiece.MinepieceMod;
import net.mcreator.minepiece.network.KeyChangeTechniqueMessage;
import net.mcreator.minepiece.network.KeyDevilFruitMessage;
import net.mcreator.minepiece.network.KeyHaoshokuHakiMessage;
import net.mcreator.minepiece.network.KeyMessage;
import net.mcreator.minepiece.network.KeyPiratesSettingMessage;
import net.mcreator.minepiece.network.KeyStartTechniqueMessage;
import net.mcreator.minepiece.network.KeyTransformMessage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "minepiece", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MinepieceModKeyMappings {
    public static final KeyMapping KEY_TRANSFORM = new Key("key.minepiece.key_transform", 78, KeyTransformMessage::new);
    public static final KeyMapping KEY_DEVIL_FRUIT = new Key("key.minepiece.key_devil_fruit", 67, KeyDevilFruitMessage::new);
    public static final KeyMapping KEY_CHANGE_TECHNIQUE = new Key("key.minepiece.key_change_technique", 82, KeyChangeTechniqueMessage::new);
    public static final KeyMapping KEY_START_TECHNIQUE = new Key("key.minepiece.key_start_technique", 90, KeyStartTechniqueMessage::new);
    public static final KeyMapping KEY_HAOSHOKU_HAKI = new Key("key.minepiece.key_haoshoku_haki", 86, KeyHaoshokuHakiMessage::new);
    public static final KeyMapping KEY_PIRATES_SETTING = new Key("key.minepiece.key_pirates_setting", 80, KeyPiratesSettingMessage::new);
    private static final List<KeyMapping> KEYS = List.of(KEY_TRANSFORM, KEY_DEVIL_FRUIT, KEY_CHANGE_TECHNIQUE, KEY_START_TECHNIQUE, KEY_HAOSHOKU_HAKI, KEY_PIRATES_SETTING);

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        KEYS.forEach(event::register);
    }

    private static final class Key extends KeyMapping {
        private final BiFunction<Integer, Integer, ? extends KeyMessage> message;
        private long pressed;

        Key(String name, int keyCode, BiFunction<Integer, Integer, ? extends KeyMessage> message) {
            super(name, keyCode, "key.categories.minepiece");
            this.message = message;
        }

        @Override public void m_7249_(boolean down) {
            super.m_7249_(down);
            if (!down) letGo();
        }

        void letGo() {
            if (pressed == 0) return;
            MinepieceMod.PACKET_HANDLER.sendToServer(message.apply(1, (int) (System.currentTimeMillis() - pressed)));
            pressed = 0;
        }

        /** The key's clicks since the last tick: each is a press for the server, while no screen takes the keys. */
        void clicks(boolean inGame) {
            while (m_90859_()) if (inGame) {
                MinepieceMod.PACKET_HANDLER.sendToServer(message.apply(0, 0));
                pressed = System.currentTimeMillis();
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "minepiece", value = Dist.CLIENT)
    public static class KeyEventListener {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (event.phase != TickEvent.Phase.END || minecraft.f_91074_ == null) return;
            for (KeyMapping key : KEYS) ((Key) key).clicks(minecraft.f_91080_ == null);
        }

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            if (event.getAction() == 0) for (KeyMapping key : KEYS) if (key.m_90832_(event.getKey(), event.getScanCode())) ((Key) key).letGo();
        }
    }
}
