// Stand-in for NeoForge 21.1 (not served here): posted on NeoForge.EVENT_BUS each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted at the end of a client tick. */
    public static class Post extends ClientTickEvent {
    }
}
