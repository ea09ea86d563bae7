// Stand-in for Minecraft 1.21.1 (not served here): a level's registries by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey);
}
