// Stand-in for Mojang's Brigadier: com.mojang.brigadier.tree.LiteralCommandNode (a plain shell; members are added from the project's callers).
package com.mojang.brigadier.tree;

public class LiteralCommandNode<S> {
}
