package altetix.guerzoni;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.AgencyServer;

/**
 * Starts the agency's stand-in server where strings.xml expects it, and waits for the app's worker
 * threads.
 */
class TestSupport {
	private static AgencyServer server;

	static void startServer() throws Exception {
		if (server == null) {
			server = new AgencyServer(new File("stubs/server"));
			server.start(18080);
		}
	}

	static void stopServer() {
		server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds: worker threads post to it. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The next activity that the app starts, from the main thread or a worker thread. */
	static Intent nextStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}
}
