package com.welletec.fatappframework;

/**
 * Adds the framework's own tasks to the stages of one-time initialisation.
 */
public class FrameworkGlue {
	public static final FrameworkGlue gInstance = new FrameworkGlue();

	private FrameworkGlue() {
	}

	public void addInitialisationTasks(FrameworkOneTimeInit init) {
		// Stage alpha runs on the main thread with the activity set, before the game thread binds
		// the native code, which reads the product name, version and ids from FatAppProcess.
		init.mAlpha.addTask(() -> FatAppProcess.getInstance().init());
	}
}
