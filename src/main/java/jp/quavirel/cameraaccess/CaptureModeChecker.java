/*
 * Reports whether every capture mode in the modes table is ready. Only mode 2 has a check, which
 * asks LiveStreamingRemoteControl.isReady().
 */
package jp.quavirel.cameraaccess;

public class CaptureModeChecker {

	private static final String TAG = CaptureModeChecker.class.getSimpleName();

	private static int[] modes = {1, 2};

	public static boolean checkModes() {
		boolean isReady = true;

		for (int i = 0; i < modes.length; i++) {
			int mode = modes[i];
			// only modes within the mask are checked
			if ((mode & 3) == mode) {
				switch (mode) {
					case 2:
						if (!LiveStreamingRemoteControl.isReady()) {
							isReady = false;
						}
						break;
					default:
						break;
				}
				// Stops at the first mode that is not ready, so one failed check makes the result
				// false.
				if (!isReady) {
					break;
				}
			}
		}
		return isReady;
	}
}
