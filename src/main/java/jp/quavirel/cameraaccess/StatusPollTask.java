/*
 * A timer task that polls the device status through queryProp and turns fields of an ok JSON reply
 * into messages on the controller's eventObservers. It first posts what -1, then one message per
 * field present: rec 0, batt 1, Ocf.artime 2, Ocf.brtime 3, zoompos 4, cropmode 5, battS 6, tae 7.
 * It also updates controller state by setting cropState and the property sequence, and by stopping
 * timed recording when rec is off. A null body, an unparsable body or a res that is not ok posts
 * nothing.
 */
package jp.quavirel.cameraaccess;

import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StatusPollTask extends TimerTask {

	final RemoteController controller;


	StatusPollTask(RemoteController controller) {
		super();
		this.controller = controller;
	}


	@Override
	public final void run() {

		byte[] body = null;
		JSONObject json = null;
		JSONObject ocfJson = null;

		body = this.controller.queryProp();
		if (body != null) {
			try {
				try {
					json = new JSONObject(new String(body, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				} catch (JSONException e) {
				}

				if ((json != null) && (json.has("res")) && (true))
				{
					String resStr = null;
					try {
						resStr = json.getString("res");
					} catch (JSONException e) {
					}

					if ((resStr != null) && (resStr.equalsIgnoreCase("ok"))) {
						Message msg = Message.obtain();
						msg.what = -1;
						this.controller.eventObservers.notifyObservers(msg);
						// Each field has its own try, so a bad value skips only that field and the
						// later fields are still posted.
						try {
							if (json.has("rec")) {
								msg = new Message();
								msg.what = 0;
								msg.obj = json.get("rec");
								this.controller.eventObservers
										.notifyObservers(msg);
								// Ends timed recording when the device reports rec as "off" while
								// the controller's timer runs. The equals check matches only the
								// String "off".
								if (this.controller.isTimerRunning()) {
									if (msg.obj.equals("off")) {
										this.controller.stopTimedRecording();
									}
								}
							}
						} catch (JSONException e) {
						}

						try {
							if (json.has("batt")) {
								msg = new Message();
								msg.what = 1;
								msg.obj = json.get("batt");
								this.controller.eventObservers
										.notifyObservers(msg);
							}
						} catch (JSONException e) {
						}

						try {
							// Ocf is optional. When it is absent or not an object, getJSONObject
							// throws, ocfJson stays null, and artime and brtime are skipped.
							ocfJson = json.getJSONObject("Ocf");
						} catch (JSONException e) {
						}
						if (ocfJson != null) {
							try {
								if (ocfJson.has("artime")) {
									msg = new Message();
									msg.what = 2;
									msg.obj = ocfJson.get("artime");
									this.controller.eventObservers
											.notifyObservers(msg);
								}
							} catch (JSONException e) {
							}
							try {
								if (ocfJson.has("brtime")) {
									msg = new Message();
									msg.what = 3;
									msg.obj = ocfJson.get("brtime");
									this.controller.eventObservers
											.notifyObservers(msg);
								}
							} catch (JSONException e) {
							}
						}
						try {
							if (json.has("zoompos")) {
								msg = new Message();
								msg.what = 4;
								msg.obj = json.get("zoompos");
								this.controller.eventObservers
										.notifyObservers(msg);
							}
						} catch (JSONException e) {
						}
						try {
							if (json.has("cropmode")) {
								// Maps cropmode "wide" to 0, "middle" to 1 and anything else to
								// -1. For example, a change from wide to middle sets cropState to
								// 1 and calls notifyCropModeChanged, while the what 5 message is
								// posted either way.
								int oldCropMode = this.controller.cropState;
								msg = Message.obtain();
								msg.what = 5;
								String cropMode = (String) json.get("cropmode");
								if (cropMode.compareTo("wide") == 0) {
									this.controller.cropState = 0;
								} else if (cropMode.compareTo("middle") == 0) {
									this.controller.cropState = 1;
								} else {
									this.controller.cropState = -1;
								}
								msg.obj = this.controller.cropState;
								// 変更無しの場合は通知しない
								if (oldCropMode != this.controller.cropState) {
									this.controller.notifyCropModeChanged();
								}
								this.controller.eventObservers
										.notifyObservers(msg);
							}
						} catch (JSONException e) {
						}
						try {
							if (json.has("battS")) {
								msg = new Message();
								msg.what = 6;
								msg.obj = json.get("battS");
								this.controller.eventObservers
										.notifyObservers(msg);
							}
						} catch (JSONException e) {
						}
						try {
							if (json.has("tae")) {
								JSONArray array = (JSONArray) json.get("tae");
								// defaults stay for entries missing from the response
								int[] outArray = { -1, -1, -100, -12, 12 };
								int len = array.length();
								// Copies at most five entries. For example, a reply of [3, 4]
								// gives {3, 4, -100, -12, 12}.
								for (int i = 0; (i < outArray.length)
										&& (i < len); i++) {
									outArray[i] = array.getInt(i);
								}
								msg = new Message();
								msg.what = 7;
								msg.obj = outArray;
								this.controller.eventObservers
										.notifyObservers(msg);
							}
						} catch (JSONException e) {
						}
						try {
							if (json.has("seq")) {
								// The seq value only updates the controller through
								// setPropSequence and posts no message.
								Integer i = (Integer) json.get("seq");
								this.controller
										.setPropSequence(i.intValue());
							}
						} catch (JSONException e) {
						}
					}
				}
			} finally {
			}
		}
	}
}
