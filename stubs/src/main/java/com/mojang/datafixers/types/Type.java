// Stand-in for Mojang's DataFixerUpper: com.mojang.datafixers.types.Type (only named as a parameter type here).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
