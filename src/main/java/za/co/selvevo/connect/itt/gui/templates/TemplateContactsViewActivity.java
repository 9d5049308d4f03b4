/*
 * Shows a template-driven contact list with a dial keypad and places calls from it. Keypad digits
 * and hardware keys go into a search field that takes no soft-keyboard input; each one plays a
 * DTMF tone and queues a list filter on a single background thread. Tapping a contact or the dial
 * key calls over the bound PhoneService when its SIP engine reports registration, and otherwise
 * opens a GSM dialog. onCreate requests permissions, builds the list and binds the service, and
 * onResume then wires the keypad, buttons and saved keypad visibility. The list scroll position is
 * kept in a static ListState, so it survives the activity being recreated.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fnb.adapter.BaseTemplateAdapter;
import fnb.adapter.SectionedListAdapter;
import fnb.adapter.TemplateListAdapter;
import fnb.cache.UiStateCache;
import app.call.CallController;
import za.co.selvevo.connect.sip.AndroidSip;
import za.co.selvevo.connect.sip.PJSIP;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.ContactNumber;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.CallGsmDialog;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.util.ListState;
import za.co.selvevo.connect.itt.gui.util.PhoneServiceUtil;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.DrawableTouchListener;
import za.co.selvevo.connect.itt.gui.widget.NoData;
import za.co.selvevo.connect.itt.gui.widget.PageButton;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.DaemonThreadFactory;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;

public class TemplateContactsViewActivity extends ZoneActivity
{
  private static final String TAG = TemplateContactsViewActivity.class.getSimpleName();
  /**
   * Static, so one scroll state is shared by all instances; saveScrollPosition writes it, and
   * updateListView and onResume restore it.
   */
  private static ListState listScrollState = new ListState();

  private ListView contactsList;
  private EditText filterText;
  private TemplateListAdapter contactsAdapter;
  /**
   * Assigned in onResume; showKeypad reveals these rows one after another.
   */
  private LinearLayout keypadRow1, keypadRow2, keypadRow3, keypadRow4;
  private LinearLayout  zeroKey;
  private PhoneServiceUtil contactsProvider;
  /**
   * One listener is registered for three filters in onCreate and unregistered once in onDestroy.
   */
  private EventListener filterReceiver = new ContactsFilterListener(this);
  EditText contactSearchField;
  /**
   * keypadHidden follows the keypad toggle; keypadShown only records that the first show or hide
   * has happened, so that call switches visibility instantly and later calls animate.
   */
  private boolean keypadHidden, keypadShown;
  private RelativeLayout searchBar;
  Button saveButton;
  private ToneGenerator toneGenerator;

  private RelativeLayout searchBarView;
  public boolean serviceBound;
  public PhoneService phoneService;

  /**
   * Defaults; onCreate replaces each entry with the cached setting at the same index when that
   * setting is all digits.
   */
  int[] signalThresholds = new int[]{200, 100, 50, 30, 10};
  /**
   * Values 1 to 5 pick a signal icon in onCreateOptionsMenu; any other value, including 0, shows
   * the no-signal icon.
   */
  public int signalLevel = 0;

  /**
   * Cleared and rebuilt before each call or navigation, and read through getForms.
   */
  private List<Form> forms = new ArrayList<>();
  /**
   * One daemon thread, so FilterTasks run one at a time in the order they are submitted; it is
   * shut down in onDestroy.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(1, DaemonThreadFactory.getInstance());
  /**
   * Set by placeCall, and never null because nullToEmpty is applied.
   */
  private static String dialedNumber;
  private static String lastSearchText;

  private void saveScrollPosition(View view)
  {
    // Walks up from the tapped view to its enclosing list row and stops without saving if a null
    // parent comes first; it stores the row's adapter position and top offset, so a row at
    // position 12 with top -30 is restored 30px scrolled past its start.
    View parentView = view;
    while (parentView.getId() != R.id.listitem)
    {
      parentView = (View)parentView.getParent();

      if (parentView == null)
      {
        return;
      }
    }

    listScrollState.setSelection(contactsList.getPositionForView(parentView), parentView.getTop());
  }

  // Lists the recent numbers in the dialer's context menu.
  static void showDialerMenu(TemplateContactsViewActivity activity, ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo info)
  {
    // The default menu is built first; each non-blank recent number is then appended with its own
    // listener bound to that number.
    activity.onCreateContextMenu(menu, view, info);

    for (String number : PhoneServiceUtil.getRecentNumbers(activity))
    {
      if (!ViewUtils.isBlankOrNull(number))
      {
        menu.add(number).setOnMenuItemClickListener(new RecentNumberMenuItemListener(activity, number));
      }
    }
  }

  private void placeCall(String uiid, String contact)
  {
    // Registration decides the route: PJSIP counts as online only when regStatus is "OK",
    // AndroidSip uses its registered flag, and no service or any other engine counts as offline.
    dialedNumber = ViewUtils.nullToEmpty(contact);
    boolean online = false;

    if (phoneService != null)
    {
      CallController engine = phoneService.activeCall.get();

      if (engine instanceof PJSIP)
      {
        online = ((PJSIP)engine).regStatus.equals("OK");
      }
      else if (engine instanceof AndroidSip)
      {
        online = ((AndroidSip)phoneService.activeCall.get()).registered;
      }
    }

    if (!online)
    {
      // Offline: the dialog's dismiss listener receives the contact number.
      CallGsmDialog dialog = new CallGsmDialog(this);
      dialog.setOnDismissListener(new DialDismissListener(this, contact));
      dialog.show();
    }
    else
    {
      // Online: the number is saved to the recent list, and the callback receives the uiid.
      PhoneServiceUtil.saveRecentNumber(this, contact, new RecentNumberCallback(this, uiid));
    }
  }

  // Dials the number over the cellular network and records the outgoing call.
  static void callViaGsm(TemplateContactsViewActivity activity, String number)
  {
    // Encoding escapes characters such as # and * inside the tel: URI; ACTION_CALL needs the
    // CALL_PHONE permission requested in onCreate.
    activity.startActivity(new Intent().setAction("android.intent.action.CALL").setData(Uri.parse("tel:" + Uri.encode(number))));
    EventBus.getInstance()
        .post(new Action(ActionType.CM_EVENT).put("type", "GSM.OUTGOING")
        .put("value", ViewUtils.nullToEmpty(number)));
  }

  private void saveKeypadState(boolean keypadState)
  {
    // true means the keypad is visible; onResume reads this key with a default of true, so the
    // keypad shows on first use.
    SharedPreferences preferences = getSharedPreferences("KEYPAD", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("state", keypadState);
    editor.commit();
  }

  private void filterContacts(String text)
  {
    // Set before the adapter lookup, so updateListView sees the new state even when no filter task
    // is queued.
    filterActive = !ViewUtils.isBlankOrNull(text);
    ListView contactList = (ListView)findViewById(R.id.list);

    if (contactList != null)
    {
      // The filter is only queued when the list adapter is a header wrapper around a
      // SectionedListAdapter; otherwise the request is dropped.
      HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)contactList.getAdapter();

      if (headerAdapter != null)
      {
        SectionedListAdapter listAdapter = (SectionedListAdapter)headerAdapter.getWrappedAdapter();

        if (listAdapter != null)
        {
          executor.submit(new FilterTask(this, listAdapter, text));
        }
      }
    }
  }

  final void appendDigit(String digit)
  {
    // Appends to the current text and filters on the result: "08" plus "2" gives "082". Digits
    // with no entry in codeMap are silent but still filter.
    String filterKey = contactSearchField.getText().toString();
    filterKey += digit;
    contactSearchField.setText(filterKey);
    Integer toneId = PhoneServiceUtil.codeMap.get(digit);

    if (toneId != null)
    {
      toneGenerator.startTone(toneId, 100);
    }

    filterContacts(filterKey);
  }

  private void setUpContactList()
  {
    // Called from onCreate and again when READ_CONTACTS is granted.
    if (template != null)
    {
      View searchView = getLayoutInflater().inflate(R.layout.search, null);
      contactsAdapter = new TemplateListAdapter(this, template);
      contactsList = (ListView)findViewById(R.id.list);
      // Adding a header before setAdapter makes ListView wrap the adapter in a
      // HeaderViewListAdapter, which filterContacts and updateListView cast to; the wrapper
      // remains after the header is removed.
      contactsList.addHeaderView(searchView);
      contactsList.setAdapter(contactsAdapter);

      try
      {
        contactsList.removeHeaderView(searchView);
      }
      catch (Throwable throwable)
      {
        ;
      }

      contactsAdapter.registerDataSetObserver(new ContactsDataObserver(this));
      // Starts with an empty key, so the list begins unfiltered.
      contactsAdapter.onKeyChanged("");
    }
  }

  final void updateListView()
  {
    ViewAnimator switcher = (ViewAnimator)findViewById(R.id.switcher);
    ListView contactList = (ListView)findViewById(R.id.list);

    if (contactList != null)
    {
      HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)contactList.getAdapter();

      if (headerAdapter != null)
      {
        BaseTemplateAdapter listAdapter = (BaseTemplateAdapter)headerAdapter.getWrappedAdapter();

        if (listAdapter != null)
        {
          // When the adapter is neither loaded nor filtered, the else branch shows switcher child
          // 2 and returns before the scroll position is restored.
          if ((listAdapter.isDataLoaded()) || (listAdapter.isFiltered()))
          {
            if ((listAdapter.isDataLoaded()) || (listAdapter.isFiltered()))
            {
              ImageView nadaImage = (ImageView)switcher.findViewById(R.id.nada_image);
              TextView nadaMessage = (TextView)switcher.findViewById(R.id.nada_message);

              // A complete adapter shows the no-data panel (child 1), using the template's message
              // when it is non-blank and the syserr string otherwise; any other case shows the
              // list (child 0).
              if (listAdapter.isComplete())
              {
                switcher.setDisplayedChild(1);
                String message = getString(R.string.syserr);

                if (template != null)
                {
                  NoData nodata = template.noData;

                  if (nodata != null)
                  {
                    if (!ViewUtils.isBlankOrNull(nodata.message))
                    {
                      message = nodata.message;
                    }

                    loadImage(nadaImage, nodata.image);
                  }
                }

                if (message != null)
                {
                  nadaMessage.setText(message);
                }
              }
              else
              {
                switcher.setDisplayedChild(0);
              }
            }

            View header = contactList.findViewById(R.id.header);

            // The header is removed only once data is loaded and no filter is active.
            if ((listAdapter.isDataLoaded()) && (!filterActive) && (header != null))
            {
              try
              {
                contactList.removeHeaderView(header);
              }
              catch (Throwable throwable)
              {
                ;
              }
            }

            View footer = contactList.findViewById(R.id.footer);
            // Typed text is read only while a filter is active; filterText is the same view as
            // contactSearchField.
            String filter = filterActive ? ((filterText != null) ? filterText.getText().toString() : "") : "";

            if (listAdapter.isDataLoaded())
            {
              DataReference dataRef;
              // The "more" footer needs loaded data, no filter text, an exhausted adapter and
              // non-blank moreText. It is looked up by id first, so it is added at most once, and
              // it is removed when any condition fails.
              if ((ViewUtils.isBlankOrNull(filter)) && (listAdapter.isExhausted())
                  && ((dataRef = template.dataReference) != null) && (!ViewUtils.isBlankOrNull(dataRef.moreText)))
              {
                if (footer == null)
                {
                  footer = getLayoutInflater().inflate(R.layout.button_more, null);
                  Button moreButton = (Button)footer.findViewById(R.id.more);
                  moreButton.setText(dataRef.moreText);
                  contactList.addFooterView(footer);
                }
              }
              else if (footer != null)
              {
                contactList.removeFooterView(footer);
              }
            }
          }
          else
          {
            switcher.setDisplayedChild(2);
            return;
          }
        }
      }
    }

    // Reached for every path except the not-loaded one, so list refreshes keep the saved row and
    // offset.
    if (contactList != null)
      contactList.setSelectionFromTop(listScrollState.getSelected(), listScrollState.getOffset());
  }

  private void hideKeypad()
  {
    // After the first call the container animates out; the first call just sets it to GONE.
    if (keypadShown)
    {
      ViewUtils.animateOut(this, findViewById(R.id.numbersContainer), R.anim.keypad_hide);
    }
    else
    {
      keypadShown = true;
      findViewById(R.id.numbersContainer).setVisibility(View.GONE);
    }

    if (searchBar != null)
    {
      searchBar.setVisibility(View.GONE);
    }

    keypadHidden = true;
    // Stores !keypadHidden, which is false here.
    saveKeypadState(keypadHidden ^ true);
  }

  private void showKeypad()
  {
    if (keypadShown)
    {
      // The container animates in after 50ms, and the rows appear at 50, 90, 130 and 170ms, 40ms
      // apart, as a cascade.
      ViewUtils.animateInDelayed(this, findViewById(R.id.numbersContainer), R.anim.keypad_show, 50);

      ViewUtils.showDelayed(this, this.keypadRow1, 50);
      ViewUtils.showDelayed(this, this.keypadRow2, 90);
      ViewUtils.showDelayed(this, this.keypadRow3, 130);
      ViewUtils.showDelayed(this, this.keypadRow4, 170);
    }
    else
    {
      keypadShown = true;
      findViewById(R.id.numbersContainer).setVisibility(View.VISIBLE);
    }

    if (searchBar != null)
    {
      searchBar.setVisibility(View.VISIBLE);
    }

    keypadHidden = false;
    // Stores true, which onResume reads back to show the keypad.
    saveKeypadState(keypadHidden ^ true);
  }

  final void deleteLastDigit()
  {
    String filterKey = contactSearchField.getText().toString();

    // Does nothing on an empty field; otherwise it drops one character and refilters, so "0821"
    // becomes "082".
    int newLength = filterKey.length();
    if (newLength > 0)
    {
      contactSearchField.setText(filterKey.substring(0, newLength - 1));
      filterContacts(contactSearchField.getText().toString());
    }
  }

  final void clearSearch()
  {
    if (contactSearchField != null)
    {
      // The filter is reset even when the field is null, which also clears filterActive.
      contactSearchField.setText("");
    }

    filterContacts("");
  }

  @Override
  protected final void onPermissionsResult(int requestCode, String[] permissions, int[] results)
  {
    switch(requestCode)
    {
      // Code 5 matches the requestPermissions call in onCreate; results is indexed in step with
      // permissions, and only a READ_CONTACTS grant rebuilds the list.
      case 5:
        for (int i = 0; i < permissions.length; ++i)
        {
          String permission = permissions[i];

          if ((ViewUtils.isNotBlank(permission)) && (permission.equals(Manifest.permission.READ_CONTACTS)) && (results.length > 0) && (results[i] == PackageManager.PERMISSION_GRANTED))
          {
            setUpContactList();
          }
        }
        break;
    }
  }

  @Override
  protected final void onPermissionResult(String[] permissions, String[] extras)
  {
    if (template != null)
    {
      DataReference dataRef = template.dataReference;
      if (dataRef != null)
      {
        boolean required = false;
        // Reloads the list with an empty key when any returned permission equals the data
        // reference key.
        for (String permission : permissions)
        {
          if (permission.equals(dataRef.key))
          {
            required = true;
            break;
          }
        }

        if (required)
        {
          if (contactsList != null)
          {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)contactsList.getAdapter();

            if (headerAdapter != null)
            {
              TemplateListAdapter listAdapter = (TemplateListAdapter)headerAdapter.getWrappedAdapter();

              if (listAdapter != null)
              {
                listAdapter.onKeyChanged("");
              }
            }
          }
        }
      }
    }
  }

  @Override
  protected final void refreshIcons(String iconPath)
  {
    // After the base refresh, the no-data image is reloaded only when its path matches, and the
    // adapter is notified for any non-blank path so that rows rebind their icons.
    super.refreshIcons(iconPath);

    if ((!ViewUtils.isBlankOrNull(iconPath)) && (template != null))
    {
      NoData nodata = template.noData;

      if ((nodata != null) && (iconPath.equals(nodata.image)))
      {
        ImageView imageView = (ImageView)findViewById(R.id.nada_image);
        loadImage(imageView, nodata.image);
      }

      if (contactsList != null)
      {
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)contactsList.getAdapter();

        if (headerAdapter != null)
        {
          BaseTemplateAdapter listAdapter = (BaseTemplateAdapter)headerAdapter.getWrappedAdapter();

          if (listAdapter != null)
          {
            listAdapter.notifyChanged();
          }
        }
      }
    }
  }

  @Override
  protected final int getLayoutResId()
  {
    return (R.layout.zone_template_contacts_view);
  }

  @Override
  protected final boolean shouldKeepMenu()
  {
    return (true);
  }

  @Override
  protected final ZoneActivity getBaseActivity()
  {
    return this;
  }

  public final void hideSaveButton()
  {
    // Uses the button found in onResume.
    saveButton.setVisibility(View.GONE);
  }

  @Override
  protected final Form[] getForms()
  {
    // Returns an array copy, so a later forms.clear() does not change what was returned.
    return (forms.toArray(new Form[forms.size()]));
  }

  @Override
  public void onClick(View view)
  {
    // screenPos is reused: first for the tapped view, then for the search bar.
    int[] screenPos = new int[2];

    int buttonHeight = view.getHeight();

    view.getLocationOnScreen(screenPos);
    // Taps are cancelled when the view starts above the search bar but ends past it while the
    // keypad shows. For a view at y=900 with height 120, vto is 1015; with the bar at 1000,
    // 1015>1000 and 900<1000, so the tap is cancelled. buttonTop stays 0 when there is no search
    // bar.
    int vto = buttonHeight + screenPos[1] - 5;
    int viewTop = screenPos[1];
    int buttonTop = 0;
    boolean cancel = false;

    if (searchBar != null)
    {
      searchBar.getLocationOnScreen(screenPos);
      buttonTop = screenPos[1];
    }

    int viewBottom = viewTop;

    switch (view.getId())
    {
      case R.id.contact_save:
        // A blank field is ignored; otherwise the typed number is passed, with the uiid taken from
        // the save button's tag.
        String number = contactSearchField.getText().toString();

        if (!ViewUtils.isBlankOrNull(number))
        {
          navigate((String)view.getTag(R.string.ID), (String)view.getTag(R.string.TYPE), (String)saveButton.getTag(R.string.UIID), number);
        }
        break;
      default:
        super.onClick(view);
        break;
      // A list row tap saves its scroll position and, unless cancelled, rebuilds forms from the
      // row's tags before calling; super.onClick runs either way.
      case R.id.listitem:
        saveScrollPosition(view);
        if ((vto > buttonTop) && (viewBottom < buttonTop) && (!keypadHidden))
        {
          cancel = true;
        }

        if (!cancel)
        {
          this.forms.clear();
          // TOTALNUMBERS gives the count of number tags, which are stored at consecutive integer
          // keys from a fixed base. Each tag is split on "##" with its parts swapped into
          // ContactNumber, whose first argument is the label in the dialer branch.
          int numbers = Integer.valueOf((String)view.getTag(R.string.TOTALNUMBERS));

          for (int i = 0; i < numbers; ++i)
          {
            String[] numberValue = ((String)view.getTag(2131165283 + i + 76898)).split("##");
            this.forms.add(new ContactNumber(numberValue[1], numberValue[0]));
          }

          placeCall((String)view.getTag(R.string.UIID), (String)view.getTag(R.string.NUMBER));
        }
        super.onClick(view);
        break;
      case R.id.history:
        navigate((String)view.getTag(R.string.ID), (String)view.getTag(R.string.TYPE), (String)view.getTag(R.string.UIID), (String)view.getTag(R.string.PARENT));
        break;
      case R.id.dialer:
        view.performHapticFeedback(1);
        // An empty field redials the first recent number, filling the field first, and does
        // nothing when there is none; otherwise the typed number is called with the label
        // "mobile".
        if(ViewUtils.isBlankOrNull(contactSearchField.getText().toString()))
        {
          List<String> recentNumbers = PhoneServiceUtil.getRecentNumbers(this);
          if((!recentNumbers.isEmpty()) && (!ViewUtils.isBlankOrNull(recentNumbers.get(0))))
          {
            contactSearchField.setText(recentNumbers.get(0));

            this.forms.clear();
            this.forms.add(new ContactNumber("mobile", contactSearchField.getText().toString()));
            placeCall(view.getTag(R.string.UIID).toString(), contactSearchField.getText().toString());
          }
        }
        else
        {
          this.forms.clear();
          this.forms.add(new ContactNumber("mobile", contactSearchField.getText().toString()));
          placeCall(view.getTag(R.string.UIID).toString(), contactSearchField.getText().toString());
        }

        break;
      case R.id.hash:
      // These keys carry their digit in their own tag; 0 is handled by ZeroKeyClickListener, set
      // in onResume.
      case R.id.star:
        view.performHapticFeedback(1);
        appendDigit((String)view.getTag());
        break;
      case R.id.D1:
        appendDigit("1");
        break;
      case R.id.D2:
        appendDigit("2");
        break;
      case R.id.D3:
        appendDigit("3");
        break;
      case R.id.D4:
        appendDigit("4");
        break;
      case R.id.D5:
        appendDigit("5");
        break;
      case R.id.D6:
        appendDigit("6");
        break;
      case R.id.D7:
        appendDigit("7");
        break;
      case R.id.D8:
        appendDigit("8");
        break;
      case R.id.D9:
        appendDigit("9");
        break;
      case R.id.keypad:
        if (keypadHidden)
        {
          showKeypad();
        }
        else {
          hideKeypad();
        }
        break;
      // Passes the row id both as the id and as the last argument.
      case R.id.chevron:
        saveScrollPosition(view);
        if ((vto > buttonTop) && (viewBottom < buttonTop) && (!keypadHidden)) {
          cancel = true;
        }

        if (!cancel)
        {
          navigate((String)view.getTag(R.string.ID), "NAVIGATE", (String)view.getTag(R.string.UIID), (String)view.getTag(R.string.ID));
        }
        break;
      case R.id.chevroncontainer:
        saveScrollPosition(view);
        if ((vto > buttonTop) && (viewBottom < buttonTop) && (!keypadHidden)) {
          cancel = true;
        }

        // Reads its tags from the child chevron, skips missing number tags, builds plain Forms and
        // keeps any search text in lastSearchText.
        if (!cancel)
        {
          View secondBtn = view.findViewById(R.id.chevron);
          this.forms.clear();
          int numbers = Integer.valueOf((String)secondBtn.getTag(R.string.TOTALNUMBERS));

          for (int i = 0; i < numbers; ++i)
          {
            String numberValue = (String)secondBtn.getTag(2131165283 + i + 76898);
            if (numberValue != null)
            {
              String[] numberValue_fragment = numberValue.split("##");
              this.forms.add(new Form(numberValue_fragment[1], numberValue_fragment[0]));
            }
          }
          navigate((String)secondBtn.getTag(R.string.ID), "NAVIGATE", (String)secondBtn.getTag(R.string.UIID), (String)secondBtn.getTag(R.string.ID));
          if (!TextUtils.isEmpty(contactSearchField.getText())) {
            lastSearchText = contactSearchField.getText().toString();
          }
        }break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Set before super.onCreate, so the first layout is already portrait.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onCreate(savedInstanceState);

    UiStateCache cache = ((FNBApp)getApplicationContext()).cache;
    for (int i = 0; i < this.signalThresholds.length; ++i) {
      // The setting at index i sets threshold i; missing or non-numeric values keep the defaults.
      String threshold = cache.getSettingValue(UiStateCache.voipSignalLevels[i]);

      if (threshold != null && threshold.matches("\\d+")) {
        this.signalThresholds[i] = Integer.parseInt(threshold);
      }
    }

    contactsProvider = new PhoneServiceUtil();

    contactSearchField = (EditText)findViewById(R.id.contact_search);
    filterText = contactSearchField;
    // TYPE_NULL keeps the soft keyboard away, so text comes only from the keypad and onKeyDown.
    contactSearchField.setInputType(InputType.TYPE_NULL);

    // ToneGenerator volume ranges from 0 to 100.
    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    searchBarView = null;
    requestPermissions(5, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);

    // Runs without waiting for the permission result; onPermissionsResult runs it again on a
    // READ_CONTACTS grant.
    setUpContactList();

    ViewUtils.registerEventListener(getApplicationContext(), this.filterReceiver, new IntentFilter("za.co.selvevo.connect.itt.event.contacts.filter.math"));
    ViewUtils.registerEventListener(getApplicationContext(), this.filterReceiver, new IntentFilter("za.co.selvevo.connect.itt.event.contacts.filter.nomatch"));

    EventListener fnbEventListener = this.filterReceiver;
    EventType evtType = EventType.PHONE_QUALITY;
    ViewUtils.registerEventListener(getApplicationContext(), fnbEventListener, new Event.Filter(evtType));
    // phoneConnection is a field initializer, so it exists before this call runs.
    bindService(new Intent(this, PhoneService.class), phoneConnection, Context.BIND_AUTO_CREATE);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Rebuilt on each invalidation so that the icon matches the current signalLevel.
    menu.clear();
    getMenuInflater().inflate(R.menu.zone_call, menu);

    MenuItem signal = menu.findItem(R.id.action_signal);
    switch (signalLevel) {
      case 1:
        signal.setIcon(R.drawable.calling_1_signal_strength_icon);
        break;
      case 2:
        signal.setIcon(R.drawable.calling_2_signal_strength_icon);
        break;
      case 3:
        signal.setIcon(R.drawable.calling_3_signal_strength_icon);
        break;
      case 4:
        signal.setIcon(R.drawable.calling_4_signal_strength_icon);
        break;
      case 5:
        signal.setIcon(R.drawable.calling_full_signal_strength_icon);
        break;
      default:
        signal.setIcon(R.drawable.calling_no_signal_strength_icon);
    }

    return (super.onCreateOptionsMenu(menu));
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    toneGenerator.release();
    // shutdown stops new submissions and lets queued filter tasks finish.
    executor.shutdown();
    getApplicationContext();
    ViewUtils.unregisterEventListener(this.filterReceiver);

    // Unbinds only while serviceBound is set.
    if (serviceBound) {
      unbindService(phoneConnection);
      this.serviceBound = false;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
      // Each digit also maps from a letter in the top QWERTY row, P for 0 and Q through O for 1 to
      // 9; every key still goes to super.
      case KeyEvent.KEYCODE_0:
      case KeyEvent.KEYCODE_P:
        appendDigit("0");
        break;
      case KeyEvent.KEYCODE_1:
      case KeyEvent.KEYCODE_Q:
        appendDigit("1");
        break;
      case KeyEvent.KEYCODE_2:
      case KeyEvent.KEYCODE_W:
        appendDigit("2");
        break;
      case KeyEvent.KEYCODE_3:
      case KeyEvent.KEYCODE_E:
        appendDigit("3");
        break;
      case KeyEvent.KEYCODE_4:
      case KeyEvent.KEYCODE_R:
        appendDigit("4");
        break;
      case KeyEvent.KEYCODE_5:
      case KeyEvent.KEYCODE_T:
        appendDigit("5");
        break;
      case KeyEvent.KEYCODE_6:
      case KeyEvent.KEYCODE_Y:
        appendDigit("6");
        break;
      case KeyEvent.KEYCODE_7:
      case KeyEvent.KEYCODE_U:
        appendDigit("7");
        break;
      case KeyEvent.KEYCODE_8:
      case KeyEvent.KEYCODE_I:
        appendDigit("8");
        break;
      case KeyEvent.KEYCODE_9:
      case KeyEvent.KEYCODE_O:
        appendDigit("9");
        break;
      case KeyEvent.KEYCODE_DEL:
        deleteLastDigit();
        break;
    }

    return (super.onKeyDown(keyCode, event));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.action_add:
        Button fab = (Button)findViewById(R.id.taskbar_right);

        // Forwards to onClick with the taskbar button only when its TYPE tag is NAVIGATE; onResume
        // hides and disables that button, but this direct call bypasses that.
        if((fab != null) && ("NAVIGATE".equals(fab.getTag(R.string.TYPE))))
        {
          onClick(fab);
        }
        break;
    }

    return (super.onOptionsItemSelected(item));
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    hideProgress();

    // View wiring and tag setup repeat on each resume, using the current template.
    if (template != null) {
      Template template = this.template;

      LinearLayout dialer = (LinearLayout)findViewById(R.id.dialer);
      if (dialer != null) {
        dialer.setTag(R.string.UIID, template.getElementValue("callaction", "uiid", ""));
        dialer.setOnCreateContextMenuListener(new DialerContextMenuListener(this));
      }

      LinearLayout historyBtn = (LinearLayout)findViewById(R.id.history);
      if (historyBtn != null) {
        historyBtn.setTag(R.string.TYPE, "NAVIGATE");
        historyBtn.setTag(R.string.UIID, template.getElementValue("callhistoryaction", "uiid", ""));
        historyBtn.setTag(R.string.PARENT, template.getElementValue("callhistoryaction", "parent", ""));
      }

      EditText searchField = (EditText)findViewById(R.id.contact_search);
      DrawableTouchListener drawableTouchListener = new DrawableTouchListener(searchField, new SearchClickAction(this), new SearchLongClickAction(this));

      searchField.setOnLongClickListener(drawableTouchListener);
      searchField.setOnTouchListener(drawableTouchListener);
      PageButton rightButton = this.template.rightButton;

      keypadRow1 = (LinearLayout)findViewById(R.id.k1);
      keypadRow2 = (LinearLayout)findViewById(R.id.k2);
      keypadRow3 = (LinearLayout)findViewById(R.id.k3);
      keypadRow4 = (LinearLayout)findViewById(R.id.k4);

      saveButton = (Button)findViewById(R.id.contact_save);
      zeroKey = (LinearLayout)findViewById(R.id.D0);
      searchBarView = (RelativeLayout)findViewById(R.id.contact_searchbar_view);

      zeroKey.setOnLongClickListener(new ZeroKeyLongClickHandler(this));
      saveButton.setText(Html.fromHtml("<b>+</b> Save to Contacts"));
      if (searchBarView != null)
      {
        searchBar = searchBarView;
      }

      SharedPreferences preferences = getSharedPreferences("KEYPAD", Context.MODE_PRIVATE);
      // Defaults to true, so the keypad shows until the user hides it.
      boolean state = preferences.getBoolean("state", true);

      if (state)
      {
        showKeypad();
      }
      else
      {
        hideKeypad();
      }

      if (saveButton != null)
      {
        if (this.template != null)
        {
          Template.TemplateElement saveContactAction = this.template.findElement("savecontactaction");

          if (saveContactAction != null)
          {
            saveButton.setTag(R.string.UIID, saveContactAction.getAttribute("uiid"));
            saveButton.setTag(R.string.PARENT, saveContactAction.getAttribute("parent"));
          }
        }
      }

      zeroKey.setOnClickListener(new ZeroKeyClickListener(this));
      zeroKey.setOnLongClickListener(new ZeroKeyLongClickHandler(this));

      Button buttRight = (Button)findViewById(R.id.taskbar_right);
      buttRight.setVisibility(View.INVISIBLE);
      buttRight.setEnabled(false);
    }

    // The search is reset on every resume, so the save button is then hidden and the list filtered
    // on an empty key.
    clearSearch();

    if ((template != null) && (contactSearchField != null) && (TextUtils.isEmpty(contactSearchField.getText())))
    {
      hideSaveButton();
      filterContacts("");
    }

    if (contactsList != null)
    {
      // Restores the shared scroll state after the reset filter.
      contactsList.setSelectionFromTop(listScrollState.getSelected(), listScrollState.getOffset());
    }
  }

  @Override
  protected final void onDataReady()
  {
    // Refreshes the list and panels whenever the base activity reports data.
    updateListView();
  }

  /**
   * Written by filterContacts and read by updateListView for header removal and the footer rule.
   */
  private boolean filterActive = false;
  ServiceConnection phoneConnection = new PhoneServiceConnection(this);
}
