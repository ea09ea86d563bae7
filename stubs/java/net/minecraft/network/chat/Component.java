// Stand-in for Minecraft 1.21.1 (not served here): chat and GUI text. Translatable text resolves
// its key through Language when it is read.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    MutableComponent copy();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
