// Stand-in for NeoForge 21.1 (not served here): the modifier key a mapping needs.
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    NONE
}
