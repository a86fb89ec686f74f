package engine.core.system;

import app.tutorial.LoadingScreen;

/**
 * Runs one loading stage away from the drawing thread, then marks the loader idle so the progress
 * bar goes on.
 */
public final class LoadTask implements Runnable {
	public void run() {
		LoadingScreen.onLoadComplete();
		LoadingScreen.stopLoadThread();
	}
}
