package host;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** A test class whose tests each get a new stub server, which the app's setting points at. */
public abstract class ServedTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
