// Stand-in for ViaVersion's API (not the real plugin): the server's protocol and each player's; a player
// whose client the server translates has a lower one.
package com.viaversion.viaversion.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ViaAPI {

    public static final int SERVER_PROTOCOL = 773;

    private final Map<UUID, Integer> playerVersions = new ConcurrentHashMap<>();

    public int getServerProtocolVersion() {
        return SERVER_PROTOCOL;
    }

    public int getPlayerVersion(UUID uuid) {
        return playerVersions.getOrDefault(uuid, SERVER_PROTOCOL);
    }

    public void setPlayerVersion(UUID uuid, int version) {
        playerVersions.put(uuid, version);
    }
}
