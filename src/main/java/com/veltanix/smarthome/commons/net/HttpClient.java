/*
 * Sends gateway messages through the cloud over HTTP and waits for cloud-side results by polling.
 * send walks a message segment by segment, numbering frames and segments, and posts each one. It
 * then either builds an acknowledgement locally or polls for the gateway's reply, looping while
 * the reply asks for the next data frame. Recipient does the polling, repeating a request every
 * 2000 ms on its own thread until a condition accepts a response or a timeout fires.
 * RecipientDecorator lets Awaiter implementations supply their own request, acceptance test and
 * parsing.
 */
package com.veltanix.smarthome.commons.net;

import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.cloud.MessageInfo;
import com.veltanix.smarthome.commons.models.cloud.Status;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.utils.ConditionFunc;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class HttpClient extends GatewayClient {

    public static final SendOptions DEFAULT_OPTIONS = new SendOptions();

    private SmartHomeContext context;

    public HttpClient(SmartHomeContext context) {
        this.context = context;
    }

    @Override
    public final synchronized Message send(Message message, SendOptions sendOptions) throws Exception {
        int frameNumber = message.getFrameNumber();
        int totalSegments = message.getSegmentCount();
        // Segment numbers count down to 1: with 3 segments, indices 0, 1 and 2 go out with segment
        // numbers 3, 2 and 1, while a single-segment message is sent as itself with segment number
        // 0.
        int remainingSegments = totalSegments > 1 ? totalSegments : 0;

        Message nextSegment;

        do {

            Message currentSegment = remainingSegments > 0 ? message.getSegment(totalSegments - remainingSegments) : message;

            currentSegment.setFrameNumber(frameNumber);
            currentSegment.setSegmentNumber(remainingSegments);
            Log.d("S " + currentSegment, Log.Category.ICS2000_OUTGOING_COMMUNICATION);

            // Responses are logged but not posted; the loop ends and send returns null.
            if (message.isResponse()) {
                nextSegment = null;
                break;
            }

            HttpResponse response = HttpFactory.sendMessage(context, sendOptions.server, currentSegment).execute();

            if (!response.isOk()) throw new GeneralTaskException(response);
            // The body is a JSON array whose first string is the tracker id, used to poll for the
            // gateway reply and stored on that reply.
            long entityTrackerId = Long.parseLong(new JSONArray(response.body).getString(0));

            // More segments remain, so a next-frame message is built locally with frame plus 1 and
            // segment minus 1, and the loop continues only if it is a REQUEST_NEXT_DATA_FRAME.
            // Starting at frame 5 with 3 segments, the segments go out on frames 5, 7 and 9.
            if (currentSegment.getSegmentNumber() > 1) {
                nextSegment = MessageFactory.next();
                nextSegment.setFrameNumber(currentSegment.getFrameNumber() + 1);
                nextSegment.setSegmentNumber(currentSegment.getSegmentNumber() - 1);
            } else if (sendOptions.skipAcknowledge) {
                nextSegment = new Message();
                nextSegment.setFrameNumber(2);
                nextSegment.setMessageType(MessageType.ACKNOWLEDGE);
                nextSegment.setMagicNumber();
            } else {
                HttpRequest checkMessage = HttpFactory.checkMessage(context, sendOptions.server, entityTrackerId);

                response = new Recipient().pollFor(checkMessage, HttpFactory.CHECK_FOR_RESPONSE, sendOptions.httpTimeout);
                if (!response.isOk()) {
                    // A -3 failure gets exactly one more polling round of the same length; any
                    // other failure, or a second failure, throws.
                    if (response.responseCode == -3 /* timeout */) {
                        response = new Recipient().pollFor(checkMessage, HttpFactory.CHECK_FOR_RESPONSE, sendOptions.httpTimeout);
                        if (!response.isOk()) throw new GeneralTaskException(response);
                    } else throw new GeneralTaskException(response);
                }

                Status status = MessageInfo.parseStatus(response.body);
                // A status that cannot be read is reported as error code 64.
                if (status == null) throw new GeneralTaskException(64);

                switch (status) {
                    // Confirmed and rejected replies are both returned as parsed messages tagged
                    // with the tracker id, while a cloud TIMEOUT status maps to the same -3 code
                    // as a polling timeout.
                    case CONFIRMED:
                    case REJECTED:
                        nextSegment = MessageInfo.parseMessage(response.body);
                        nextSegment.setEntityTrackerID(entityTrackerId);
                        break;
                    case TIMEOUT: throw new GeneralTaskException(-3);
                    default: throw new GeneralTaskException(response);
                }
            }

            // When the reply requests another data frame, its segment and frame numbers drive the
            // next iteration, which sends on the frame one past the reply's.
            remainingSegments = nextSegment.getSegmentNumber();
            frameNumber = nextSegment.getFrameNumber() + 1;

        } while (nextSegment.is(MessageType.REQUEST_NEXT_DATA_FRAME));

        return nextSegment;
    }

    @Override
    public final SendOptions getDefaultOptions() { return DEFAULT_OPTIONS; }

    @Override
    public final <T> T await(Awaiter<T> awaiter, int timeoutInMillis) throws Exception {
        RecipientDecorator<T> recipient = awaiter.createCloudRecipient();
        // The Awaiter's cloud recipient does all the polling here.
        return recipient.waitFor(timeoutInMillis);
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public final int getDefaultTimeoutInMillis() {
        return 10000;
    }

    /**
     * Template for polling-based waiters: subclasses supply the request, the acceptance test and
     * the conversion of the accepted response.
     */
    public abstract static class RecipientDecorator<T> {

        abstract HttpRequest createRequest();
        abstract T parse(HttpResponse response);

        abstract boolean isValid(HttpResponse response);

        /**
         * Builds the request once and reuses it for every poll; parse runs only on an accepted
         * response, since a timeout makes pollFor throw first.
         */
        public final synchronized T waitFor(int timeoutInMillis) throws Exception {
            HttpRequest request = createRequest();

            ConditionFunc<HttpResponse> condition = new ConditionFunc<HttpResponse>() {
                @Override
                public final boolean validate(HttpResponse response) {
                    return isValid(response);
                }
            };

            HttpResponse response = new Recipient().pollFor(request, condition, timeoutInMillis);
            return parse(response);
        }
    }

    /**
     * Single-use poller: pollFor shuts its worker down in finally, so each call needs a fresh
     * Recipient, and every caller here creates one.
     */
    public static final class Recipient {

        /**
         * Guards isReceived and received, which the polling task, the timeout task and the waiting
         * caller share.
         */
        final Object lock = new Object();

        private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        boolean isReceived;
        HttpResponse received;

        /**
         * Ends the wait without setting received, which pollFor turns into a -3 exception.
         */
        private Runnable timeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    isReceived = true;
                    lock.notify();
                }
            }
        };

        public final HttpResponse pollFor(final HttpRequest request, final ConditionFunc<HttpResponse> acceptor, int httpTimeout) throws Exception {

            Future pollFuture;
            Future timeoutFuture;

            try {

                // The first request runs immediately, then every 2000 ms; the single worker thread
                // also runs the timeout task, so a slow request delays it.
                pollFuture = worker.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (lock) {

                            if (!isReceived) {
                                HttpResponse response;
                                try {
                                    // An IOException reaches the acceptor as an empty HttpResponse
                                    // and any other exception as null, and the acceptor decides
                                    // whether polling goes on.
                                    response = request.execute();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    response = new HttpResponse();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    response = null;
                                }

                                boolean isFound = acceptor.validate(response);
                                if (isFound) {
                                    received = response;
                                    isReceived = true;
                                    lock.notify();
                                }
                            }
                        }
                    }
                }, 0, 2000L, TimeUnit.MILLISECONDS);

                timeoutFuture = worker.schedule(timeoutRunnable, httpTimeout, TimeUnit.MILLISECONDS);

                synchronized (lock) {
                    // Loops on the flag to survive spurious wakeups; both the success task and the
                    // timeout set it before notifying.
                    while (!isReceived) {
                        lock.wait();
                    }
                }

            } finally {
                // shutdownNow stops both scheduled tasks and interrupts a request in flight, even
                // when the wait itself was interrupted.
                worker.shutdownNow();
            }

            pollFuture.cancel(true);
            timeoutFuture.cancel(true);

            // A null result means the timeout fired first; it is reported as code -3, the code
            // send retries on.
            if (received == null) {
                throw new GeneralTaskException(-3);
            } else {
                return received;
            }
        }
    }
}
