/*
 * Tracks outgoing requests by timestamp and matches each incoming XML response against them.
 * handleResponse parses the XML with ResponseParser and flushes the resulting event queue. It then
 * removes the matched request and applies follow-up by reply type: it records failed icon fetches,
 * posts error codes to the event bus and marks the contact group for the request's token as
 * loaded. registerRequest has to run before the reply arrives, or none of that follow-up happens.
 */
package za.co.selvevo.connect.itt.net.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventQueue;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import fnb.cache.ContactCache;
import fnb.cache.ContactGroup;
import fnb.cache.ImageLoader;

public class RequestManager {
	private static final String TAG = RequestManager.class.getSimpleName();

	final FNBApp app;

	/**
	 * Keyed by the request's timestamp, which the reply carries back as its id. registerRequest is
	 * not synchronized, so entries can be added while handleResponse is running.
	 */
	final Map<String, RequestPacket> pendingRequests = new ConcurrentHashMap<String, RequestPacket>();

	public RequestManager(FNBApp app) {
		if (app == null)
			throw new IllegalArgumentException("Invalid application reference");
		this.app = app;
	}

	/**
	 * Responses are handled one at a time. Any throwable from parsing or handling ends processing
	 * at that point, and whatever already ran stays done.
	 */
	public synchronized final void handleResponse(String xml) {
		try {
			ResponseParser parser = new ResponseParser(this, xml);
			EventQueue eventQueue = parser.parse();
			if (eventQueue != null)
				eventQueue.flush();
			Reply response = parser.response;
			if (response != null) {
				RequestPacket request = pendingRequests.get(response.id);
				if (request != null) {
					pendingRequests.remove(response.id);
					// Logon and UI-get replies, and push-register replies below, get no follow-up
					// beyond being removed from the pending map.
					if (!"fester.authentication.logon".equals(response.type)
							&& !"fester.ui.get".equals(response.type)) {
						if ("fester.icons.get".equals(response.type)) {
							// Code 96 on an icon request moves that icon's key from the requested
							// set to the failed set and posts IMAGES_UPDATED for it.
							if (response.code == 96) {
								ImageLoader imageLoader = app.serviceManager;
								Key key = request.key;
								if (key != null) {
									imageLoader.failedIcons.add(ImageLoader.remove(key.id));
									imageLoader.requestedIcons.remove(ImageLoader.remove(key.id));
									EventBus.getInstance().post(
											new Event(EventType.IMAGES_UPDATED).put("key",
													ImageLoader.remove(key.id)));
								}
							}
						} else if (!"fester.push.register".equals(response.type)) {
							int code = response.code;
							// Codes 0, 99 and 96 post no DM_ERROR. For example, code 5 posts one
							// carrying the request type, the code and the message, if there is
							// one.
							if (code != 0 && code != 99 && code != 96)
								EventBus.getInstance().post(
										new Event(EventType.DM_ERROR)
												.put("request", response.type)
												.put("code", response.code)
												.putOptional("message", response.message));

							EventQueue updates = new EventQueue();
							ContactCache contactCache = app.dataStore;
							List<Event> events = new ArrayList<Event>();
							// Requests with no parent use the empty string as the parent key.
							String parent = (request.parent != null) ? request.parent.id : "";
							String token = request.token;
							if (!ViewUtils.isBlankOrNull(token)) {
								ContactGroup group = contactCache.groups.get(token);
								if (group == null) {
									group = new ContactGroup(token, parent);
									contactCache.groups.put(token, group);
								}
								// Any non-zero code ends loading of this parent
								if (code != 0) {
									// An entry list and a timestamp are created only if none
									// exist, so data already loaded is kept. The parent is then
									// flagged as full and no longer loading.
									if (group.entriesByParent.get(parent) == null) {
										group.entriesByParent.put(parent, new CopyOnWriteArrayList<DataEntity>());
										group.timestamps.put(parent, System.currentTimeMillis());
									}
									group.loadingFlags.remove(parent);
									group.fullFlags.put(parent, true);
									events.add(new Event(EventType.DM_UPDATED)
											.withStrings("keys", new String[] { token })
											.withStrings("parents", new String[] { parent }));
								}
							}
							updates.enqueueAll(events);
							updates.flush();
						}
					}
				}
			}
		} catch (Throwable t) {
		}
	}

	public final void registerRequest(RequestPacket request) {
		if (request != null)
			pendingRequests.put(request.timestamp, request);
	}
}
