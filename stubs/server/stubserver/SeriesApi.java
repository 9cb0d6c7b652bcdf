package stubserver;

/** The answers of the Series screens. */
class SeriesApi {

    static void register(StubServer server) {
    }
}
