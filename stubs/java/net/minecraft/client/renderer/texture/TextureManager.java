// Stand-in for Minecraft 1.21.1 (not served here): registers textures under generated ids.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int count = counts.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + count);
        textures.put(id, texture);
        return id;
    }
}
