// Stand-in for NeoForge 21.1 (not served here): the contexts a key mapping can be bound in.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    IN_GAME
}
