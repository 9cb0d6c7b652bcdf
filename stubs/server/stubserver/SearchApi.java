package stubserver;

/** The answers of the Search screens. */
class SearchApi {

    static void register(StubServer server) {
    }
}
