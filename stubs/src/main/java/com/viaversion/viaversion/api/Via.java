// Stand-in for ViaVersion's Via (not the real plugin).
package com.viaversion.viaversion.api;

public final class Via {

    private static final ViaAPI API = new ViaAPI();

    private Via() {
    }

    public static ViaAPI getAPI() {
        return API;
    }
}
