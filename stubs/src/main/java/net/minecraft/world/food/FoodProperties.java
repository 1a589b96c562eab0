// Stand-in for Minecraft: net.minecraft.world.food.FoodProperties (nutrition, saturation, flags; built by Builder).
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat, fastFood, isMeat;
    FoodProperties(int nutrition, float saturation, boolean meat, boolean alwaysEat, boolean fast) { this.nutrition = nutrition; this.saturationModifier = saturation; this.isMeat = meat; this.canAlwaysEat = alwaysEat; this.fastFood = fast; }
    public static class Builder {
        private int nutrition; private float saturation; private boolean meat, alwaysEat, fast;
        public Builder m_38760_(int n) { nutrition = n; return this; }
        public Builder m_38758_(float s) { saturation = s; return this; }
        public Builder m_38765_() { alwaysEat = true; return this; }
        /**
         * Meat and fast-food flags always stay false here; Minecraft's builder has setters for
         * both.
         */
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturation, meat, alwaysEat, fast); }
    }
}
