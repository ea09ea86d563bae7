// Stand-in for Minecraft 1.21.1 (not served here): the options in use and the key mappings that
// RegisterKeyMappingsEvent registered.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>(2);

    public OptionInstance<Integer> biomeBlendRadius() {
        return biomeBlendRadius;
    }
}
