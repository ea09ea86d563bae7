// Stand-in for Minecraft 1.21.1 (not served here): one video or control option's value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
