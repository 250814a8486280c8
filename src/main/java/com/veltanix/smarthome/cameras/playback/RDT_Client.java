/*
 * Connects to a camera by its UID over IOTC, opens AV channel 0 with the camera's user name and
 * password, sends a start message, creates an RDT channel on the same session and asks for the
 * file named by the activity. A ThreadSession thread then polls control messages on the AV
 * channel. Event-list and record-list replies are parsed into lists that are matched by time, and
 * a download reply hands RDT reads to the executor, which writes the bytes through commItems[0]
 * and reports progress to the activity. When the poll loop ends, the thread notifies the
 * activity's download task, tears down the session and libraries, and shuts the executor down.
 */
package com.veltanix.smarthome.cameras.playback;

import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.cameras.EventInfo;
import com.veltanix.smarthome.cameras.FileInfo;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.Log.Category;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Opens an IOTC session and AV channel to the camera, creates an RDT channel on it, and requests
 * one recorded file. ThreadSession writes that file through slot 0 of commItems.
 */
final class RDT_Client {

	/**
	 * Read for the file name in startRDTSession and written with download progress. Nothing here
	 * assigns it, so the caller must set it before startRDTSession.
	 */
	PlaybackActivity m_pActivity;
	private ThreadSession m_threadSession = null;
	private RDTMessageHandler m_MessageHandler = null;
	/**
	 * Every slot gets the same file name, but only slot 0 is used by the code here.
	 */
	CommItem[] commItems = new CommItem[8];
	/**
	 * Both ids use -1 for "none". They are set by startRDTSession and reset by its failure paths
	 * and at the end of ThreadSession.
	 */
	int rdt_channel = -1;
	private int channel = -1;
	int rdt_SID = -1;
	/**
	 * Set to false once the start message is sent. The download task keeps calling RDT_Read while
	 * it stays false.
	 */
	boolean m_bStoped = true;
	boolean m_bHasClientConn = false;
	private String mFilename = "";
	private int m_nSearchDev = 10;


	private Camera mCamera;
	protected ScheduledExecutorService executor;
	protected IOTC_Client iotc_client;

	RDT_Client(final Camera camera, final String fileNameHaiSi) {
		mFilename = fileNameHaiSi;
		for (int i = 0; i < 8; i++) {
			commItems[i] = new CommItem(mFilename);
		}
		mCamera = camera;
		// Download reads run on this pool so the control loop keeps polling. It is shut down when
		// ThreadSession exits.
		executor = Executors.newScheduledThreadPool(5);
	}

	/**
	 * Returns true once the RDT channel exists and the request has been sent. On each earlier
	 * failure it closes what it opened, resets the ids to -1 and returns false.
	 */
	final boolean startRDTSession(final IOTC_Client iotc_client_) {
		this.iotc_client = iotc_client_;
		
		final String uid = mCamera.m_UID;
		int ret;

		/* iotc connect with uid in parallel mode */
		Log.i("Step 1: call IOTC_Connect_ByUID " + uid + ".......");
		Log.d("IOTC get free session id", Category.IPC2000_OUTGOING_COMMUNICATION);
		// A negative id means no free session, and ret is then forced negative so the failure
		// branch below runs.
		final int sid = IOTCAPIs.IOTC_Get_SessionID();
		if (sid >= 0) {
			Log.d("IOTC connect by uid parallel, uid: " + uid + ", sid: " + sid, Category.IPC2000_OUTGOING_COMMUNICATION);
			ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
		} else {
			ret = -13;
		}
		if (ret < 0) {
			Log.i("Connecting to camera failed[" + ret + "]\n");
			rdt_SID = -1;
		} else {
			rdt_SID = ret;
		}

		/* avClientStart(ch) */
		boolean avClientStartSuccess = false;
		if (rdt_SID != -1) {
			int ch = 0;
			final int[] pnServType = new int[] { -1 };
			final int[] pnResends = new int[] { 1 };
			Log.i("Attempt to open channel 0");
			Log.d("AV client start (session: " + rdt_SID + ", channel: " + ch + ")", Category.IPC2000_OUTGOING_COMMUNICATION);
			// On success the return value is the AV channel index used for all later control
			// messages.
			ret = AVAPIs.avClientStart2(rdt_SID, mCamera.m_username, mCamera.m_pw, 60, pnServType, ch, pnResends);
			Log.i("Step 2: call avClientStart(0).......\n");

			if (ret >= 0) {
				avClientStartSuccess = true;
				channel = ret;
			} else {
				Log.i("avClientStart failed[" + ret + "]\n");
			}
		}

		// The session is closed only if it was actually opened, and all three ids are reset so
		// nothing later sees a half-open connection.
		if (!avClientStartSuccess) {
			if (rdt_SID >= 0) {
			Log.d("IOTC session close (" + rdt_SID + ")", Category.IPC2000_OUTGOING_COMMUNICATION);
				IOTCAPIs.IOTC_Session_Close(rdt_SID);
			}
			rdt_SID = -1;
			rdt_channel = -1;
			channel = -1;
			return false;
		}

		Log.d("sending IOTYPE_USER_HAISI_NOTI_RDT_START to " + channel + " / " + rdt_SID);
		// The payload is four zero bytes. If the send fails, the AV client and session are
		// released before returning.
		ret = AVAPIs.avSendIOCtrl(channel, 61530, new byte[4], 4);
		if (ret < 0) {
			//report an issue and return without starting the download process
			Log.i("Failed to send message with code " + ret);
			AVAPIs.avClientStop(channel);
			IOTCAPIs.IOTC_Session_Close(rdt_SID);
			rdt_SID = -1;
			channel = -1;
			return false;
		}

		m_bStoped = false;

		/* RDT_Create */
		Log.d("Calling RDTAPI create", Category.ASYNC_TASKS);
		// A negative return is an error code. A non-negative one is the RDT id that ThreadSession
		// and the read task use.
		rdt_channel = RDTAPIs.RDT_Create(rdt_SID, 30000, 10);
		Log.i("RDT_Create returned " + rdt_channel);

		if (rdt_channel < 0) {
			Log.d("Failed to create RDT with code " + ret);
			AVAPIs.avClientStop(channel);
			IOTCAPIs.IOTC_Session_Close(rdt_SID);
			rdt_SID = -1;
			channel = -1;
			return false;
		} else {
			// At most one ThreadSession is created per client. It starts only after rdt_channel is
			// known, because its run copies that value into commItems[0].
			if (m_threadSession == null) {
				m_threadSession = new ThreadSession(this);
				m_threadSession.start();
			}
		}

        // request recorded file
        if (rdt_channel >= 0) {
			Log.d("sending IOTYPE_USER_PYLE_DOWNLOAD_SD_RECORD_REQ to " + rdt_channel + " / " + rdt_SID + " for " + m_pActivity.filename);
            String filename = m_pActivity.filename;
            // Request layout is the file name from offset 0 and the little-endian session id at
            // offset 40. The name must fit in 40 bytes in the platform default charset, or it
            // overlaps the id field, and arraycopy throws if it exceeds 44.
            byte[] request = new byte[44];
            byte[] namebytes = filename.getBytes();
            byte[] bRdtSid = Packet.intToByteArray_Little(rdt_SID);
            System.arraycopy(namebytes, 0, request, 0, namebytes.length);
            System.arraycopy(bRdtSid, 0, request, 40, 4); // RDT_SID
            // 61728 in the printout is 0xF120 in decimal.
            System.out.println("Request 61728 = "+ Packet.bytesToHex(request));
            AVAPIs.avSendIOCtrl(channel, 0xF120, request, 44);
        }
        // The send result of the request is not checked, so true only means the RDT channel was
        // created.
        return true;
    }

	/**
	 * De-initialize
	 */
	static void uninit() {
		// Shuts down RDT, then AV, then IOTC. Any exception is printed and swallowed.
		try {
			Log.d("RDT de-initialize", Category.IPC2000_OUTGOING_COMMUNICATION);

			int ret = 0;
			ret = RDTAPIs.RDT_DeInitialize();
			Log.i("RDT_DeInitialize() returns " + ret);

			ret = AVAPIs.avDeInitialize();
			Log.i("avDeInitialize() returns " + ret);

			ret = IOTCAPIs.IOTC_DeInitialize();
			Log.i("avDeInitialize() returns " + ret);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases one item's session, RDT id and file stream. Each is reset to -1 or null, so
	 * repeated calls and null items do nothing.
	 */
	static void destroyRDT_ID(final CommItem obj) {
		if (obj == null) return;
		if (obj.mSID >= 0) {
			IOTCAPIs.IOTC_Session_Close(obj.mSID);
			obj.mSID = -1;
		}
		if (obj.mRDT_ID >= 0) {
			RDTAPIs.RDT_Destroy(obj.mRDT_ID);
			obj.mRDT_ID = -1;
		}
		if (obj.mFos != null) {
			try {
				obj.mFos.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			obj.mFos = null;
		}
	}

	// inner class=========================================================================================
	final class ThreadSession extends Thread {
		/**
		 * Shared by every submitted read task, and each RDT_Read fills up to 102400 bytes.
		 */
		byte[] mRecvBuf = new byte[102400];
		boolean mbStopedSure = false;
		boolean running = true;
		int data_length = 0;
		RDT_Client mClient;
		private List<EventInfo> eventList 	= Collections.synchronizedList(new ArrayList<EventInfo>());
		private List<FileInfo> fileList 	= Collections.synchronizedList(new ArrayList<FileInfo>());

		ThreadSession(final RDT_Client client) {
			mClient = client;
		}

		@Override
		public final void run() {
			System.out.println("ThreadSession going...");
			// Slot 0 takes over the RDT id and session so the read task and destroyRDT_ID can
			// release them. Writes are skipped whenever mFos is null.
			commItems[0].mRDT_ID 	= mClient.rdt_channel;
			commItems[0].mSID 	= mClient.rdt_SID;
			commItems[0].openFile();
			m_bHasClientConn = true;

			final St_RDT_Status status = new St_RDT_Status();
			RDTAPIs.RDT_Status_Check(rdt_channel, status);
			Log.d("RDT Client - doClient(), BufSizeInRecvQueue=" + status.BufSizeInRecvQueue + ", BufSizeInSendQueue=" + status.BufSizeInSendQueue);

			final int[] IOCtrlType 	= new int[1];
			final byte[] data 		= new byte[1024];
			while (running) {
				// Polls the AV channel, not the RDT channel, waiting up to 1000 ms for a message
				// of up to 1024 bytes.
				final int ret = AVAPIs.avRecvIOCtrl(channel, IOCtrlType, data, 1024, 1000);
				// Every error stops the loop except a timeout, which sleeps 30 ms and polls again.
				// A non-negative ret falls through to dispatch.
				switch (ret) {
				case AVAPIs.AV_ER_NoERROR:
					break;
				case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
				case -20025:
					Log.i("AV_ER_SESSION_CLOSE_BY_REMOTE");
					running = false;
					Log.i("Session was closed.");
					continue;
				case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
				case -23:
					Log.i("Session timeout");
					running = false;
					continue;
				case AVAPIs.AV_ER_TIMEOUT:
					try {
						Thread.sleep(30);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				case AVAPIs.AV_ER_INVALID_SID:
					Log.d("Messagehandler reported an invalid session id");
					running = false;
					continue;
				default:
					if (ret < 0) {
						Log.i("MessageHandler quit with errorcode: " + ret);
						running = false;
						continue;
					}
					break;
				}

				// Prints all 1024 bytes, so bytes left over from longer earlier messages appear
				// too.
				System.out.println("Message " + IOCtrlType[0] + " = "+ Packet.bytesToHex(data));
				switch (IOCtrlType[0]) {
				// cam device send
				case 0x1FFF: //IOTYPE_USER_IPCAM_EVENT_REPORT
					Log.i("IOTYPE_USER_IPCAM_EVENT_REPORT ");
					break;
				case 0x319: //IOTYPE_USER_IPCAM_LISTEVENT_RESP
					Log.i("IOTYPE_USER_IPCAM_LISTEVENT_RESP ");
					if (eventList == null) eventList = Collections.synchronizedList(new ArrayList<EventInfo>());
					// Event list layout: end flag at byte 9, count at byte 10 (signed, so counts
					// above 127 read as negative and add nothing). Entries are 12 bytes from
					// offset 12: 8-byte time, event, status. The bound allows at most 84 entries
					// in 1024 bytes.
					byte endflag = data[9];
					byte eventCount = data[10];
					if (eventCount > 0) {
						int offset = 12;
						for (int i = 0; i < eventCount && i * 12 + offset + 10 <= data.length; i++) {
							final byte[] pstime = new byte[8];
							System.arraycopy(data, (i * 12) + +offset, pstime, 0, 8);
							final MessageTypes.STimeDay eventTime = new MessageTypes.STimeDay(pstime);
							
							byte eventType = data[i * 12 + offset+8];
							byte eventStatus = data[i * 12 + offset+9];
							EventInfo e = new EventInfo(eventType, eventTime, eventStatus);							
							eventList.add(e);
						}
					}
					// Matching runs only when the end flag arrives. Both lists are then replaced,
					// so the next sequence starts empty.
					if (endflag == 1) {
						Log.i("IOTYPE_USER_IPCAM_LISTEVENT_RESP - end");
						if (fileList != null && fileList.size() > 0) {
							if (eventList.size() == 0) {
								Log.d("No data in eventlist, return");
								// With files but no events, only the file list is cleared before
								// leaving the switch.
								fileList = Collections.synchronizedList(new ArrayList<FileInfo>());
								break;
							}
							int i = 0;
							for (EventInfo e : eventList) {
								// every file is compared with the event until one matches
								long timeEvent = Math.round((double) (e.EventTime.getDate().getTime() / 1000L)) * 1000L;
								// The first file whose time equals the event time is attached, and
								// i counts the matched events.
								for (FileInfo f : fileList) {
									if (f.getLongTime() == timeEvent) {
										e.setFileInfo(f);
										i++;
										break;
									}
								}
							}
							Log.d("finished updating eventlist with file names, " + i);
						}
						
						//TODO: write eventlist away in order to make a page for viewing recorded video
						
						eventList = Collections.synchronizedList(new ArrayList<EventInfo>());
						fileList = Collections.synchronizedList(new ArrayList<FileInfo>());
					}
					break;
				case 0xF121: //IOTYPE_USER_PYLE_DOWNLOAD_SD_RECORD_RESP
					Log.i("IOTYPE_USER_PYLE_DOWNLOAD_SD_RECORD_RESP ");
					// The total length expected is read little-endian from bytes 4 to 7.
					data_length = Packet.byteArrayToInt_Little(data, 4);
					Log.i("camera is sending sd video data now [" + data_length + "]");
					executor.submit(new Runnable() {
						@Override
						public void run() {
							int recv_len = 0;
							boolean fileStatus = false;
							do {
								// Each read waits up to 3000 ms.
								final int length = RDTAPIs.RDT_Read(commItems[0].mRDT_ID, mRecvBuf, mRecvBuf.length, 3000);
								if (length > 0) {
									recv_len += length;
									Log.d("RDT Client - receiving " + recv_len + "/" + data_length);
									fileStatus = true;
									final CommItem item = commItems[0];
									if (item.mFos != null) {
										try {
											item.mFos.write(mRecvBuf, 0, length);
										} catch (final IOException e) {
											e.printStackTrace();
											destroyRDT_ID(item);
											break;
										}
									}
									Log.d("RDT Client - The file is being read!");
									// For example, with data_length 250000, reads of 102400,
									// 102400 and 45200 reach the total, and the item is destroyed.
									// The next RDT_Read then uses id -1, and a negative result
									// exits through the branch below.
									if (recv_len >= data_length) {
										Log.i("RDT Client - Download finished!");
										destroyRDT_ID(commItems[0]); // TODO: This seems awfully early to close the RDT connection, or is this the correct place?
									}
									mClient.m_pActivity.downloadProgress = recv_len;
									continue;
								} else if (length == RDTAPIs.RDT_ER_TIMEOUT) {
									// a timeout is expected, so just keep waiting for data
									System.out.println("IOTCRDTApis.RDT_ER_TIMEOUT");
								} else if (length < 0) {
									// An error before any data arrives does not end the loop.
									// Reading is retried while m_bStoped is false.
									if (fileStatus) {
										Log.d("RDT Client - The file is Stored!");
										destroyRDT_ID(commItems[0]);
										Log.i("RDT Client - RDT_Read(.), Session close,= " + length);
										break;
									}
								}
							} while (!m_bStoped);
						}
					});
					break;
				case 0xF11F: //IOTYPE_USER_PYLE_GET_SD_RECORD_LIST_RESP
					Log.i("IOTYPE_USER_PYLE_GET_SD_RECORD_LIST_RESP ");
					if (fileList == null) fileList = Collections.synchronizedList(new ArrayList<FileInfo>());
					// Layout is the count at bytes 0 to 3, the finish flag at 4 to 7, then 84-byte
					// entries from offset 8: type, 24-byte name, 20-byte start, 32-byte end, and
					// size at entry offset 80. The bound allows at most 12 entries.
					int filecount 	= Packet.byteArrayToInt_Little(data);
					int finish 	= Packet.byteArrayToInt_Little(data, 4);
					if (filecount > 0) {
						int offset = 8;
						for (int i = 0; i < filecount && i * 84 + offset + 84 <= data.length; i++) {
							int type  = Packet.byteArrayToInt_Little(data, i *84 + offset);
							final byte[] name = new byte[24];
							System.arraycopy(data, 4 + i *84 + offset, name, 0, 24);
							String filename = Packet.getString(name);
							final byte[] pstime = new byte[20];
							System.arraycopy(data, 4 + 24 + i *84 + offset, pstime, 0, 20);
							final byte[] endtime = new byte[32];
							System.arraycopy(data, 4 + 24 + 20 + i *84 + offset, endtime, 0, 32);
							Log.d("endtime = " + Packet.getString(endtime));
							int size  = Packet.byteArrayToInt_Little(data, i *84 + offset + 80);
							Log.d("Found: " + type + ", " + filename + " of size " + size);
							fileList.add(new FileInfo(type, filename, pstime, endtime, size));
						}
					}
					if (finish == 1) {
						Log.i("IOTYPE_USER_PYLE_GET_SD_RECORD_LIST_RESP - end");
					}
					break;
				default:
					Log.i("AVAPIs.avRecvIOCtrl not handling " + IOCtrlType[0]);
					break;
				}
			}
			
			Log.i("RDT MessageHandler endloop");
			// The finished flag is set and the waiting task is notified while holding its monitor,
			// which notify requires.
			synchronized (mClient.m_pActivity.getDownloadVideoTask()) {
				mClient.m_pActivity.setDownloadFinished();
				mClient.m_pActivity.getDownloadVideoTask().notify();
			}

			mbStopedSure = true;

			System.out.println("===ThreadSession exit.");
			/* avClientStop(ch) */
			Log.d("AV client stop (" + rdt_channel + ")", Category.IPC2000_OUTGOING_COMMUNICATION);
			// Teardown order is AV client, session, ids, then the libraries. Shutdown lets a
			// running read task finish rather than interrupting it.
			AVAPIs.avClientStop(channel);
			Log.d("avClientStop OK");
			Log.d("IOTC session close (" + rdt_SID + ")", Category.IPC2000_OUTGOING_COMMUNICATION);
			IOTCAPIs.IOTC_Session_Close(rdt_SID);

			Log.d("IOTC_Session_Close OK");
			rdt_channel = -1;
			rdt_SID = -1;
			uninit();
			executor.shutdown();
		}
	}
}
