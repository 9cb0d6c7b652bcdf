package stubserver;

/** The answers of the Account screens. */
class AccountApi {

    static void register(StubServer server) {
    }
}
