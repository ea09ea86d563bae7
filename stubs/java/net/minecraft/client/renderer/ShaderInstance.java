// Stand-in for Minecraft 1.21.1 (not served here): a shader program, with nothing to run.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
