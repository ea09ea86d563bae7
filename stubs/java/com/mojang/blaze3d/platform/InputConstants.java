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
            return keys.computeIfAbsent(keyCode, code -> new Key(this, code));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
