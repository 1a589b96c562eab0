// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModKeyMappings (its technique keys).
package net.mcreator.minepiece.init;

import net.minecraft.client.KeyMapping;

public class MinepieceModKeyMappings {
    public static final KeyMapping KEY_START_TECHNIQUE = new KeyMapping("key.minepiece.key_start_technique", 82, "key.categories.minepiece");
    public static final KeyMapping KEY_CHANGE_TECHNIQUE = new KeyMapping("key.minepiece.key_change_technique", 67, "key.categories.minepiece");
}
