// Part of the HTTP stand-in server (see StubServer): the portal's game menus, follow counts, game news lists and video list.
package stubserver;

final class GameEndpoints {
    private GameEndpoints() {
    }

    static void register() {
    }
}
