// Stand-in for Minecraft 1.21.1 with NeoForge's constructor (not served here): a named key that
// counts its presses until the game reads them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private final String category;
    private int clickCount;

    public KeyMapping(String description, IKeyConflictContext keyConflictContext, KeyModifier keyModifier,
                      InputConstants.Key keyCode, String category) {
        this.name = description;
        this.key = keyCode;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** A press of the bound key while no screen is open. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
