// Stand-in for Minecraft 1.21.1 (not served here): where the view is, where it looks, and the
// fluid it is in.
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private Vector3f look = new Vector3f(0.0F, 0.0F, 1.0F);
    private FogType fluid = FogType.NONE;

    public Vec3 getPosition() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vector3f getLookVector() {
        return look;
    }

    public void setLookVector(Vector3f look) {
        this.look = look;
    }

    public FogType getFluidInCamera() {
        return fluid;
    }

    public void setFluidInCamera(FogType fluid) {
        this.fluid = fluid;
    }
}
