/* Stand-in for Google Play services (not served here): answers from this emulated device's own state. */
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient connects to. */
public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
