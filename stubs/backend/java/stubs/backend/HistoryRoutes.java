// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

/** The backend stand-in's endpoints of one part of the app. */
final class HistoryRoutes implements BackendServer.Routes {
    private final BackendServer server;

    HistoryRoutes(BackendServer server) {
        this.server = server;
    }

    @Override
    public BackendServer.Ok route(Request r, String key) {
        switch (key) {
            default:
                return null;
        }
    }
}
