/*
 * Receives the video frames of one channel from AVAPIs on its own thread and hands them to a
 * decoder that draws onto the surface of the camera or playback activity it was built with. A
 * MediaCodec-based VideoDecoder is used from API 18 on, and an AlternativeVideoDecoder otherwise.
 * The run loop handles the result codes of avRecvFrameData2 and counts empty polls to show
 * connection messages, clean the buffer or stop the client. After a stall it waits for a key frame
 * before decoding again. Key frames are also software-decoded with DecH264 for a grid thumbnail,
 * and for a PNG snapshot when takeImage asked for one. Other threads steer the loop through
 * stopRunning, setPauseStream, setCameraActivity and takeImage, and every widget change is posted
 * with runOnUiThread.
 */
package com.veltanix.smarthome.cameras;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.decoder.util.DecH264;
import com.decoder.util.Decoder;
import com.veltanix.smarthome.cameras.playback.PlaybackActivity;
import com.veltanix.smarthome.commons.utils.Log;
import com.tutk.IOTC.AVAPIs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class VideoThread extends Thread {// receive video data and show it

	/**
	 * Frame size passed to configure in the camera case; only the camera constructor sets it
	 * (640x480), so in playback it stays 0, and configure2 does not take it.
	 */
	int width;
	int height;

	/**
	 * Software decoder, used only to turn key frames into bitmaps for the grid image and for
	 * snapshots, never for on-screen rendering.
	 */
	private Decoder decoder = DecH264.getInstance();
	private VideoDecoder myDecoder;
	/**
	 * Loop condition, written by stopRunning, by the loop itself and, in playback, by a UI
	 * runnable. It stays true when the loop ends through break streamLoop.
	 */
	protected volatile boolean running = false;
	/**
	 * Lets a stopRunning call made before run starts win: run copies its negation into running, so
	 * the loop is never entered.
	 */
	private volatile boolean stopRequested = false;
	protected int channelID;

	/**
	 * configured turns true once a decoder has been set up from a key frame, and native decoding
	 * is skipped until then; pauseStream switches the loop to the drain-only branch.
	 */
	protected boolean configured = false, pauseStream = false;
	/**
	 * Consumed once: the paused branch rebuilds the decoders and clears it.
	 */
	private boolean configChanged = false;
	/**
	 * Fixed by API level in the constructor and selects the decoder path for the thread's whole
	 * life.
	 */
	boolean nativeDecoding = false;
	/**
	 * Set by takeImage and cleared after the next key frame has gone through the save path.
	 */
	protected boolean saveImage = false;
	/**
	 * Consecutive not-ready results; 100, 400 and 500 are the thresholds for the message, the
	 * buffer clean and the client stop. It is reset only by a decoded frame.
	 */
	private int notReadyPolls = 0;
	protected PlaybackActivity pActivity;
	protected CameraActivity cActivity;

	/**
	 * Fallback decoder, created in both constructors and started only when nativeDecoding is
	 * false.
	 */
	private AlternativeVideoDecoder altDecoder;
	/**
	 * Last logged negative result, so a repeated error code is logged only once per run of
	 * identical codes.
	 */
	private int lastError;

	/**
	 * Constructor
	 *
	 * @param channelID the selected camera
	 * @param activity the camera activity, on this the widgets will update
	 */
	public VideoThread(int channelID, CameraActivity activity) {
		this.channelID = channelID;
		this.cActivity = activity;
		this.setName("video");
		width = 640;
		height = 480;

		// MediaCodec decoding needs API 18 (JELLY_BEAN_MR2); older devices keep nativeDecoding
		// false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			myDecoder = new VideoDecoder();
			nativeDecoding = true;
			Log.d("Decoder used: " + myDecoder.mCodec);
		}else {
			Log.d("Decoder used: TUTK H.264");
		}
		altDecoder = new AlternativeVideoDecoder(cActivity);
	}

	/**
	 * Constructor
	 * @param channelID the selected camera
	 * @param pActivity the playback activity, on this the widgets will update
	 */
	public VideoThread(int channelID, PlaybackActivity pActivity) {
		this.channelID = channelID;
		this.pActivity = pActivity;
		this.setName("playback");

		// Unlike the camera constructor, width and height are left at their default of 0 here.
		altDecoder = new AlternativeVideoDecoder(this.pActivity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {// if api 18+ (4.3 ++) with native decoder
			myDecoder = new VideoDecoder();
			nativeDecoding = true;
		}
	}

	/*
	 * Main method of the thread, decodes the incoming frames and renders them
	 */
	@SuppressLint("NewApi")
	@Override
	public final void run() {
		Log.d("starting video thread " + this, Log.Category.THREADS);
		// Honours a stop requested before the thread started.
		running = !stopRequested;
		if (nativeDecoding) {
			myDecoder.start();
		}else {
			altDecoder.start();
		}
		// One reusable buffer for every frame; a non-negative ret is the number of bytes written
		// into it. The one-element arrays are out-parameters filled by avRecvFrameData2, and
		// frmInfoBuf receives the 16-byte header that FrameInfo.put parses.
		int ret, outBufSize = 300000;
		int[] outFrameSize = new int[1], outFrmSize = new int[1], outFrmInfoSize = new int[1];
		int[] frmNo = new int[1];
		byte[] outBuf = new byte[outBufSize];
		byte[] frmInfoBuf = new byte[16];
		FrameInfo frameInfo = new FrameInfo();

		// Fixes the surface to 16:9 of the view's current width, e.g. 1080 wide gives 1080 *
		// 0.5625 = 607.5, truncated to 607. It is posted to the UI thread, so it can land after
		// the first frames.
		if (cActivity != null) {
			cActivity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try{
						int viewwidth = cActivity.mSurfaceView.getWidth();
						int viewheight = (int) (viewwidth * (9.0 / 16.0));// 16:9 aspect ratio
						log("video size = "+ viewwidth + "," + viewheight );
						cActivity.mSurfaceView.getHolder().setFixedSize(viewwidth, viewheight);
					}catch(Exception ee){
						ee.printStackTrace();
					}
				}
			});
		}else if (pActivity != null) {
			pActivity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try{
						int viewwidth = pActivity.mSurfaceView.getWidth();
						int viewheight = (int) (viewwidth * (9.0 / 16.0));// 16:9 aspect ratio
						log("video size = "+ viewwidth + "," + viewheight );
						pActivity.mSurfaceView.getHolder().setFixedSize(viewwidth, viewheight);
					}catch(Exception ee){
						ee.printStackTrace();
					}
				}
			});
		}

		int bufferCleanCount = 0;
		// leaving this loop through a session error keeps running set, so the client is stopped afterwards
		streamLoop:
		while (running) {
			// continue re-tests the while condition, which is now false, so the loop ends and the
			// cleanup after it runs.
			if (cActivity == null && pActivity == null) {// activities are not set (user navigates away from main screen)
				log("Detecting invalid run, closing!");
				running = false;// invalid case -> stops thread
				continue;
			}else if (!pauseStream) {
				// Blocks for one frame; a negative ret is an error code that the switch sorts into
				// retry, stop or skip.
				ret = AVAPIs.avRecvFrameData2(channelID, outBuf, outBufSize, outFrameSize,
						outFrmSize, frmInfoBuf, frmInfoBuf.length, outFrmInfoSize, frmNo);
				Log.d("Channel: " + channelID + ", result: " + ret,
						Log.Category.IPC2000_VIDEO_DETAILS,
						Log.Category.IPC2000_INCOMING_COMMUNICATION);
				switch (ret) {
					case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
						log("AV_ER_SESSION_CLOSE_BY_REMOTE");
						break streamLoop;
					// Waits 4.5 s, then leaves the switch so the next iteration reads again; on
					// the native path the 33 ms throttle adds to the wait.
					case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
						log("AV_ER_REMOTE_TIMEOUT_DISCONNECT, Trying to reconnect");
						try {
							Thread.sleep(4500);// wait before reading again
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case AVAPIs.AV_ER_INVALID_SID:
						log("Session cant be used anymore");
						break streamLoop;
					// Each empty poll sleeps 33 ms, so 100 polls are about 3.3 s, 400 about 13.2 s
					// and 500 about 16.5 s, plus call time. The continue also skips the throttle
					// at the end of the loop.
					case -20012:
						logDetails("Frame not ready");// no data available, but just wait, streaming can resume..
						try {
							Thread.sleep(33);
							notReadyPolls++;//Start counting as long as no data available
							// The inner checks run only on multiples of 100, so the clean fires at
							// poll 400 and the stop at poll 500 exactly.
							if (notReadyPolls % 100 == 0) {// not-ready polls 100, 200, 300 etc. are in this block...
										if (cActivity != null) {
												cActivity.runOnUiThread(new Runnable() {
													@Override
													public final void run() {
														((TextView) cActivity.findViewById(R.id.cameraTextView))
																.setText(cActivity.getResources().getString(
																		R.string.connection_issue));
													}
												});
												// bufferCleanCount is never reset, so across the thread's life
												// the buffer is cleaned at most twice, and only at
												// exactly 400 empty polls.
												if (notReadyPolls == 400 && bufferCleanCount < 2) {
													log("Cleaning buffer");
													Log.d("AV client clean buffer (channel: " + channelID + ")",
															Log.Category.IPC2000_OUTGOING_COMMUNICATION);
													AVAPIs.avClientCleanBuf(channelID);
													bufferCleanCount++;// clean and keep thread running
												}else if (notReadyPolls >= 500) {
													log("Stopping client");
													running = false;// it's been long enough, stop the client and...
													AVAPIs.avClientStop(channelID);// ..stop sending data
												}
										}else if (pActivity != null) {
											pActivity.runOnUiThread(new Runnable() {
												@Override
												public final void run() {
													((TextView) pActivity.findViewById(R.id.cameraTextView))
															.setText(pActivity.getResources().getString(
																	R.string.end_of_recording));
													// In playback the stop happens on the UI thread, so
													// a few more polls can run before the loop sees
													// running turn false.
													if (notReadyPolls >= 500) {
														running = false;
													// it's been long enough, stop without re connecting...
													}
												}
											});
										}
									log("Connection issue - " + notReadyPolls);
							}
							continue;
						} catch (InterruptedException e) {
							log(e.getMessage());
						}
						break;
					case AVAPIs.AV_ER_INCOMPLETE_FRAME:
						log("Frame incomplete");
						break;
					case AVAPIs.AV_ER_LOSED_THIS_FRAME:
						log("Frame lost");
						break;
					default:
						// Other negative codes skip the frame, and continue also skips the
						// throttle sleep.
						if (ret < 0) {
							if (lastError != ret) {// check if it's the same error every time. Do not spam the log.
								lastError = ret;
								log("Frame error: " + ret);
							}
							continue;
						}
						frameInfo.put(frmInfoBuf, ret);
						// Example: after a 150-poll stall, incoming delta frames are dropped while
						// the count stays at 150; the first key frame restores the running text
						// and lets the count be reset below.
						if (notReadyPolls >= 100) {// recovering after a connection issue
							if (!frameInfo.isIFrame()) {// wait for a key frame
								log("Frame is not key frame, continuing");
								continue;
							}else {
								if (cActivity != null) {// replace the connection issue message
									cActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											((TextView) cActivity.findViewById(R.id.cameraTextView))
													.setText(R.string.stream_is_running);
										}
									});
								}else if (pActivity != null) {
									pActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											((TextView) pActivity.findViewById(R.id.cameraTextView))
													.setText(R.string.stream_is_running);
										}
									});
								}
							}
						}
						notReadyPolls = 0;
						if (frameInfo.codecId == 78) {// H.264
							logDetails("Frame info: " + frameInfo);

							// The first key frame configures MediaCodec; for the camera the
							// wrapped first ret bytes of outBuf are passed to configure along with
							// the surface size.
							if (nativeDecoding && !myDecoder.mConfigured && frameInfo.isIFrame()) {// configure myDecoder with first key frame
								if (cActivity != null) {// CameraActivity
									myDecoder.configure(cActivity.mSurfaceView.getHolder().getSurface(),
											width,
											height,
											ByteBuffer.wrap(outBuf, 0, ret));
									configured = myDecoder.mConfigured;
									if (nativeDecoding) {
										cActivity.runOnUiThread(new Runnable() {
											@Override
											public final void run() {
												// Passes null to setLastFrame once native rendering
												// is configured.
												cActivity.setLastFrame(null);
											}
										});
									}
								}else if (pActivity != null) {// PlaybackActivity
									myDecoder.configure2(pActivity.mSurfaceView.getHolder().getSurface(),
											outBuf,
											ret);
									configured = myDecoder.mConfigured;
									if(configured) {
										pActivity.runOnUiThread(new Runnable() {
											@Override
											public final void run() {
												pActivity.hideSpinner();
												((TextView) pActivity.findViewById(R.id.cameraTextView))
														.setText(pActivity.getResources().getString(R.string.stream_is_running));
											}
										});
									}
								}
							}

							// Every frame is queued with the key-frame flag of the running API
							// level: BUFFER_FLAG_KEY_FRAME from API 21, BUFFER_FLAG_SYNC_FRAME
							// before.
							if (configured && nativeDecoding && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
								final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
								bufferInfo.presentationTimeUs = frameInfo.timestamp;
								bufferInfo.offset = 0;
								bufferInfo.size = ret;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
								}else {
									bufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
								}
								// If stopRunning came during this iteration, the last queued frame
								// is marked as end of stream.
								if (!running) {
									bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
								}
								if (myDecoder != null) {// queue the frame for decoding
									try {
										myDecoder.decodeSample(outBuf, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
								}

								// Taken once per activity: after setGridImage, gridImage is no
								// longer null and this block is skipped. The frame is decoded in
								// software to an RGB_565 bitmap.
								if (frameInfo.isIFrame() && cActivity != null && cActivity.gridImage == null) {// grab a static image for the grid
									Decoder.FrameInfo decoderframeInfo = new Decoder.FrameInfo();
									ByteBuffer buffer = decoder.decode(outBuf, ret, decoderframeInfo);
									if (buffer != null) {
										Bitmap image = Bitmap.createBitmap(decoderframeInfo.width,
												decoderframeInfo.height, Bitmap.Config.RGB_565);
										image.copyPixelsFromBuffer(buffer);
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										image.compress(Bitmap.CompressFormat.PNG, 100, bos);
										cActivity.setGridImage(image);
									}
								}
								// Snapshots exist only on this native, configured path; a pending
								// request waits for the next key frame.
								if (saveImage) {
									if (frameInfo.isIFrame()) {// save the decoded frame as bitmap
										Decoder.FrameInfo decoderframeInfo = new Decoder.FrameInfo();// decode software the frame to bitmap
										ByteBuffer buffer = decoder.decode(outBuf, ret, decoderframeInfo);
										if (buffer != null) {
											Bitmap image = Bitmap.createBitmap(decoderframeInfo.width,
													decoderframeInfo.height, Bitmap.Config.RGB_565);
											image.copyPixelsFromBuffer(buffer);
											ByteArrayOutputStream bos = new ByteArrayOutputStream();
											image.compress(Bitmap.CompressFormat.PNG, 100, bos);
											ByteArrayInputStream bs = new ByteArrayInputStream(bos.toByteArray());
											String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());// date without ms will give identical results
											String name = "IPC_" + date + ".png";
											File defaultFolder = new File(IOTC_Client.SNAPSHOT_PATH);// find or create the directory
											// If the folder can't be made, continue leaves
											// saveImage set, so the next key frame tries again.
											if (!defaultFolder.exists() && !defaultFolder.mkdirs()) {
												continue;
											}
											try {
												final File file = new File(defaultFolder, name);// write the snapshot to the folder
												FileOutputStream out = new FileOutputStream(file);
												try {
												// Copies the PNG bytes to the file in 1 KB chunks;
												// closing in finally releases the file even when a
												// write fails.
												final int BUFFER = 1024;// Let's say we take 1kb buffer
												byte[] buf = new byte[BUFFER];
												int len = 0;
												while ((len = bs.read(buf)) > 0) {
													out.write(buf, 0, len);
												}
												bs.close();
												} finally {
													out.close();
												}
												// Insert in mediastore
												if (cActivity != null) {
													cActivity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Intent scanFileIntent = new Intent(
																	Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
															scanFileIntent.setData(Uri.fromFile(file));
															cActivity.sendBroadcast(scanFileIntent);
															Toast.makeText(cActivity.getApplicationContext(),
																	R.string.saved_to_screenshots, Toast.LENGTH_LONG)
																	.show();
														}
													});
												}else if (pActivity != null) {
													pActivity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(
																	pActivity.getApplicationContext(),
																	R.string.saved_to_screenshots, Toast.LENGTH_LONG)
																	.show();
														}
													});
												}
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										// Cleared after any attempt, also when decoding returned
										// null or the write threw, so one takeImage call gives at
										// most one file.
										saveImage = false;
										break;
									}
									// Non-key frames while a snapshot is pending leave here and
									// skip the 33 ms throttle.
									continue;
								}
							}else if (!nativeDecoding) {
									// Every frame goes to the fallback decoder together with its
									// key-frame flag; it decides for itself when it is configured.
									altDecoder.decodeSample(outBuf, ret, frameInfo.isIFrame());
									if (altDecoder.configured && pActivity != null && !configured) {
										pActivity.runOnUiThread(new Runnable() {
											@Override
											public final void run() {
												if (altDecoder != null) {
													pActivity.hideSpinner();
													TextView stateView = ((TextView) pActivity.findViewById(R.id.cameraTextView));
													String text = pActivity.getResources().getString(R.string.stream_is_running);
													if (!altDecoder.mSupported) {
														text = pActivity.getResources().getString(R.string.camera_video_quality_not_supported);
													}
													stateView.setText(text);
												}
											}
										});
										// Set here so the playback status update is posted only
										// once.
										configured = true;
									}
							}
						}
						break;
				}
			}else {// pause stream true
			// In this branch pauseStream is true, so the choice rests on configChanged alone.
			if (!pauseStream || !configChanged) {
					ret = AVAPIs.avRecvFrameData2(channelID, outBuf, outBufSize, outFrameSize,
							outFrmSize, frmInfoBuf, frmInfoBuf.length, outFrmInfoSize, frmNo);
					Log.d("Channel: " + channelID + ", result: " + ret,
							Log.Category.IPC2000_INCOMING_COMMUNICATION,
							Log.Category.IPC2000_VIDEO_DETAILS);
					switch (ret) {
						case AVAPIs.AV_ER_INVALID_SID:
							log("Session cant be used anymore");// invalid session id
							break streamLoop;
						case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
							log("AV_ER_SESSION_CLOSE_BY_REMOTE");
							break streamLoop;
						case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
							log("AV_ER_REMOTE_TIMEOUT_DISCONNECT, Trying to reconnect");
							try {
								Thread.sleep(4500);// wait before reading again
							}catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
						case -22:
							log("AV_ER_SESSION_CLOSE_BY_REMOTE");
							break streamLoop;
						case -20012:
							break;
						default:
							if (ret < 0) {
								log("Error occurred: " + ret);
							}
							break;
					}
				}else {// configuration changed while paused: recreate the decoders
					log("Stream paused: " + pauseStream + ", configuration changed: " + configChanged);
					// Both decoders are rebuilt and only the path in use is started. configured is
					// reset so the next key frame configures the new decoder; notReadyPolls is
					// left as it is.
					if (nativeDecoding && myDecoder != null) {
						myDecoder.stop();
						myDecoder = null;
						myDecoder = new VideoDecoder();
					}
					if (altDecoder != null) {
						altDecoder.stop();
						altDecoder = null;
						if (cActivity != null) {
							altDecoder = new AlternativeVideoDecoder(cActivity);
						}else if (pActivity != null) {
							altDecoder = new AlternativeVideoDecoder(pActivity);
						}
					}
					if (nativeDecoding && myDecoder != null) {
						myDecoder.start();
					}else if (altDecoder != null) {
						altDecoder.start();
					}
					configured = false;
					configChanged = false;
				}
			}
			// Only iterations that reach the end of the body sleep; the ones that continue skip
			// this.
			if (nativeDecoding){
				try {
					Thread.sleep(33);// throttle the native decoding loop
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

				// Both decoders are stopped and released here, whichever one was in use.
				if (nativeDecoding && myDecoder != null) {
					myDecoder.stop();
					myDecoder = null;
				}
				altDecoder.stop();
				altDecoder = null;

		Log.d("AV client clean video buffer (channel: " + channelID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
		// Only the camera case cleans the channel's video buffer; both cases post the final status
		// text.
		if (cActivity != null) {// clean video buffer
			AVAPIs.avClientCleanVideoBuf(channelID);
			cActivity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try{
						((TextView) cActivity.findViewById(R.id.cameraTextView))
								.setText(R.string.stream_stopped);
						if (running)
							cActivity.client.stopVideo();
					}catch(Exception e){
						e.printStackTrace();
					}
					// The reference is dropped on the UI thread, after the final text update has
					// used it.
					cActivity = null;
				}
			});
		}else if (pActivity != null) {
			pActivity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try{
						((TextView) pActivity.findViewById(R.id.cameraTextView))
								.setText(R.string.end_of_recording);
						if (running)
							pActivity.client.stopVideo();
					}catch(Exception e){
						e.printStackTrace();
					}
					pActivity = null;
					}
			});
			}
		log("stopping video thread " + this);
	}

	/**
	 * Updates the CameraActivity.
	 * @param activity the new CameraActivity
	 */
	public final void setCameraActivity(CameraActivity activity) {
		// The loop reads this field on every pass; with no playback activity, null ends the loop
		// at the next check.
		this.cActivity = activity;
	}

	/**
	 * Pause/resume the stream.
	 * @param pause pause or resume
	 * @param configChanged resolution in preferences changed
	 */
	public final void setPauseStream(boolean pause, boolean configChanged) {
		// Read by the loop on its next pass; passing true for configChanged while paused makes the
		// loop rebuild the decoders once.
		this.pauseStream = pause;
		this.configChanged = configChanged;
	}

	/**
	 * Stops the thread by ending its receive and decode loop.
	 */
	public final void stopRunning(){
		// The thread is not interrupted, so a running sleep (up to 4.5 s) or a blocking read
		// finishes first.
		Log.d("Stopping video thread");
		stopRequested = true;
		running = false;
	}

	/**
	 * Determines, if the thread is running or not
	 * @return true while the receive loop is active
	 */
	public final boolean isRunning(){
		return running;
	}

	/**
	 * Takes effect only with native decoding after configuration, on the next key frame.
	 */
	public final void takeImage(){
		saveImage = true;
	}

	/**
	 * Log the input information in a structured form.
	 * @param logMsg the string to log
	 */
	private static void log(String logMsg){
		// Every message goes to the IPC2000_VIDEO category.
		Log.d(logMsg, Log.Category.IPC2000_VIDEO);
	}

	/**
	 * Also tags IPC2000_VIDEO_DETAILS, used for the per-frame messages.
	 */
	private static void logDetails(String logMsg){
		Log.d(logMsg, Log.Category.IPC2000_VIDEO, Log.Category.IPC2000_VIDEO_DETAILS);
	}
}
