package host;

import com.dratelix.uikit.FontRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * A test class whose tests share one stub server, started before the Application of each test, whose onCreate
 * points the platform client at it.
 */
public abstract class ServedClassTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0).useForApp();
    }

    @After
    public void newProcess() {
        // The next test starts as a new process would: no fonts registered by an earlier package load.
        FontRegistry.getInstance().getFonts().clear();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
