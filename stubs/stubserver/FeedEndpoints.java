// Part of the HTTP stand-in server (see StubServer): the portal's feed, banner, like, share and lucky-code endpoints.
package stubserver;

final class FeedEndpoints {
    private FeedEndpoints() {
    }

    static void register() {
    }
}
