// Stand-in for the MinePiece mod: net.mcreator.minepiece.api.IAnimatableEntity (a mob whose animation is set by name).
package net.mcreator.minepiece.api;

public interface IAnimatableEntity {
    String getSyncedAnimation();
    void setAnimation(String animation);
    void setAnimationProcedure(String procedure);
}
