/*
 * Static UI helpers: registering listeners in EventBus tables keyed by intent-filter action, dp
 * and text measurements, show and hide animations, null-tolerant string and resource lookups, and
 * a minimal XML round trip between strings and XmlTag trees. The show and hide helpers post or
 * attach the runnable and listener classes of this package; view-animation hides end in GONE,
 * while the API 21+ circular hide ends in INVISIBLE. With a null context, the animation helpers
 * change visibility at once instead. Many helpers swallow failures and return a default value
 * rather than throw.
 */
package za.co.selvevo.connect.itt.util;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.net.packets.XmlTag;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    private static final String SIMPLE_NAME = ViewUtils.class.getSimpleName();

    /**
     * Matches the whole string only when it is empty or consists only of whitespace; isBlankOrNull
     * uses it.
     */
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s*");

    /**
     * Lowercase digits, so toHexString produces lowercase hex.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Stores the listener with its filter array in listenersByTarget, then adds one Registration
     * to registrationsByAction for each action of each filter, so a filter with two actions gives
     * two registrations. A null context registers nothing.
     */
    public static void registerEventListener(Context context, final EventListener listener, IntentFilter... intentFilters) {

        if (context != null) {
            EventBus eventBus = EventBus.getInstance();
            eventBus.listenersByTarget.put(listener, intentFilters);
            for (IntentFilter intentFilter : intentFilters) {
                int a = 0;
                while (a < intentFilter.countActions()) {
                    eventBus.registrationsByAction.put(intentFilter.getAction(a), new Registration(eventBus, listener, context, intentFilter.getAction(a)));
                    a++;
                }
            }
        }
    }

    /**
     * Reads what is stored for the listener as a list of String[], Event[] or IntentFilter[]
     * arrays, removes the listener's entry, and removes its registrations for each action those
     * arrays name. An element of any other type throws UnsupportedOperationException; the catch
     * below prints it, like any other failure, instead of passing it on.
     */
    public static void unregisterEventListener(final EventListener listener) {

        try {
            EventBus eventBus = EventBus.getInstance();
            Object registrationsObj = eventBus.listenersByTarget.get(listener);
            // With no entry, because the listener was never registered or was already removed,
            // nothing happens.
            if (registrationsObj != null) {
                eventBus.listenersByTarget.remove(listener);
                for (Object registration : (List<Object>) registrationsObj) {
                    if (registration instanceof String[]) {
                        for (String action : ((String[]) registration)) {
                            eventBus.removeRegistrations(listener, action);
                        }
                    } else if (registration instanceof Event[]) {
                        for (Event event : ((Event[]) registration)) {
                            eventBus.removeRegistrations(listener, event.action);
                        }
                    } else if (registration instanceof IntentFilter[]) {
                        for (IntentFilter intentFilter : ((IntentFilter[]) registration)) {
                            for (int a = 0; a < intentFilter.countActions(); a++) {
                                eventBus.removeRegistrations(listener, intentFilter.getAction(a));
                            }
                        }
                    } else {
                        throw new UnsupportedOperationException();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics, truncating toward
     * zero: 16 dp is 32 px at density 2.0 and 24 px at density 1.5. A null context gives 0.
     */
    public static int dipToPx(Context context, int dipValue) {

        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        }
        return 0;
    }

    /**
     * Measures the text with the label paint from createTextPaint and adds 6 dp of padding: at
     * density 2.0, a measurement of 100.5 px gives (int)(100.5 + 12) = 112. A null context gives
     * 0.
     */
    public static int measureTextWidth(Context context, String text) {

        int textWidth = 0;

        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            double padding = metrics.density * 6.0F;
            Paint labelPaint = createTextPaint(context, 0);
            textWidth = (int) (labelPaint.measureText(text) + padding);
        }
        return textWidth;
    }

    /**
     * Anti-aliased, left-aligned paint whose text size is the inline label dimension truncated to
     * whole pixels; with a null context, Paint keeps its default text size.
     */
    public static Paint createTextPaint(Context context, int textColour) {

        Paint paint = new Paint();
        paint.setColor(textColour);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        if (context != null) {
            float textSize = context.getResources().getDimension(R.dimen.inline_label_size);
            paint.setTextSize((int) textSize);
        }
        return paint;
    }

    /**
     * Any parse failure, including null, "", "4.5" or a number outside the int range, returns
     * defaultValue.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {

        int returnValue = defaultValue;
        try {
            returnValue = Integer.parseInt(value);
        } catch (Throwable t) {
        }
        return returnValue;
    }

    /**
     * Counts each newline as two characters and every other character as one, so "ab\nc" gives 5.
     */
    public static int lengthWithNewlines(char[] chars) {

        int length = 0;
        for (char c : chars) {
            length = length + (c == '\n' ? 2 : 1);
        }
        return length;
    }

    /**
     * Builds "versionName (versionCode)" from the package info, for example "2.3 (45)". The first
     * default is returned for a null context or a lookup that throws, and the shorter one when the
     * lookup returns no info.
     */
    public static String getAppVersion(Context context) {

        String appVersion = "1.00.0";
        if (context != null) {
            final PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (pInfo == null) {
                    appVersion = "1.00";
                } else {
                    appVersion = pInfo.versionName + " (" + pInfo.versionCode + ")";
                }
            } catch (Throwable t) {
            }
        }
        return appVersion;
    }

    /**
     * Returns the resource string, or defaultValue when the context is null, the lookup throws
     * (for example on an unknown id) or the string is empty or only whitespace.
     */
    public static String getStringOrDefault(Context context, int resourceId, String defaultValue) {

        String returnValue = defaultValue;
        if (context != null) {
            try {
                Resources resources = context.getResources();
                String text = resources.getString(resourceId);
                if (!isBlankOrNull(text)) {
                    returnValue = text;
                }
            } catch (Throwable t) {
            }
        }
        return returnValue;
    }

    /**
     * Makes the web view background transparent and turns off zoom, then forces a software layer
     * only on one manufacturer and model pair read from Build.
     */
    public static void configureWebView(WebView webView) {

        if (webView != null) {
            try {
                webView.setBackgroundColor(0x00000000);
                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);

                // If setLayerType is missing, getMethod throws; that, like any failure in this
                // block, is swallowed, and the background and zoom settings above stay applied.
                Method layerSetter = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
                if (layerSetter != null && "samsung".equals(Build.MANUFACTURER) && "SM-G900H".equals(Build.MODEL)) {
                    layerSetter.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Throwable t) {
            }
        }
    }

    // forces software rendering on specific Samsung devices
    public static void applySoftwareLayer(View view) {

        try {
            int sdkInt = Build.VERSION.SDK_INT;
            Method layerSetter = view.getClass().getMethod("setLayerType", int.class, Paint.class);
            if (layerSetter != null) {
                // The first two branches match one model on API 19 and on API 21 only; the third
                // matches another model on any API level. All three set the same software layer,
                // and other devices keep their current layer type.
                if ("samsung".equals(Build.MANUFACTURER) && "SM-G900H".equals(Build.MODEL) && sdkInt == Build.VERSION_CODES.KITKAT) {
                    layerSetter.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
                } else if ("samsung".equals(Build.MANUFACTURER) && "SM-G900H".equals(Build.MODEL) && sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    layerSetter.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
                } else if ("samsung".equals(Build.MANUFACTURER) && "GT-I9190".equals(Build.MODEL)) {
                    layerSetter.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Posts a KeypadShowRunnable on a Handler tied to the calling thread's Looper, so the caller
     * must be on a Looper thread such as the main thread. Unlike animateInDelayed, this replays
     * the keypad animation even on a view that is already visible. A null context shows the view
     * at once, with no animation.
     */
    public static void showDelayed(Context context, View view, int milliseconds) {

        if (context != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new KeypadShowRunnable(view, context), milliseconds);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On API 21 and later, shrinks a circular clip centred on the right edge at half height down
     * to radius 0 and then leaves the view INVISIBLE. A 300 x 200 view starts from (300, 100) with
     * radius hypot(300, 100) ≈ 316, which reaches the far corners. Older APIs fade out to GONE,
     * and a null context sets GONE at once.
     */
    public static void hide(Context context, View view) {

        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = view.getWidth();
                int cy = view.getHeight() / 2;

                float finalRadius = (float) Math.hypot(cx, cy);

                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0);
                anim.addListener(new InvisibleOnAnimatorEnd(view));
                anim.start();
            } else {
                animateOut(context, view, R.anim.fade_out);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the animation only while the view is VISIBLE, and HideOnAnimationEnd then sets it
     * GONE; views already GONE or INVISIBLE stay as they are. A null context sets GONE without
     * animating.
     */
    public static void animateOut(Context context, View view, int animationResourceId) {

        if (context != null) {
            if (view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE) {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, animationResourceId);
                fadeOutAnimation.setAnimationListener(new HideOnAnimationEnd(view));
                view.startAnimation(fadeOutAnimation);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Same as animateInDelayed with a zero delay: the view is still shown later, from the message
     * queue, not inside this call.
     */
    public static void animateIn(Context context, View view, int animationResourceId) {

        animateInDelayed(context, view, animationResourceId, 0);
    }

    /**
     * Posts a DelayedShowRunnable after the delay on a Handler for the calling thread's Looper;
     * when it runs, it shows and animates the view only if the view is not already VISIBLE. A null
     * context makes the view VISIBLE at once.
     */
    public static void animateInDelayed(Context context, View view, int animationResourceId, int milliseconds) {

        if (context != null) {
            Handler handler = new Handler();
            handler.postDelayed(new DelayedShowRunnable(view, context, animationResourceId), milliseconds);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors hide: on API 21 and later the view is made visible first, then a circle centred on
     * the right edge at half height grows from 0 to the distance of the far corners. Older APIs
     * fade in through animateIn, and a null context just shows the view.
     */
    public static void reveal(Context context, View view) {

        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setVisibility(View.VISIBLE);

                int cx = view.getWidth();
                int cy = view.getHeight() / 2;

                float finalRadius = (float) Math.hypot(cx, cy);

                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
                anim.start();
            } else {
                animateIn(context, view, R.anim.fade_in);
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers through the context and ignores any failure; a null context registers nothing.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {

        if (context != null) {
            try {
                context.registerReceiver(receiver, intentFilter);
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    // removes the receiver and all of its action registrations from the local broadcast manager,
    // then unregisters it from the context
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {

        // The support library's own unregisterReceiver edits its receiver and action tables under
        // its lock. Failures are swallowed.
        if (context != null) {
            // Both calls share one try block, so an exception from the local manager skips the
            // context unregister.
            try {
                android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                context.unregisterReceiver(receiver);
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    public static String toLowerTrimmed(String text) {

        // Lowercases with a fixed UK locale, so the result does not depend on the device locale,
        // then trims; null gives "".
        return text == null ? "" : text.toLowerCase(Locale.UK).trim();
    }

    public static String nullToEmpty(String value) {

        return value == null ? "" : value;
    }

    /**
     * Sends the music service command broadcast with the command "pause" only while AudioManager
     * reports music playing; the context must be non-null.
     */
    public static void pauseMusic(Context context) {

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive()) {
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            context.sendBroadcast(intent);
        }
    }

    /**
     * True for null, "" and text that is only whitespace, because the pattern has to match the
     * whole string.
     */
    public static boolean isBlankOrNull(String text) {

        return text == null || WHITESPACE_PATTERN.matcher(text).matches();
    }

    /**
     * Copies the parser's current attributes into a map and skips any whose name or value is null
     * or empty, so an attribute like x="" is dropped and will not come back out of toXmlString.
     */
    private static Map<String, String> readAttributes(XmlPullParser parser) {

        Map<String, String> attributes = new HashMap<String, String>();
        final int attributeCount = parser.getAttributeCount();
        for (int a = 0; a < attributeCount; a++) {
            String name = parser.getAttributeName(a);
            String value = parser.getAttributeValue(a);
            if (name != null && name.length() > 0 && value != null && value.length() > 0) {
                attributes.put(name, value);
            }
        }
        return attributes;
    }

    public static Template.TemplateElement createTemplateElement(DataEntity dataEntity) {

        return new Template.TemplateElement(dataEntity.tag);
    }

    /**
     * Writes two lowercase hex characters per byte, high nibble first; masking with 0x0F removes
     * the sign extension of negative bytes, so {0x0A, (byte) 0xFF} gives "0aff". Null gives "".
     */
    public static String toHexString(byte[] bytes) {

        String key;
        if (bytes == null) {
            key = "";
        } else {
            int length = bytes.length;
            char charArray[] = new char[length * 2];
            int charIndex = 0;
            for (int index = 0; index < length; index++) {
                int bytesIndex = index + 0;
                charArray[charIndex++] = HEX_DIGITS[(bytes[bytesIndex] >> 4) & 0x0F];
                charArray[charIndex++] = HEX_DIGITS[bytes[bytesIndex] & 0x0F];
            }
            key = new String(charArray);
        }
        return key;
    }

    /**
     * Serializes the tag tree through appendXml; only names, attributes and children are written,
     * never text, for example <a x="1"><b></b></a>.
     */
    public static String toXmlString(XmlTag xmlTag) {

        StringBuilder xmlBuilder = new StringBuilder();
        appendXml(xmlTag, xmlBuilder);
        return xmlBuilder.toString();
    }

    /**
     * True for null, empty or text that is all whitespace, as judged by Character.isWhitespace.
     */
    public static boolean isBlank(String str) {

        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Accepts an optional minus sign followed only by digits: "-42" passes, while "+4", " 4" and
     * "4.0" fail. Length is not limited, so true does not mean the value fits in an int.
     */
    public static boolean isInteger(String str) {
        if ((isNotBlank(str))) {
            return str.matches("-?\\d+");
        } else
            return false;
    }

    /**
     * Parses the string into an XmlTag tree with namespace processing off and ignores text
     * content; any parser, I/O or other throwable makes it return null instead of throwing.
     */
    public static XmlTag parseXml(String xml) {

        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlParser.setInput(new StringReader(xml));
            // nextTag moves to the root start tag, skipping leading whitespace; next then steps
            // past it, so parseChildren starts on the first event inside the root.
            xmlParser.nextTag();
            XmlTag xmlTag = new XmlTag(xmlParser.getName(), ViewUtils.readAttributes(xmlParser));
            xmlParser.next();
            parseChildren(xmlParser, xmlTag);
            return xmlTag;
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Adds each start tag at the depth of xmlTag's direct children as a new child, and for deeper
     * start tags recurses into the child added last, stopping at the end tag with xmlTag's name.
     * For <a><b><c/></b></a>, the call for a adds b at depth 2, then recurses for b at c's depth
     * 3; that call adds c and returns on </b>, and the loop stops at </a>.
     */
    private static void parseChildren(XmlPullParser xmlParser, XmlTag xmlTag) throws IOException, XmlPullParserException {

        // Children are one level below the parent: a start tag here is already a child, while any
        // other event (text or the parent's end tag) is at the parent's depth, hence the +1.
        int currentDepth = xmlParser.getEventType() == XmlPullParser.START_TAG ? xmlParser.getDepth() : xmlParser.getDepth() + 1;
        int eventType = xmlParser.getEventType();
        XmlTag currentTag = null;
        while (!(eventType == XmlPullParser.END_TAG && xmlParser.getName().equals(xmlTag.name))) {
            if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                if (xmlParser.getDepth() == currentDepth) {
                    currentTag = new XmlTag(xmlParser.getName(), ViewUtils.readAttributes(xmlParser));
                    xmlTag.addChild(currentTag);
                } else {
                    parseChildren(xmlParser, currentTag);
                }
            }
            eventType = xmlParser.next();
        }
    }

    /**
     * Writes an explicit start and end tag for every element, even empty ones, with attributes in
     * the map's iteration order; attribute values are escaped, names are written as they are.
     */
    private static void appendXml(XmlTag xmlTag, StringBuilder xmlBuilder) {

        xmlBuilder.append("<");
        xmlBuilder.append(xmlTag.name);
        for (Map.Entry<String, String> entry : xmlTag.attributes.entrySet()) {
            xmlBuilder.append(" ").append(entry.getKey()).append("=\"");
            xmlBuilder.append(escapeXml(entry.getValue()));
            xmlBuilder.append("\"");
        }
        xmlBuilder.append(">");
        for (XmlTag child : xmlTag.children) {
            appendXml(child, xmlBuilder);
        }
        xmlBuilder.append("</");
        xmlBuilder.append(xmlTag.name);
        xmlBuilder.append(">");
    }

    /**
     * Replaces the five XML special characters with their entities, so a<"b"&'c' becomes
     * a&lt;&quot;b&quot;&amp;&apos;c&apos;; every other character passes through unchanged.
     */
    private static String escapeXml(String insecure) {

        StringBuilder secure = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(insecure);
        char character = iterator.current();
        while (character != CharacterIterator.DONE) {
            switch (character) {
                case '<':
                    secure.append("&lt;");
                    break;
                case '>':
                    secure.append("&gt;");
                    break;
                case '"':
                    secure.append("&quot;");
                    break;
                case '\'':
                    secure.append("&apos;");
                    break;
                case '&':
                    secure.append("&amp;");
                    break;
                default:
                    secure.append(character);
            }
            character = iterator.next();
        }
        return secure.toString();
    }
}
