// Stand-in for the PlayerAnimator library: dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory (makes a player's
// animation layers; only the holder of the registered factories, which a mixin targets, is here).
package dev.kosmx.playerAnim.minecraftApi;

import java.util.ArrayList;
import java.util.List;

public interface PlayerAnimationFactory {
    final class FactoryHolder {
        private static final List<Object> factories = new ArrayList<>();

        private FactoryHolder() { }
    }
}
