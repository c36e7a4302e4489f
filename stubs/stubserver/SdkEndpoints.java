// Part of the HTTP stand-in server (see StubServer): the account SDK's endpoints (Constants URLs) and the IP lookup.
package stubserver;

final class SdkEndpoints {
    private SdkEndpoints() {
    }

    static void register() {
    }
}
