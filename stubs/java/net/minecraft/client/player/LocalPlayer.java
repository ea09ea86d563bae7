// Stand-in for Minecraft 1.21.1 (not served here): the player, reduced to a position.
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }
}
