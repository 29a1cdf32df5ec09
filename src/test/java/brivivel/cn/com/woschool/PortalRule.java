package brivivel.cn.com.woschool;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

import standin.PortalServer;

/**
 * Runs the portal stand-in for one test, with the app's HTTP going to it, and runs each
 * AsyncTask's background work as soon as it is started so that a test needs no waiting.
 */
public class PortalRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    PortalServer server;

    File root() {
        return folder.getRoot();
    }

    @Override
    protected void before() throws IOException {
        folder.create();
        server = new PortalServer(folder.getRoot());
        server.useAsProxy();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }
}
