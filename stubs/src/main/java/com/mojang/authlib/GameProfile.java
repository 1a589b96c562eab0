// Stand-in for Mojang's authlib: com.mojang.authlib.GameProfile (a plain shell; members are added from the project's callers).
package com.mojang.authlib;

public class GameProfile {
}
