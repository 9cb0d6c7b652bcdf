package stubserver;

/** The answers of the Movie screens. */
class MovieApi {

    static void register(StubServer server) {
    }
}
