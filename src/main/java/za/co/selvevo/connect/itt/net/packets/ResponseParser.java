/*
 * Parses one server XML message into an EventQueue for RequestManager. parse reads the root tag
 * and hands a response root to parseResponse and an update root to parseUpdate. Both walk the
 * child start tags through parseElement, which dispatches by element name to app actions, file
 * writes, watch messages or the cache, and returns an Event, a list of Events or null.
 * parseResponse also stores the Reply and looks up the matching pending request; the moredata,
 * clientcertificate and ui cases read these later, so it must run first. Nested elements are
 * gathered into XmlTag trees by parseChildren.
 */
package za.co.selvevo.connect.itt.net.packets;

import android.util.Xml;

import com.google.android.gms.wearable.DataMap;

import fnb.cache.IconDownloader;
import fnb.cache.ImageLoader;
import fnb.cache.SoundManager;
import fnb.cache.StorageType;
import fnb.cache.UiStateCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.co.selvevo.connect.itt.cache.elements.GenericElement;
import za.co.selvevo.connect.itt.cache.elements.MoreData;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.entity.ClientSettingsWriter;
import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.ElementFactory;
import za.co.selvevo.connect.itt.entity.Geofence;
import za.co.selvevo.connect.itt.entity.IconEntity;
import za.co.selvevo.connect.itt.entity.JailbreakInfo;
import za.co.selvevo.connect.itt.entity.JbCheck;
import za.co.selvevo.connect.itt.entity.Sound;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.shared.watchui.xml.Ui;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventQueue;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.wear.WatchSession;
import za.co.selvevo.connect.itt.wear.WearMessageHandler;
import fnb.json.JsonHelper;

final class ResponseParser extends DefaultHandler {
    final RequestManager manager;

    /**
     * Set by parseResponse, and read by RequestManager after parse to find and remove the pending
     * request. It stays null for update messages.
     */
    Reply response = null;
    /**
     * The pending request whose timestamp equals the reply id, or null. It is only read here,
     * never removed.
     */
    private RequestPacket request = null;

    private final String xml;

    public ResponseParser(RequestManager manager, String xml) {
        this.manager = manager;
        // Null input becomes an empty string, so parse fails inside its try block and returns
        // null.
        this.xml = (xml == null) ? "" : xml;
    }

    private EventQueue parseResponse(XmlPullParser reader)
            throws IOException, XmlPullParserException {
        EventQueue eventQueue = new EventQueue();
        // Reply.parse receives only the response tag's own attributes, with empty names and values
        // already dropped.
        response = Reply.parse(readAttributes(reader));
        request = manager.pendingRequests.get(response.id);

        // A non-empty response is walked up to its closing tag, and each child start tag goes to
        // parseElement. Any non-start events the loop meets are skipped.
        if (!reader.isEmptyElementTag()) {
            while (!(((reader.next() == XmlPullParser.END_TAG) && reader
                    .getName().equals("response")))) {
                if (reader.getEventType() != XmlPullParser.START_TAG)
                    continue;

                Object obj = parseElement(reader);

                if (obj != null) {
                    // A list comes only from the nested update case and is flattened into the
                    // queue. The comparison matches ArrayList exactly, not its subclasses.
                    if (obj.getClass().getName()
                            .equals(ArrayList.class.getName()))
                        for (Object singleton : (List<?>) obj)
                            eventQueue.enqueue((Event) singleton);
                    else
                        eventQueue.enqueue((Event) obj);
                }
            }
        } else {
            // Self-closing root. An event element can send a delink message of type 16 to the
            // watch, and any other name except response becomes a single data entity.
            final String name = reader.getName();
            if (name.equals("event")) {
                if ("fester.auth.delink.watch".equals(EventPacket
                        .fromMap(readAttributes(reader)).type)) {
                    WatchSession wearSync = manager.app.wearSync;
                    DataMap map = new DataMap();
                    map.putInt("type", 16);
                    wearSync.sendMessage(map.toByteArray());
                }
                eventQueue.enqueue(null);
            } else if (name.equals("response")) {
                // ignore
            } else {
                DataEntity data = DataEntity.create(manager.app, name,
                        readAttributes(reader));
                // The entity keeps the raw tag, which has no children because the element is
                // empty.
                data.tag = new XmlTag(reader.getName(), readAttributes(reader));
                eventQueue.enqueue(manager.app.handleDataMessage(data));
            }
        }

        return eventQueue;
    }

    /**
     * Expects the first event to be inside the parent. A start tag's depth, or one below any other
     * event's depth, marks the child level,
     * and deeper start tags are built under the latest child. The loop stops at the first end tag
     * named like parent, so an empty parent gets no children.
     */
    private void parseChildren(XmlPullParser reader, XmlTag parent)
            throws IOException, XmlPullParserException {
        XmlTag lastChild = null;
        // Example: called right after next() inside <update><a/></update>, the reader sits on <a>
        // at depth 2, so 2 is the child level. If it sits on whitespace text at depth 1 instead,
        // adding one also gives 2.
        int depth = (reader.getEventType() == XmlPullParser.START_TAG)
                ? reader.getDepth() : reader.getDepth() + 1;

        int type = reader.getEventType();
        while (!(type == XmlPullParser.END_TAG && reader
                .getName().equals(parent.name))) {
            if (reader.getEventType() == XmlPullParser.START_TAG) {
                // A start tag deeper than the child level recurses into the latest child. The
                // recursive call returns on that child's end tag, and this loop then steps past
                // it.
                if (reader.getDepth() == depth) {
                    lastChild = new XmlTag(reader.getName(), readAttributes(reader));
                    parent.addChild(lastChild);
                } else {
                    parseChildren(reader, lastChild);
                }
            }
            type = reader.next();
        }
    }

    private EventQueue parseUpdate(XmlPullParser reader)
            throws IOException, XmlPullParserException {
        EventQueue eventQueue = new EventQueue();
        // Same walk as the child loop in parseResponse, for an update root. There is no reply or
        // request here, so moredata produces nothing.
        while (!(((reader.next() == XmlPullParser.END_TAG) && reader.getName()
                .equals("update")))) {
            if (reader.getEventType() != XmlPullParser.START_TAG)
                continue;

            Object obj = parseElement(reader);

            if (obj != null) {
                if (obj.getClass().getName().equals(ArrayList.class.getName()))
                    for (Object singleton : (List<?>) obj)
                        eventQueue.enqueue((Event) singleton);
                else
                    eventQueue.enqueue((Event) obj);
            }
        }

        return eventQueue;
    }

    private Object parseElement(XmlPullParser reader) throws IOException,
            XmlPullParserException {
        // Most cases move the reader to the element's end tag with nextTag, and the tree-building
        // cases end on it through parseChildren. watchresumeresponse leaves the reader where it
        // is.
        Object obj = null;
        final String name = reader.getName();
        final Map<String, String> attributes = readAttributes(reader);

        switch (name) {
            case "life":
            case "deletedatacache":
            case "deleteparent":
            case "deletechildren":
            case "deleteicon":
            case "deleteconnect":
            case "startmediaupload":
            case "deletepushtoken":
            case "notification":
            case "deletegeofences":
            case "deletebeaconfences":
            case "deletebeaconranges":
            case "startbluetooth":
            case "stopbluetooth":
            case "beaconfence":
            case "beaconrange":
            case "hceallow":
            case "hceregister":
            case "hcetoken":
            case "hcestartreplenish":
            case "hcestartreplenishall":
            case "hcereplenish":
            case "hcereplenishack":
            case "hcemaintenance":
            case "hcesecurity":
            case "hcerestoredefault":
            case "hcepurge":
            case "hcepurgetokens":
                // These action elements are wrapped with their name and attributes, and the result
                // of dispatchAction becomes the returned object.
                obj = manager.app.dispatchAction(new GenericElement(name,
                        attributes));
                reader.nextTag();
                break;
            case "geofence":
                obj = manager.app
                        .dispatchAction(Geofence.fromMap(attributes));
                reader.nextTag();
                break;
            case "connect":
                obj = manager.app.dispatchAction(ConnectNumber
                        .fromMap(attributes));
                reader.nextTag();
                break;
            case "moredata":
                // moredata needs the originating request's token and parent id, so without a
                // matching request it yields nothing.
                if (request != null)
                    obj = manager.app
                            .dispatchAction(MoreData.create(attributes,
                                    request.token, request.parent.id));
                reader.nextTag();
                break;
            case "watchresumeresponse":
                WatchSession handler = manager.app.wearSync;
                // Only a success attribute equal to exactly "true" resumes the watch session with
                // its pending resume, which is then cleared.
                if ("true".equals(attributes.get("success"))) {
                    WatchSession session = handler;
                    session.resume(session.pendingResume);
                    session.pendingResume = null;
                }
                break;
            case "sound":
                Sound sound = Sound.fromMap(attributes);
                if (sound != null) {
                    SoundManager soundManager = manager.app.gcmManager;
                    if (sound != null) {
                        try {
                            // The sound id becomes the file name under files/audio. Names that
                            // resolve outside that folder are rejected, and any write failure is
                            // dropped, but SOUNDS_UPDATED is still returned.
                            String fileName = ViewUtils.nullToEmpty(sound.id);
                            File audioDir = new File(soundManager.app.getFilesDir(), "audio");
                            File file = new File(new File(audioDir, fileName).getPath());
                            if (!isInside(audioDir, file))
                                throw new IOException("Invalid sound name");
                            // Creates intermediate folders when the id contains separators.
                            file.getParentFile().mkdirs();
                            OutputStream stream = new FileOutputStream(file);
                            try {
                                stream.write(sound.data);
                            } finally {
                                stream.close();
                            }
                        } catch (Throwable t) {
                        }
                        obj = new Event(EventType.SOUNDS_UPDATED)
                                .put("key", SoundManager.normalize(sound.id));
                    }
                }
                reader.nextTag();
                break;
            case "jailbreak":
                // Each child of the jailbreak element becomes one JbCheck in the JailbreakInfo
                // that is dispatched.
                XmlTag jailbreakTag = new XmlTag(name,
                        readAttributes(reader));
                reader.next();
                parseChildren(reader, jailbreakTag);
                JailbreakInfo jailbreak = new JailbreakInfo();
                for (XmlTag childTag : jailbreakTag.children)
                    jailbreak.checks.add(JbCheck.fromMap(childTag.attributes));
                obj = manager.app.dispatchAction(jailbreak);
                break;
            case "icon":
                IconEntity iconEntity = IconEntity.fromMap(attributes);
                Event iconEvent;
                if (iconEntity != null) {
                    ImageLoader imageLoader = manager.app.serviceManager;
                    if (iconEntity != null) {
                        try {
                            // The file name is ImageLoader.remove applied to the icon id,
                            // lower-cased with a fixed locale so it does not vary with device
                            // settings, and stored under files/images.
                            String fileName = ImageLoader.remove(iconEntity.iconId)
                                    .toLowerCase(Locale.UK);
                            File imagesDir = new File(imageLoader.app.getFilesDir(), "images");
                            File file = new File(new File(imagesDir, fileName).getPath());
                            if (!isInside(imagesDir, file))
                                throw new IOException("Invalid icon name");
                            file.getParentFile().mkdirs();
                            OutputStream stream = new FileOutputStream(file);
                            try {
                                stream.write(iconEntity.iconData);
                            } finally {
                                stream.close();
                            }
                        } catch (Throwable t) {
                        }
                        // Each downloader removes this key from its pending names. Whenever that
                        // set is then empty, countDown is called on its ready field, even if the
                        // key was never in the set.
                        for (IconDownloader downloader : imageLoader.downloaders) {
                            String key = ImageLoader.remove(iconEntity.iconId);
                            downloader.pendingNames.remove(key);
                            if (downloader.pendingNames.isEmpty())
                                downloader.ready.countDown();
                        }
                        iconEvent = new Event(EventType.IMAGES_UPDATED)
                                .put("key", ImageLoader.remove(iconEntity.iconId));
                    } else {
                        iconEvent = null;
                    }
                } else {
                    iconEvent = null;
                }
                reader.nextTag();
                obj = iconEvent;
                break;
            case "clientsettings":
                XmlTag settingTag = new XmlTag(name, readAttributes(reader));
                reader.next();
                parseChildren(reader, settingTag);
                // The children of clientsettings are saved, and this case returns no event.
                ClientSettingsWriter.saveSettings(manager.app,
                        settingTag.children);
                break;
            case "clientcertificate":
                // The key attribute is stored on the reply as its detail.
                response.detail = attributes.get("key");
                reader.nextTag();
                break;
            case "update":
                XmlTag updateTag = new XmlTag(name, readAttributes(reader));
                reader.next();
                parseChildren(reader, updateTag);
                List<Event> events = new ArrayList<Event>();
                obj = events;
                // Each child of a nested update becomes a DataEntity holding its tag, and the
                // handled events are returned together as one list.
                for (XmlTag childTag : updateTag.children) {
                    DataEntity data = DataEntity.create(manager.app,
                            childTag.name, childTag.attributes);
                    data.tag = childTag;
                    events.add(manager.app.handleDataMessage(data));
                }
                break;
            case "ui":
                // The ui element's children are parsed into the template, and watchUi decides
                // whether the template is forwarded to the watch or cached.
                Template template2 = Template.fromMap(attributes);
                XmlTag templateTag = new XmlTag(name, readAttributes(reader));
                reader.next();
                parseChildren(reader, templateTag);
                template2.sourceTag = templateTag;
                for (XmlTag childTag : templateTag.children)
                    template2.parseTag(childTag);
                if (template2.watchUi) {
                    // Forward the UI to the watch instead of caching it
                    WatchSession wearHandler = manager.app.wearSync;
                    // Records the reply id and the template id on the watch session before the UI
                    // is serialized to JSON and sent.
                    wearHandler.lastRequestId = response == null ? null : response.id;
                    wearHandler.currentUiid = template2.id;
                    System.currentTimeMillis();
                    Ui ui = new Ui(wearHandler.toXmlNode(template2.sourceTag));
                    ui.setRequestType(template2.getElementValue("sendaction",
                            "requesttype", "fester.ui.get"));
                    DataMap map = new DataMap();
                    map.putString("value", new JsonHelper().toJson(ui));
                    String messageId = "";
                    // Uses up the most recently loaded image id as the message id, if there is
                    // one. Otherwise an empty id is sent.
                    if (wearHandler.loadedImages.size() > 0) {
                        int last = wearHandler.loadedImages.size() - 1;
                        messageId = wearHandler.loadedImages.get(last);
                        wearHandler.loadedImages.remove(last);
                    }
                    map.putString("message_id", messageId);
                    byte[] bytes = map.toByteArray();
                    if (bytes != null && bytes.length > 0)
                        wearHandler.sendMessage(bytes);
                } else {
                    // Marks the app ready, caches the template by id, and writes it encrypted when
                    // persistence is STORAGE. If the template cache returns no map, no event is
                    // produced.
                    manager.app.ready = true;
                    UiStateCache cache = manager.app.cache;
                    Map<String, Template> templateMap2 = cache.templateCache
                            .get();
                    if (templateMap2 != null) {
                        templateMap2.put(template2.id, template2);
                        if ("STORAGE".equals(template2.persistence))
                            cache.fileStore
                                    .writeEncrypted(StorageType.TEMPLATE, template2.id,
                                            ViewUtils
                                                    .toXmlString(template2.sourceTag));
                        obj = new Event(EventType.UIM_UPDATED)
                                .put("key", template2.id)
                                .put("uiid", template2.id);
                    }
                }
                break;
            default:
                Event event2 = null;
                // Names the factory doesn't recognise fall back to a DataEntity carrying the raw
                // tag, with its child elements (a message's buttons) as children.
                BaseEntity data2 = ElementFactory.create(name, attributes);
                if (data2 == null) {
                    DataEntity data3 = DataEntity.create(manager.app, name,
                            attributes);
                    data3.tag = new XmlTag(reader.getName(),
                            readAttributes(reader));
                    // nextTag moves to the first child or to the element's end tag, so
                    // parseChildren treats an empty element as having no children.
                    reader.nextTag();
                    parseChildren(reader, data3.tag);
                    for (XmlTag childTag : data3.tag.children)
                        data3.children.add(DataEntity.create(manager.app, childTag.name, childTag.attributes));
                    event2 = manager.app.handleDataMessage(data3);
                } else {
                    // Recognised elements go to the UI cache, which supplies the event.
                    event2 = manager.app.cache.handleElement(data2);
                    reader.nextTag();
                }
                obj = event2;
                break;
        }

        return obj;
    }

    private static boolean isInside(File base, File file) throws IOException {
        // Canonical paths resolve ".." and links, and the trailing separator keeps a sibling such
        // as images2 from matching images. Example: an id of ../x resolves to files/x, which lacks
        // the files/images/ prefix and is rejected.
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static Map<String, String> readAttributes(XmlPullParser parser) {
        // Attributes with a null or empty name or value are skipped, so callers see them as
        // missing rather than empty.
        Map<String, String> props = new HashMap<String, String>();
        for (int a = 0; a < parser.getAttributeCount(); a++) {
            String key = parser.getAttributeName(a);
            String value = parser.getAttributeValue(a);
            if ((key != null) && (key.length() > 0) && (value != null)
                    && (value.length() > 0))
                props.put(key, value);
        }
        return props;
    }

    /**
     * Returns null when the root is neither response nor update, or when any throwable occurs.
     * nextTag moves to the root start tag, skipping leading whitespace.
     */
    public final EventQueue parse() {
        EventQueue eventQueue = null;
        try {
            XmlPullParser reader = Xml.newPullParser();
            // With namespace processing off, prefixed names reach the name switch unchanged.
            reader.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            StringReader strReader = new StringReader(xml);
            reader.setInput(strReader);

            reader.nextTag();
            String name = reader.getName();
            if (name.equals("response"))
                eventQueue = parseResponse(reader);
            else if (name.equals("update"))
                eventQueue = parseUpdate(reader);
        } catch (XmlPullParserException ex) {
        } catch (IOException ex) {
        } catch (Throwable ex) {
        }
        return eventQueue;
    }
}
