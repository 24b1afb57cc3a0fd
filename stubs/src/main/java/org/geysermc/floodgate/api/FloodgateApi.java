// Stand-in for Floodgate's API (not the real plugin): a Bedrock player is one that joined with
// "join NAME bedrock", which gives it a UUID whose top 64 bits are zero.
package org.geysermc.floodgate.api;

import java.util.UUID;

public final class FloodgateApi {

    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private FloodgateApi() {
    }

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        return uuid.getMostSignificantBits() == 0L;
    }
}
