// Stand-in for Minecraft 1.21.1 (not served here): GLFW key codes as shared key objects.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int keyCode) {
            return keys.computeIfAbsent(keyCode, Key::new);
        }
    }

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
