package com.veltanix.smarthome.cameras.playback;

import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.Log.Category;
import com.tutk.IOTC.AVAPIs;

/**
 * Handles messages that are sent to the channel used for downloading video.
 * Currently it simply logs them.
 *
 */
public final class RDTMessageHandler extends Thread {

	private boolean running;
	private int rdt_channel;

	/**
	 * @param rdt_channel	the channel to receive messages on; the handler runs from start until
	 * 						the session ends
	 */
	public RDTMessageHandler(int rdt_channel) {
		this.rdt_channel = rdt_channel;
		this.running = true;
	}

	@Override
	public final void run() {
		Log.d("starting message handler " + this, Category.THREADS);
		final int[] IOCtrlType = new int[1];
		final byte[] data = new byte[1024];
		// The label lets a remote close leave the while loop straight from inside the switch; a
		// plain break would only leave the switch.
		loop:
		while (running) {
			final int ret = AVAPIs.avRecvIOCtrl(rdt_channel, IOCtrlType, data, 1024, 1000);
			switch (ret) {
			case AVAPIs.AV_ER_NoERROR:
				break;
			case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
				Log.d("AV_ER_SESSION_CLOSE_BY_REMOTE");
				Log.d("Session was closed.");
				break loop;
			case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
			case -23:
				Log.d("Session timeout");
				running = false;
				continue;
			// A receive timeout is the idle case: wait 30 ms, then poll again without dispatching
			// a message type.
			case AVAPIs.AV_ER_TIMEOUT:
				try {
					Thread.sleep(30);
				} catch (final InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break loop;
				}
				continue;
			case AVAPIs.AV_ER_INVALID_SID:
				Log.d("Messagehandler reported an invalid session id");
				break loop;
			default:
				// Unlisted negative codes skip the dispatch below and poll again. Non-negative
				// results go on to the type switch.
				if (ret < 0) {
					Log.i("MessageHandler quit with errorcode: " + ret);
					continue;
				}
				break;
			}
			switch (IOCtrlType[0]) {
			case 0x1FFF: //IOTYPE_USER_IPCAM_EVENT_REPORT:
				Log.i("IOTYPE_USER_IPCAM_EVENT_REPORT ");
				//TODO: only care about alert events?
				break;
			case 0xf121: //IOTYPE_USER_PYLE_DOWNLOAD_SD_RECORD_RESP (confirmation that camera sends requested file)
				Log.i("IOTYPE_USER_PYLE_DOWNLOAD_SD_RECORD_RESP ");
				break;
			default:
				Log.i("AVAPIs.avRecvIOCtrl not handling " + IOCtrlType[0]);
				break;
			} // switch

		}
		Log.d("MessageHandler endloop");
		Log.d("stopping message handler " + this, Category.THREADS);
	}
}
