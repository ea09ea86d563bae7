// Stand-in for NeoForge 21.1 (not served here): when a key mapping may fire.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
