// Stand-in for Minecraft 1.21.1 (not served here): a registry's values.
package net.minecraft.core;

import java.util.stream.Stream;

public interface Registry<T> {
    Stream<T> stream();
}
