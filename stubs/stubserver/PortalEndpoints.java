// Part of the HTTP stand-in server (see StubServer): the portal's event-server and highlight endpoints.
package stubserver;

final class PortalEndpoints {
    private PortalEndpoints() {
    }

    static void register() {
    }
}
