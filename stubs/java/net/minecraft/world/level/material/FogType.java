// Stand-in for Minecraft 1.21.1 (not served here): what the camera is inside.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
