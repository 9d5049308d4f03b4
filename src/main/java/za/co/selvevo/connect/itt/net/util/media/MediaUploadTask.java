/*
 * Uploads one file to a media server on a background thread and reports the outcome as UI state
 * cache requests. onPreExecute announces the start. doInBackground connects with the credentials
 * of the application's connect number and streams the file. Transfer progress returns through
 * UploadProgressForwarder and publishProgress to the listener's progress listener on the UI
 * thread. Failures are reported from the worker thread, from the timeout thread or on cancel;
 * success is reported in onPostExecute, which then runs the completion callback for either result.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.Form;

public final class MediaUploadTask extends AsyncTask<Object, Integer, Boolean> {
	
	private static final String TAG = MediaUploadTask.class.getSimpleName();
	
	private Context context;
	private File file;
	private String postEvent, eventName, postEventName, mediaType, dataSize;
	private int serverPort;
	private String serverHost;
	private String fileKey;
	private String keyOverride;

	private Runnable onComplete;
	private String successEvent, successEventName;
	private String failureEvent, failureEventName;
	private MediaRequest listener;
	/**
	 * True until the connect call returns or the upload fails; UploadTimeoutRunnable reports a
	 * failure only while it is still true.
	 */
	boolean running;

	public MediaUploadTask(Context context, File file, String postEvent, String fileKey, String serverHost, int serverPort, String eventName, String postEventName, String successEvent, String successEventName, String failureEvent, String failureEventName, String mediaType, MediaRequest listener, Runnable onComplete, String keyOverride) {
		this.context = context;
		this.file = file;
		this.postEvent = postEvent;
		this.eventName = eventName;
		this.postEventName = postEventName;
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		this.fileKey = fileKey;
		this.successEvent = successEvent;
		this.successEventName = successEventName;
		this.failureEvent = failureEvent;
		this.failureEventName = failureEventName;
		this.mediaType = mediaType;
		this.running = true;
		// Failure reports sent before the file is sized carry a data size of "0".
		this.dataSize = "0";
		this.listener = listener;
		this.onComplete = onComplete;
		this.keyOverride = keyOverride;
	}
	
	private Boolean upload() {
		
		FNBApp app = (FNBApp) context.getApplicationContext();
		ConnectNumber n = app.mediaUploader.connectNumber;
		
		// a file name without an extension is reported as a failure
		if (!file.getName().contains(".")) {
			reportFailure();
			return false;
		}

		if (file != null && file.exists()) {
			if(keyOverride!=null){
				// The override also becomes the key in the later success or failure report.
				fileKey = keyOverride;
			}
			if (n != null) {
				String number = n.number;
				String password = n.password;
				if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(password)) {
					// Unlisted media types fall back to "1", the image code; "video" gives "2" and
					// "file" gives "3".
					String type = "1";
					if("image".equals(mediaType)) { type = "1"; }
					else if("video".equals(mediaType)) { type = "2"; }
					else if("file".equals(mediaType)) { type = "3"; }
					dataSize = String.valueOf(file.length());
					if (TextUtils.isEmpty(dataSize)) { dataSize = "0"; }
					try {
						// start an upload timeout thread and upload the file
						new Thread(new UploadTimeoutRunnable(this)).start();
						MediaConnection c = MediaTransfer.connect(serverHost, serverPort, number, password);
						// Cleared once connected, so the 30-second timeout covers only the
						// connection, not the transfer.
						running = false;
						ProgressListener l = new UploadProgressForwarder(this);
						MediaTransfer.upload(c, fileKey, file, type, l);
					} catch (Exception e) {
						running = false;
						reportFailure();
						return false;
					}
					return true;
				}
			}
		}
		// Reached when the file is missing, there is no connect number, or its number or password
		// is empty.
		running = false;
		reportFailure();
		return false;
	}
	
	final void reportFailure() {
		UiStateCache cache = ((FNBApp) context.getApplicationContext()).cache;
		
		// Exactly one of the name and the event must be set. A name alone submits a request under
		// the original event name, an event alone requests that template, and both or neither send
		// nothing. The success report in onPostExecute follows the same rule.
		if(!TextUtils.isEmpty(failureEventName) && TextUtils.isEmpty(failureEvent)) {
			UiStateCache.submitRequest("IGNORE ME", eventName, failureEventName, new Form("key", fileKey), new Form("mediatype", mediaType), new Form("datasize", dataSize));
			
		} else if(TextUtils.isEmpty(failureEventName) && !TextUtils.isEmpty(failureEvent)) {
			UiStateCache.requestTemplate(failureEvent, eventName, new Form("key", fileKey), new Form("mediatype", mediaType), new Form("datasize", dataSize));
			
		}
	}

	// lets the progress forwarder reach the protected publishProgress
	final void publishUploadProgress(int progress) {
		publishProgress(new Integer[] { progress });
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		return upload();
	}
	
	@Override
	protected final void onCancelled() {
		super.onCancelled();
		// A cancelled upload is reported like a failed one.
		reportFailure();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			UiStateCache cache = ((FNBApp) context.getApplicationContext()).cache;
			
			if(!TextUtils.isEmpty(successEventName) && TextUtils.isEmpty(successEvent)) {
				UiStateCache.submitRequest("IGNORE ME", eventName, successEventName, new Form("key", fileKey), new Form("mediatype", mediaType), new Form("datasize", dataSize));
				
			} else if(TextUtils.isEmpty(successEventName) && !TextUtils.isEmpty(successEvent)) {
				UiStateCache.requestTemplate(successEvent, eventName, new Form("key", fileKey), new Form("mediatype", mediaType), new Form("datasize", dataSize));
				
			}
		}
		
		// Runs after failure as well as success.
		if(onComplete!=null){
			onComplete.run();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		UiStateCache cache = ((FNBApp) context.getApplicationContext()).cache;
		String postEvent = this.postEvent;
		if (!TextUtils.isEmpty(postEvent)) {
			// Sends the key and media type but no size, and uses the key as given, before any
			// override.
			UiStateCache.requestTemplate(postEvent, postEventName, new Form("key", fileKey), new Form("mediatype", mediaType));
		}
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only single-value updates reach the listener, matching what publishUploadProgress sends.
		if (values.length == 1 && listener != null) {
			ProgressListener l = listener.progressListener;
			if (l != null) {
				l.onProgress(values[0].intValue());
			}
		}
	}

}
