/*
 * Builds a TemplateServicesViewActivity subclass from a <ui> of formcontrols, works each control
 * as a user would, and checks both its views and the key/value the screen's forms report. screen
 * stores the template in the app cache and builds Screen with its id; row finds a control's row in
 * the form table by its KEY tag, field reaches its text input, and value reads the value back by
 * parsing each Form's text. Screen records submit calls as "uiid/parent", so navigation from
 * buttons, carousels and the fingerprint control is checked without a server. Data-driven controls
 * get their rows through app.handleDataMessage, fed by answer.
 */
package za.co.selvevo.connect.itt.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

/**
 * Form controls as the services screen builds them from its template: what each shows, the input
 * it takes and the key/value its form hands to a submit.
 */
@RunWith(RobolectricTestRunner.class)
public class FormControlsTest {

    /** The services screen, with its submits recorded instead of sent. */
    public static class Screen extends TemplateServicesViewActivity {
        /**
         * Filled in call order, so tests index it: get(0) is the first submit the screen made.
         */
        final List<String> submits = new ArrayList<String>();

        @Override
        public void submit(String uiid, String parent) {
            // Replaces the real submit, so nothing is sent from these screens.
            submits.add(uiid + "/" + parent);
        }
    }

    static Screen screen(String controls) {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        // controls is spliced inside one <ui> element, so a test can list several formcontrols
        // side by side.
        Template template = Template.fromXmlTag(ViewUtils.parseXml("<ui id='form' template='services'>" + controls + "</ui>"));
        // The returned id is what the screen's intent must carry to find its template.
        Long id = app.cache.putTemplateByTime(template);
        return Robolectric.buildActivity(Screen.class, new Intent(app, Screen.class).putExtra("id", id)).setup().get();
    }

    static View row(Screen screen, String key) {
        TableLayout form = screen.findViewById(R.id.form);
        for (int i = 0; i < form.getChildCount(); i++) {
            // Rows carry their formcontrol key as a tag under R.string.KEY; the first match wins
            // and a missing key fails the test.
            if (key.equals(form.getChildAt(i).getTag(R.string.KEY))) {
                return form.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    static String value(Screen screen, String key) {
        for (Form f : screen.getForms()) {
            String s = f.toString();
            // Reads Form.toString as "key:<key> value:<value>", e.g. "key:num value:1234" yields
            // "1234"; the prefix includes " value:", so key "a" never matches a form keyed "ab".
            if (s.startsWith("key:" + key + " value:")) {
                return s.substring(("key:" + key + " value:").length());
            }
        }
        throw new AssertionError("no form " + key);
    }

    static EditText field(Screen screen, String key) {
        return row(screen, key).findViewById(R.id.field);
    }

    @Test
    public void textInputsTakeTypedTextUnderTheirRules() {
        Screen s = screen("<formcontrol type='NUMERIC_TEXTBOX' key='num' label='Number' length='4'/>"
                + "<formcontrol type='PASSWORD' key='pwd' label='Password'/>"
                + "<formcontrol type='NUMERIC_PASSWORD' key='pin' label='PIN' length='5'/>"
                + "<formcontrol type='AMOUNT_TEXTBOX' key='amt' label='Amount' allownegative='true'/>"
                + "<formcontrol type='TEXT_AREA' key='note' label='Note:' rows='3'/>"
                + "<formcontrol type='ALPHA_NUMERIC_TEXTBOX' key='ref' label='Reference' value='A1'/>");

        assertEquals("A1", field(s, "ref").getText().toString());
        // Six digits go into a field of length 4, and the value comes back cut to 1234.
        field(s, "num").setText("123456");
        field(s, "pwd").setText("s3cret");
        field(s, "pin").setText("12345");
        field(s, "amt").setText("-12.50");
        field(s, "note").setText("two\nlines");
        field(s, "ref").setText("AB-12~");

        assertEquals("1234", value(s, "num"));
        // Masking with TYPE_MASK_VARIATION isolates the variation bits from the class bits.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field(s, "pwd").getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals("s3cret", value(s, "pwd"));
        assertTrue(field(s, "pin").getTransformationMethod() instanceof PasswordTransformationMethod);
        // The PIN is plain TYPE_CLASS_NUMBER, hidden by a password transformation rather than a
        // numeric password variation.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(s, "pin").getInputType());
        assertEquals("12345", value(s, "pin"));
        assertEquals(InputType.TYPE_NUMBER_FLAG_SIGNED, field(s, "amt").getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED);
        assertEquals("-12.50", value(s, "amt"));
        // The label's trailing colon is dropped when it becomes the hint.
        assertEquals("Note", field(s, "note").getHint().toString());
        assertEquals("two\nlines", value(s, "note"));
        // an insertion holding a blocked character is refused whole
        assertEquals("", value(s, "ref"));
        // A text with no blocked character is taken whole, space and # included.
        field(s, "ref").setText("AB-12 #7");
        assertEquals("AB-12 #7", value(s, "ref"));
    }

    @Test
    public void tickBoxesToggleAndRadioGroupHandBackTheirChoice() {
        Screen s = screen("<formcontrol type='CHECKBOX' key='agree' label='I agree'/>"
                + "<formcontrol type='HTML_CHECKBOX' key='terms' label='&lt;b&gt;Terms&lt;/b&gt;' value='true'/>"
                + "<formcontrol type='TOGGLE' key='alerts' label='Alerts' value='false' truetext='On' falsetext='Off'/>"
                + "<formcontrol type='RADIO_GROUP' key='acc' label='Account'>"
                + "<option key='chq' value='Cheque'/><option key='sav' value='Savings'/></formcontrol>");

        CheckBox agree = row(s, "agree").findViewById(R.id.checkbox);
        assertEquals("I agree", agree.getText().toString());
        // A checkbox reports "false" until ticked and "true" after one tap.
        assertEquals("false", value(s, "agree"));
        agree.performClick();
        assertEquals("true", value(s, "agree"));

        CheckBox terms = row(s, "terms").findViewById(R.id.checkbox);
        // value='true' starts the HTML checkbox ticked, so one tap reports false.
        assertTrue(terms.isChecked());
        terms.performClick();
        assertEquals("false", value(s, "terms"));

        TextView alertsLabel = row(s, "alerts").findViewById(R.id.label);
        // The toggle's label shows falsetext while off and truetext once tapped, with the value
        // following as "true".
        assertEquals("Off", alertsLabel.getText().toString());
        row(s, "alerts").findViewById(R.id.toggle).performClick();
        assertEquals("On", alertsLabel.getText().toString());
        assertEquals("true", value(s, "alerts"));

        android.widget.RadioGroup group = row(s, "acc").findViewById(R.id.radiogroup);
        assertEquals("Savings", ((RadioButton) group.getChildAt(1)).getText().toString());
        group.getChildAt(1).performClick();
        // The radio group hands back the chosen option's key, "sav", not the text shown.
        assertEquals("sav", value(s, "acc"));
    }

    @Test
    public void labelSpaceLogoAndSliderShowTheirElement() {
        Screen s = screen("<formcontrol type='LABEL' key='bal' label='Balance' value='R 100.00'/>"
                + "<formcontrol type='SPACE' key='gap' height='24'/>"
                + "<formcontrol type='LOGO' key='logo' iconid='bank_logo'/>"
                + "<formcontrol type='SLIDER' key='months' label='Months' min='6' max='60' value='12'/>");

        assertEquals("Balance", ((TextView) row(s, "bal").findViewById(R.id.label)).getText().toString());
        assertEquals("R 100.00", ((TextView) row(s, "bal").findViewById(R.id.value)).getText().toString());
        float density = s.getResources().getDisplayMetrics().density;
        // The height is given in dp: 24 is scaled by the display density and truncated, e.g. 36 px
        // at density 1.5.
        assertEquals((int) (24 * density), row(s, "gap").getLayoutParams().height);
        assertNotNull(((android.widget.ImageView) row(s, "logo").findViewById(R.id.image)).getDrawable());

        SeekBar slider = row(s, "months").findViewById(R.id.slider);
        // The slider counts from min: max 60 minus min 6 gives 54 steps, and value 12 sits at
        // progress 12 - 6 = 6.
        assertEquals(54, slider.getMax());
        assertEquals(6, slider.getProgress());
        slider.setProgress(30);
        // Progress 30 maps back to 6 + 30 = 36, shown after the label as "Months 36".
        assertEquals("36", value(s, "months"));
        assertEquals("Months 36", ((TextView) row(s, "months").findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void selectButtonAndShareActOnATap() {
        Screen s = screen("<selectsubmit uiid='pay.to' parent='p9'/>"
                + "<formcontrol type='SELECT' key='a' label='Alice' value='false'/>"
                + "<formcontrol type='SELECT' key='b' label='Bob' value='true'/>"
                + "<formcontrol type='MM_BUTTON' key='go' label='Send money' uiid='mm.send' parent='p1'/>"
                + "<formcontrol type='SOCIALSHARE' key='share' label='Share' subject='Hi' message='Join me'/>");

        // Tapping a SELECT row selects it alone: a becomes true, b goes false, and the
        // selectsubmit's uiid and parent are submitted.
        row(s, "a").performClick();
        assertEquals("true", value(s, "a"));
        assertEquals("false", value(s, "b"));
        assertEquals("pay.to/p9", s.submits.get(0));

        // MM_BUTTON submits its own uiid and parent.
        row(s, "go").findViewById(R.id.button).performClick();
        assertEquals("mm.send/p1", s.submits.get(1));

        row(s, "share").findViewById(R.id.button).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the message
        // text.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void datePickerHandsBackThePickedDay() {
        Screen s = screen("<formcontrol type='DATE_PICKER' key='when' label='Date' hint='Pick a day' format='yyyy-MM-dd'/>");
        View spinner = row(s, "when").findViewById(R.id.spinner_stub);
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // A down then up at (1,1) on the spinner opens the date dialog; DatePicker months count
        // from 0, so 2020, 0, 5 is 5 January 2020.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2020, 0, 5);
        dialog.findViewById(R.id.ok).performClick();

        java.util.Calendar day = java.util.Calendar.getInstance();
        // The form value is milliseconds since the epoch, read back in the default time zone to
        // check the day.
        day.setTimeInMillis(Long.parseLong(value(s, "when")));
        assertEquals(2020, day.get(java.util.Calendar.YEAR));
        assertEquals(0, day.get(java.util.Calendar.MONTH));
        assertEquals(5, day.get(java.util.Calendar.DAY_OF_MONTH));
        // The row's text is updated in a posted step, so the looper is drained before looking for
        // the date in yyyy-MM-dd form.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(textOf(row(s, "when")), textOf(row(s, "when")).contains("2020-01-05"));
    }

    /** All the text a view tree shows. */
    static String textOf(View v) {
        // A TextView, Button and EditText included, ends the recursion with its own text; a group
        // joins its children's text, each followed by '|', e.g. "A|B|"; any other view adds
        // nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                b.append(textOf(g.getChildAt(i))).append('|');
            }
        }
        return b.toString();
    }

    @Test
    public void carouselsAndTagsAnswerTaps() {
        Screen s = screen("<formcontrol type='BUTTON_CAROUSEL' key='quick' title='Quick links'>"
                + "<item key='b' text='Buy' uiid='buy.ui' parent='p2' sortfield='2'/>"
                + "<item key='a' text='Airtime' uiid='air.ui' parent='p1' sortfield='1'/></formcontrol>"
                + "<formcontrol type='HTML_CAROUSEL' key='promo' height='120px' sortfield='pos'>"
                + "<page type='CONTENT' key='second' pos='2' value='&lt;p&gt;Two&lt;/p&gt;'/>"
                + "<page type='CONTENT' key='first' pos='1' value='&lt;p&gt;One&lt;/p&gt;'/></formcontrol>"
                + "<formcontrol type='TAG_LIST' key='tags' sortfield='name'>"
                + "<tag name='b' text='Bills' id='12'/><tag name='a' text='Airtime' id='7'/></formcontrol>");

        android.view.ViewGroup items = row(s, "quick").findViewById(R.id.itemsContainer);
        View first = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            // The carousel is ordered by sortfield, so the Airtime item is found by its key a
            // rather than by position, keeping the first match.
            if ("a".equals(items.getChildAt(i).getTag(R.string.KEY)) && first == null) first = items.getChildAt(i);
        }
        assertEquals("Airtime", ((TextView) first.findViewById(R.id.buttonText)).getText().toString());
        first.performClick();
        assertEquals("air.ui/p1", s.submits.get(0));

        android.support.v4.view.ViewPager pager = row(s, "promo").findViewById(R.id.pager);
        // Pages are ordered by pos, so one page on from the first is the pos 2 page, and the
        // control's value becomes its key, "second".
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("second", value(s, "promo"));
        // a uiid link on a page submits it
        android.webkit.WebView page = pager.getChildAt(0).findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "uiid://promo.open");
        assertEquals("promo.open/", s.submits.get(1));

        android.view.ViewGroup bubbles = row(s, "tags").findViewById(R.id.selected_items_list);
        // Tags are sorted by name, so Airtime (name a) is the first bubble.
        View airtime = bubbles.getChildAt(0).findViewById(R.id.bubble);
        assertEquals("Airtime", ((TextView) airtime).getText().toString());
        // After two taps on Airtime, only Bills' id 12 is left in the value.
        airtime.performClick();
        airtime.performClick();
        assertEquals("12", value(s, "tags"));
    }

    @Test
    public void tagListKeepsTagsSharingASortValue() {
        Screen s = screen("<formcontrol type='TAG_LIST' key='tags' sortfield='group'>"
                + "<tag group='b' text='Bills' id='12'/><tag group='a' text='Airtime' id='7'/>"
                + "<tag group='a' text='Data' id='9'/></formcontrol>");

        android.view.ViewGroup bubbles = row(s, "tags").findViewById(R.id.selected_items_list);
        // Two tags share group a and both are kept, Airtime before Data in their given order, with
        // Bills last.
        assertEquals(3, bubbles.getChildCount());
        assertEquals("Airtime", ((TextView) bubbles.getChildAt(0).findViewById(R.id.bubble)).getText().toString());
        assertEquals("Data", ((TextView) bubbles.getChildAt(1).findViewById(R.id.bubble)).getText().toString());
        // removing Bills hands back the ids of the bubbles left, in their order
        View bills = bubbles.getChildAt(2).findViewById(R.id.bubble);
        bills.performClick();
        bills.performClick();
        assertEquals("7,9", value(s, "tags"));
    }

    @Test
    public void lottoBoardDrawsAndSpinsSixDifferentNumbersAndStaticBoardDrawsItsBalls() {
        // Reset so no shared resources are carried over from an earlier test.
        TemplateLottoViewActivity.sharedResources = null;
        Screen s = screen("<formcontrol type='LOTTO' key='board' game='LOTTO' leftbuttontext='Spin' rightbuttontext='Done'/>"
                + "<formcontrol type='STATIC_LOTTO' key='draw' value='1,12,23,34,45,49,7' lastballshading='BONUS'/>");
        View board = row(s, "board");
        // pick draws the numbers; the board is then drawn onto a bitmap of its own size so its
        // drawing code runs.
        board.findViewById(R.id.pick).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        board.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(board.getWidth(), board.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        board.findViewById(R.id.spin).performClick();
        // The spin runs on the main looper, so 10 seconds of looper time are advanced before
        // tapping done.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        board.findViewById(R.id.done).performClick();

        String picks = value(s, "board");
        // The value must be six comma-separated numbers, all distinct and between 1 and 49.
        assertTrue(picks, picks.matches("\\d+(,\\d+){5}"));
        java.util.Set<String> distinct = new java.util.HashSet<String>(java.util.Arrays.asList(picks.split(",")));
        assertEquals(6, distinct.size());
        for (String n : distinct) {
            assertTrue(n, Integer.parseInt(n) >= 1 && Integer.parseInt(n) <= 49);
        }

        View draw = row(s, "draw");
        int[] balls = {R.id.static_lotto_image_1, R.id.static_lotto_image_2, R.id.static_lotto_image_3, R.id.static_lotto_image_4,
                R.id.static_lotto_image_5, R.id.static_lotto_image_6, R.id.static_lotto_image_7};
        for (int id : balls) {
            assertNotNull(((android.widget.ImageView) draw.findViewById(id)).getDrawable());
        }
        // Each of the seven static balls gets an image and the seventh container is visible.
        assertEquals(View.VISIBLE, draw.findViewById(R.id.static_lotto_container_7).getVisibility());
    }

    static com.google.android.gms.maps.SupportMapFragment mapOf(Screen s) {
        // Every map control in these tests is reached through the one mapview fragment in the
        // screen's fragment manager.
        return (com.google.android.gms.maps.SupportMapFragment) s.getSupportFragmentManager().findFragmentById(R.id.mapview);
    }

    @Test
    public void mapsCentreOnTheirPlaceAndPickerHandsBackTheCentre() {
        Screen map = screen("<formcontrol type='MAP' key='branch' value='-26.107,28.056'/>");
        com.google.android.gms.maps.model.CameraPosition camera = mapOf(map).getMap().getCameraPosition();
        assertEquals(-26.107, camera.target.latitude, 1e-9);
        assertEquals(28.056, camera.target.longitude, 1e-9);
        // A MAP centres on its value's latitude,longitude at zoom 17; the picker below starts at
        // zoom 13.
        assertEquals(17f, camera.zoom, 0f);
        assertEquals(View.VISIBLE, row(map, "branch").findViewById(R.id.mapview_container).getVisibility());

        Screen picker = screen("<formcontrol type='MAP_PICKER' key='where' value='-26.1,28.0'/>");
        com.google.android.gms.maps.GoogleMap pickerMap = mapOf(picker).getMap();
        assertEquals(13f, pickerMap.getCameraPosition().zoom, 0f);
        // Moving the camera makes the picker's value the new centre, written "lat,lng".
        pickerMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(
                new com.google.android.gms.maps.model.LatLng(-25.75, 28.19)));
        assertEquals("-25.75,28.19", value(picker, "where"));
    }

    @Test
    public void detailMapShowsTheTappedPlaceInItsBubble() {
        Screen s = screen("<formcontrol type='MAP_DETAIL' key='atms' value='-26.1,28.0'>"
                + "<place key='atm1' latitude='-26.1' longitude='28.0' label='&lt;b&gt;Main road ATM&lt;/b&gt;'/></formcontrol>");
        com.google.android.gms.maps.SupportMapFragment fragment = mapOf(s);
        assertEquals(-26.1, fragment.getMap().getCameraPosition().target.latitude, 1e-9);
        android.view.ViewGroup bubbles = row(s, "atms").findViewById(R.id.webviewList);
        // No bubbles show before a tap.
        assertEquals(0, bubbles.getChildCount());

        View surface = fragment.getView();
        // The single place sits at the camera target, so a tap at the centre of the map view hits
        // it and adds its bubble.
        float x = surface.getWidth() / 2f, y = surface.getHeight() / 2f;
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, bubbles.getChildCount());
    }

    /** A GSM SMS-DELIVER PDU (7-bit text) as the radio hands it over. */
    static byte[] deliverPdu(String from, String text) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        o.write(0x00);
        o.write(0x04);
        // The address length written is its count of digits, not of bytes.
        o.write(from.length());
        o.write(0x81);
        // Digits go two per byte with the second in the high nibble: "27" becomes 0x72; for an odd
        // count, such as the 11 digits of 27821234567, the last byte's high nibble is 0xF.
        for (int i = 0; i < from.length(); i += 2) {
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            o.write((hi << 4) | (from.charAt(i) - '0'));
        }
        o.write(0x00);
        o.write(0x00);
        for (int b : new int[] {0x42, 0x10, 0x20, 0x01, 0x00, 0x00, 0x00}) {
            o.write(b);
        }
        // The length written is the count of characters, not of bytes after packing.
        o.write(text.length());
        // Packs 7-bit characters: each char's low 7 bits are or'd in above the bits still pending
        // and every full byte goes out, e.g. 'Y' (0x59) then 'o' (0x6F) gives acc 0x37D9 with 14
        // bits, so 0xD9 is written and 0x37 stays with 6 bits.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                o.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Any 1 to 7 bits left over go out as a last partial byte.
        if (bits > 0) {
            o.write(acc & 0xFF);
        }
        return o.toByteArray();
    }

    @Test
    public void smsReaderFillsInTheCodeOfAnArrivingSms() {
        Screen s = screen("<formcontrol type='SMS_READER' key='otp' label='One-time PIN'/>");
        // pdus and format are the extras of an SMS_RECEIVED broadcast; the PDU comes from
        // deliverPdu.
        Intent sms = new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {deliverPdu("27821234567", "Your OTP is 482913 ref 12")})
                .putExtra("format", "3gpp");
        s.sendBroadcast(sms);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Of the numbers in the text, the six-digit 482913 is filled in, not the ref 12, and it
        // becomes the value too.
        assertEquals("482913", field(s, "otp").getText().toString());
        assertEquals("482913", value(s, "otp"));
    }

    @Test
    public void fingerprintPromptsAndPairKeyHandsBackAPublicKey() throws Exception {
        Screen s = screen("<formcontrol type='FINGERPRINT' key='fp' label='Use fingerprint' instruction='Touch the sensor'"
                + " title='Sign in' fingerprintkey='fpkey' challenge='abc' successuiid='ok.ui' invalidkeyuiid='relink.ui' parent='p5'/>"
                + "<formcontrol type='PAIR_KEY' key='pub'/>");
        assertEquals("Use fingerprint", ((TextView) row(s, "fp").findViewById(R.id.label)).getText().toString());
        // Tapping the row opens a prompt that shows the instruction text.
        row(s, "fp").performClick();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Touch the sensor", ((TextView) prompt.findViewById(R.id.label)).getText().toString());
        // no enrolled key in this keystore: the screen is sent to re-link
        assertEquals("relink.ui/p5", s.submits.get(0));

        // PAIR_KEY's value is a Base64 X.509 public key; it must decode and parse as an RSA key.
        byte[] der = android.util.Base64.decode(value(s, "pub"), android.util.Base64.DEFAULT);
        java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(der));
        assertEquals("RSA", key.getAlgorithm());
    }

    @Test
    public void imageAnimatesItsFramesWhenTheyAreAtHand() {
        // A frame list is allowed when its names are drawables at hand; one unknown name in the
        // list makes it refused.
        assertTrue(za.co.selvevo.connect.itt.gui.widget.TemplateControl.isImageAllowed(RuntimeEnvironment.getApplication(),
                Template.TemplateElement.parse("<formcontrol type='IMAGE' value='default_btn_icon,list_default_icon'/>")));
        assertTrue(!za.co.selvevo.connect.itt.gui.widget.TemplateControl.isImageAllowed(RuntimeEnvironment.getApplication(),
                Template.TemplateElement.parse("<formcontrol type='IMAGE' value='default_btn_icon,no_such_icon'/>")));

        Screen s = screen("<formcontrol type='IMAGE' key='promo' value='default_btn_icon,list_default_icon' framerate='10' loop='2'/>");
        android.widget.ImageView image = row(s, "promo").findViewById(R.id.image);
        // The looper is drained before the check, so the posted frame setup has run and the
        // drawable holds a decoder.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        za.co.selvevo.connect.itt.gui.widget.FrameAnimationDrawable frames = (za.co.selvevo.connect.itt.gui.widget.FrameAnimationDrawable) image.getDrawable();
        assertNotNull(frames.decoder);
    }

    /** The server's answer to a suggestion request: payees under parent "bills". */
    static void answer(String... idAndText) {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        // Arguments come in pairs of id then text, e.g. answer("p2", "Johnson Gym") stores one
        // payee p2 under bills, with the text also used as plaintext and name.
        for (int i = 0; i < idAndText.length; i += 2) {
            java.util.Map<String, String> a = new java.util.HashMap<String, String>();
            a.put("id", idAndText[i]);
            a.put("parent", "bills");
            a.put("text", idAndText[i + 1]);
            a.put("plaintext", idAndText[i + 1]);
            a.put("name", idAndText[i + 1]);
            // handleDataMessage stores the row and may return an update event, which is posted so
            // listening controls refresh.
            za.co.selvevo.connect.itt.util.Event updated = app.handleDataMessage(za.co.selvevo.connect.itt.entity.DataEntity.create(app, "payee", a));
            if (updated != null) {
                za.co.selvevo.connect.itt.util.EventBus.getInstance().post(updated);
            }
        }
    }

    /** Types the query, lets the server answer, waits for the suggestions and picks the first. */
    static void suggestAndPick(Screen s, String key, String query) throws InterruptedException {
        android.widget.AutoCompleteTextView field = row(s, key).findViewById(R.id.field);
        // Focus and text set off the control's suggestion request; answer then supplies the rows.
        field.requestFocus();
        field.setText(query);
        answer("p2", "Johnson Gym", "p1", "John Water");
        // Polls up to 300 times, about 3 seconds, until the adapter holds suggestions.
        for (int i = 0; i < 300 && field.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        field.showDropDown();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Suggestions are sorted by name, so position 0 is John Water, id p1.
        field.setListSelection(0);
        field.performCompletion();
    }

    @Test
    public void suggestionBoxesOfferTheServersMatchesAndTakeAPick() throws Exception {
        Screen s = screen("<formcontrol type='SUGGESTION_TEXTBOX' key='payee' parent='bills' datatype='payee' sortfield='name'"
                + " requesttype='payee.find' hint='Payee' selecteduiid='payee.chosen'/>"
                + "<formcontrol type='MULTI_SELECT_SUGGESTION_TEXTBOX' key='many' parent='bills' datatype='payee' sortfield='name'"
                + " requesttype='payee.find'/>");

        suggestAndPick(s, "payee", "Joh");
        // A single pick submits selecteduiid with the control's parent and keeps the chosen text
        // as value.
        assertEquals("payee.chosen/bills", s.submits.get(0));
        assertEquals("John Water", value(s, "payee"));

        suggestAndPick(s, "many", "Joh");
        // The multi-select box keeps the pick's id and empties its text field.
        assertEquals("p1", value(s, "many"));
        assertEquals("", ((TextView) row(s, "many").findViewById(R.id.field)).getText().toString());
    }

    @Test
    public void dropDownAndReelOfferTheRowsOfTheDataGroupTheirKeyNames() {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        for (String[] r : new String[][] {{"a2", "Savings"}, {"a1", "Cheque"}}) {
            java.util.Map<String, String> a = new java.util.HashMap<String, String>();
            a.put("id", r[0]);
            a.put("parent", "p");
            a.put("name", r[1]);
            // Account rows under parent p are stored before the screen opens; the update events
            // are not posted.
            app.handleDataMessage(za.co.selvevo.connect.itt.entity.DataEntity.create(app, "account", a));
        }
        answer("p2", "Johnson Gym", "p1", "John Water");
        Screen s = screen("<formcontrol type='DROP_DOWN' key='account' parent='p' rowtype='ONE' left='name' sortfield='name' hint='Pick'/>"
                + "<formcontrol type='SELECTION_REEL' key='payee' parent='bills' sortfield='name' value='name'/>");

        android.widget.Spinner spinner = row(s, "account").findViewById(R.id.dropdown);
        // Both account rows are offered; sorted by name, Cheque comes before Savings.
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Savings", textOf(list.getAdapter().getView(1, null, list)).replace("|", ""));
        // Picking row 1 selects Savings, whose id a2 becomes the value.
        shadowOf(list).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("a2", value(s, "account"));

        View reel = row(s, "payee").findViewById(R.id.reel);
        // The reel starts on the first row by name, John Water, and reports its id p1.
        assertEquals("John Water", ((TextView) ((android.view.ViewGroup) reel).getChildAt(0).findViewById(R.id.toptext)).getText().toString());
        assertEquals("p1", value(s, "payee"));
        // A drag of one row's height plus a pixel, from 2·step up to step, moves the reel on to
        // Johnson Gym, p2.
        float step = ((android.view.ViewGroup) reel).getChildAt(0).getHeight() + 1;
        reel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 2 * step, 0));
        reel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, step, 0));
        assertEquals("p2", value(s, "payee"));
    }

    @Test
    public void dropDownShowsRowsThatArriveAfterTheScreenOpens() {
        Screen s = screen("<formcontrol type='DROP_DOWN' key='payee' parent='bills' rowtype='ONE' left='name' sortfield='name'/>");
        // The rows arrive after the screen is built, so the drop-down must pick them up from the
        // posted update.
        answer("p2", "Johnson Gym", "p1", "John Water");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.Spinner spinner = row(s, "payee").findViewById(R.id.dropdown);
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("p2", value(s, "payee"));
    }

    @Test
    public void dropDownOfListRowsLeavesTheirTapsToTheSpinner() {
        answer("p2", "Johnson Gym", "p1", "John Water");
        android.widget.Spinner spinner = row(screen("<formcontrol type='DROP_DOWN' key='payee' parent='bills' lefttop='name'/>"), "payee")
                .findViewById(R.id.dropdown);
        // Rows laid out with lefttop are not clickable, closed or dropped down, so taps reach the
        // spinner.
        assertFalse(spinner.getAdapter().getView(0, null, spinner).isClickable());
        assertFalse(spinner.getAdapter().getDropDownView(0, null, spinner).isClickable());
    }

    @Test
    public void reelShowsRowsThatArriveAfterTheScreenOpens() {
        Screen s = screen("<formcontrol type='SELECTION_REEL' key='payee' parent='bills' sortfield='name' value='name'/>");
        answer("p2", "Johnson Gym", "p1", "John Water");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.ViewGroup reel = row(s, "payee").findViewById(R.id.reel);
        assertEquals("John Water", ((TextView) reel.getChildAt(0).findViewById(R.id.toptext)).getText().toString());
        assertEquals("p1", value(s, "payee"));
    }

    @Test
    public void typingSendsTheControlsDynamicRequestWithTheForm() {
        final List<za.co.selvevo.connect.itt.util.EventBase> requests = new ArrayList<za.co.selvevo.connect.itt.util.EventBase>();
        // Registered before the screen is built, so any request sent while it opens is caught as
        // well; the test reads the last one.
        ViewUtils.registerEventListener(RuntimeEnvironment.getApplication(), (context, event) -> requests.add(event),
                new za.co.selvevo.connect.itt.util.Action.Filter(za.co.selvevo.connect.itt.util.ActionType.CM_REQUEST));
        Screen s = screen("<formcontrol type='AMOUNT_TEXTBOX' key='amt' label='Amount' parent='pay' dynamicrequesttype='fee.calc'/>");
        field(s, "amt").setText("100");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The last request follows the typing: it carries the dynamicrequesttype, tag
        // "formcontrol" and the form, first "key:amt value:100".
        za.co.selvevo.connect.itt.util.EventBase request = requests.get(requests.size() - 1);
        assertEquals("fee.calc", request.getString("request"));
        assertEquals("formcontrol", request.getString("tag"));
        assertEquals("key:amt value:100", request.getParcelableArray("form")[0].toString());
    }
}
