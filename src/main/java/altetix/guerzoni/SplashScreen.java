package altetix.guerzoni;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

/**
 * Shown while Home loads. Home hands over its Handler before starting this screen; once up, the
 * splash posts START_LOAD to it, and Home answers through sendMessage: START_LOAD moves the bar to
 * arg1, FINISH_LOAD closes the splash. Back before the end posts ABORT_LOAD, and Home finishes.
 */
public class SplashScreen extends Activity {

	private static Handler mainHandler;
	private static Handler splashHandler;
	private boolean loaded = false;

	public static void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	public static void sendMessage(Message msg) {
		if (splashHandler != null)
			splashHandler.sendMessage(msg);
	}

	public static void sendMessage(int what) {
		if (splashHandler != null)
			splashHandler.sendEmptyMessage(what);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress_splash);

		splashHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Home.START_LOAD:
					progress.setProgress(msg.arg1);
					break;
				case Home.FINISH_LOAD:
					loaded = true;
					finish();
					break;
				}
			}
		};
		mainHandler.sendEmptyMessage(Home.START_LOAD);
	}

	@Override
	public void onBackPressed() {
		if (!loaded)
			mainHandler.sendEmptyMessage(Home.ABORT_LOAD);
		super.onBackPressed();
	}
}
