package stubserver;

/** The answers of the Channel screens. */
class ChannelApi {

    static void register(StubServer server) {
    }
}
