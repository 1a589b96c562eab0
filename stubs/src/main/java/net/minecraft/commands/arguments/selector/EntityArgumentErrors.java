// Part of the stand-in for Minecraft's entity selectors: the error messages of EntityArgument and EntitySelectorParser.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

/**
 * Holds the selector errors as literal English text, where Minecraft's EntityArgument and
 * EntitySelectorParser build them from translation keys.
 */
final class EntityArgumentErrors {
    static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(Component.m_237113_("No entity was found"));
    static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(Component.m_237113_("No player was found"));
    static final SimpleCommandExceptionType TOO_MANY_ENTITIES = new SimpleCommandExceptionType(Component.m_237113_("Only one entity is allowed, but the provided selector allows more than one"));
    static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(Component.m_237113_("Invalid name or UUID"));
    private EntityArgumentErrors() {}
}
