/*
 * Shows the contacts of an SMS template in a list with a search header and an optional "more"
 * footer, and lets the user pick one contact. onCreate builds a filterable adapter from the page
 * model, wraps it with the header and starts an empty filter; it also registers one receiver for
 * two filter broadcasts. Searches run as tasks on a single-thread executor. updateView switches
 * between the loading, no-data and list screens and restores the scroll position from the shared
 * digitMap. A list-item click gathers the contact's numbers into selectedContacts, which getForms
 * returns, and then navigates; onDestroy unregisters the receiver and shuts down the executor.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AdapterDataObserver;
import unnamed.AdapterFactory;
import unnamed.ContactSearchTask;
import unnamed.ContentAdapter;
import unnamed.DefaultAdapterFactory;
import unnamed.FilterReceiver;
import unnamed.FilterableAdapter;
import unnamed.ImageCache;
import unnamed.Logger;
import unnamed.ModelBuilder;
import unnamed.NumberSearchTask;
import unnamed.SearchTextWatcher;
import unnamed.SearchableAdapter;
import unnamed.StringUtils;
import unnamed.T9KeyMap;
import unnamed.ThreadFactories;

import za.co.selvevo.connect.itt.FNBZone;
import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.entity.ContactNumber;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.NoData;

/**
 * Lists the contacts of an SMS template and lets the user pick one of them.
 */
public class TemplateSMSContactsViewActivity extends ZoneActivity {
	private static final String 		logTag = TemplateSMSContactsViewActivity.class.getSimpleName();
	/**
	 * The two action strings each get their own IntentFilter in onCreate, and both filters route
	 * to the same receiver.
	 */
	private static String 				noMatchAction = "za.co.selvevo.connect.itt.event.contacts.filter.nomatch";
	private static String 				mathAction = "za.co.selvevo.connect.itt.event.contacts.filter.math";
	/**
	 * Static, so it is shared by every instance of this activity; onResume applies it once and
	 * then clears it.
	 */
	private static String 				pendingSearch;
	/**
	 * Keys are lower-case single letters, filled in onCreate; searchNumber reads this map, so it
	 * is empty until onCreate has run.
	 */
	private HashMap<String, String> 	letterToDigit = new HashMap<String, String>();
	/**
	 * Static and shared across instances; its position and offset drive every scroll restore in
	 * this class.
	 */
	private static T9KeyMap 			digitMap = new T9KeyMap(); 
	private FilterableAdapter 			adapter;
	private boolean 					searchEnabled;
	private TextView 					searchView;
	private EditText 					searchEdit = null;
	private ListView 					listView;
	/**
	 * getForms copies this list into a Form array, so each element must be a Form.
	 */
	private List 						selectedContacts = new ArrayList(); // ----- Numbers of the selected contact.
	private final AdapterFactory 		adapterFactory;
	private BroadcastReceiver 			receiver = new FilterReceiver(this);
	/**
	 * With only one thread, search tasks run one at a time in the order they are submitted.
	 */
	private ExecutorService 			executor = Executors.newFixedThreadPool(1, ThreadFactories.create()); /* --- Used for asynchronous filtering of the contact list. */
	private TextWatcher 				textWatcher = new SearchTextWatcher(this);
	private String 						adapterKey;

	//CONSTRUCTORS
	public TemplateSMSContactsViewActivity() {
		this(R.layout.zone_template_sms_contacts);
	}
	
	public TemplateSMSContactsViewActivity(int resourceId) {
		this(resourceId, new DefaultAdapterFactory());
	}
	
	private TemplateSMSContactsViewActivity(int resourceId, AdapterFactory adapterFactory) {
		super(resourceId, (byte) 0);
		this.adapterFactory = adapterFactory;
		this.searchEnabled = false;
		this.adapterKey = "rowmodelmap";
	}

	/**
 	* Filters the contact list of the given activity asynchronously by the given text.
 	*/	
	private void filterContacts(Activity activity, String query) {
		// The list's adapter is wrapped in a HeaderViewListAdapter because onCreate adds a header
		// view, so the search adapter must be unwrapped first.
		Logger.log(logTag, "search [string:" + query + "]");
		Logger.log("ContactListFilter", "search [string:" + query + "]");
		ListView listView = (ListView)activity.findViewById(R.id.list);
		HeaderViewListAdapter ha = (HeaderViewListAdapter)listView.getAdapter();
		SearchableAdapter searchableAdapter = (SearchableAdapter)ha.getWrappedAdapter();
		// submit returns at once; the search task runs off the UI thread.
		ContactSearchTask task = new ContactSearchTask(this, searchableAdapter, query);
		executor.submit(task);
	}

	public static void refreshView(TemplateSMSContactsViewActivity activity) {
		activity.updateView();
	}

	/**
	 * Child 2 of the switcher is shown while the adapter is neither loaded nor failed, and that
	 * branch returns before the scroll restore. Once loading is done, an empty adapter shows child
	 * 1 (no data) and a non-empty adapter shows child 0 (the list).
	 */
	private void updateView() {
		Logger.log(logTag, "filled");
		ViewAnimator switcher = (ViewAnimator)findViewById(R.id.switcher);
		ListView listView = ((ListView) findViewById(R.id.list));
		Bitmap image = null;
		if(listView != null) {
			HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) listView.getAdapter();
			if(headerListAdapter != null) {
				ContentAdapter adapter = (ContentAdapter) headerListAdapter.getWrappedAdapter();
				if(adapter != null) {
					Logger.log(logTag, "fill/X [" + adapter.isLoaded() + "][" + adapter.isFailed() + "]");
					if (!adapter.isLoaded() && !adapter.isFailed()) {
						switcher.setDisplayedChild(2);
						return;
					}
					else {
						if (adapter.isLoaded() || adapter.isFailed()) {
							ImageView nada_image = (ImageView) switcher.findViewById(R.id.nada_image);
							TextView nada_text = (TextView) switcher.findViewById(R.id.nada_message);
							if (adapter.isEmpty()) {
								switcher.setDisplayedChild(1);
								String message = getString(R.string.syserr);
								// The message falls back to the system-error string unless the
								// page's NoData has a non-empty message. The image comes only from
								// the cache and may be null; onImageLoaded sets it once it
								// arrives.
								NoData nada = (page != null) ? page.getNoData() : null;
								if (nada != null) {
									message = !StringUtils.isEmpty(nada.message) ? nada.message : message;
									image = (nada.imageKey != null) ? ((FNBZone)getApplication()).getImageCache().getBitmap(nada.imageKey) : null;
								}
								if (message != null) {
									nada_text.setText(message);
								}
								if (image != null) {
									nada_image.setImageBitmap(image);
								}
							}
							else {
								switcher.setDisplayedChild(0);
							}
						}
						// The header is removed only after loading when search is off; any error
						// during removal is ignored.
						View header = listView.findViewById(R.id.header);
						if (adapter.isLoaded() && !searchEnabled && header != null) {
							try {
								listView.removeHeaderView(header);
							}
							catch (Throwable t) {
								// Failures while removing the header are ignored.
							}
						}
						View loadView = listView.findViewById(R.id.footer);
						// With search off, searched is always empty, so only hasMore and moreText
						// decide whether the footer shows.
						String searched = (searchEnabled && searchEdit != null) ? searchEdit.getText().toString() : "";
						Logger.log(logTag, "--- MORE [" + adapter.hasMore() + "]");
						if (adapter.isLoaded()) {
							DataReference dataReference;
							// For example, with the search text "ab" the condition fails and any
							// footer is removed. With empty text, hasMore true and a non-empty
							// moreText, a footer is inflated only if none exists yet, so repeated
							// calls add just one.
							if (StringUtils.isEmpty(searched) && adapter.hasMore() && (dataReference = page.getDataReference()) != null && !StringUtils.isEmpty(dataReference.moreText)) {
								if (loadView == null) {
									View view = getLayoutInflater().inflate(R.layout.zone_more, null);
									Button b = (Button) view.findViewById(R.id.more);
									b.setText(dataReference.moreText);
									listView.addFooterView(view);
								}
							}
							else {
								if (loadView != null) {
									listView.removeFooterView(loadView);
								}
							}
						}
					}
				}
			}
		}
		// Restore the list scroll position.
		if(listView != null) { 
			Logger.log(logTag, "selected: " + digitMap.getPosition() + " --- offset: " + digitMap.getOffset()); listView.setSelectionFromTop(digitMap.getPosition(), digitMap.getOffset());
		}
	}

	@Override
	protected final void onImageLoaded(String key) {
		// The NoData image is refreshed only when the key matches its imageKey. The key is also
		// forwarded to the list adapter so row images can update. listView is null if onCreate had
		// no page.
		Logger.log(logTag, "image [key:" + key + "]");
		super.onImageLoaded(key);
		if (!StringUtils.isEmpty(key) && page != null) {
			ImageCache cash = ((FNBZone)getApplication()).getImageCache();
			NoData nada = page.getNoData();
			if(nada != null && key.equals(nada.imageKey)) {
				ImageView load = (ImageView)findViewById(R.id.nada_image);
				if(load != null) {
					Bitmap image = cash.getBitmap(nada.imageKey);
					if(image != null) {
						load.setImageBitmap(image);
					}
				}
			}
			if(listView != null) {
				HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter)listView.getAdapter();
				if(headerListAdapter != null) {
					ContentAdapter adapter = (ContentAdapter) headerListAdapter.getWrappedAdapter();
					if(adapter != null) {
						adapter.imageLoaded(key);
					}
				}
			}
		}
	}

	@Override
	protected final void onDataLoaded(String[] keys) {
		// The empty filter is re-applied only when one of the keys equals the page's dataKey;
		// other keys are ignored.
		Logger.log(logTag, "data [key:" + Arrays.toString(keys) + "]");
		if (page != null) {
			DataReference dataReference = page != null ? (DataReference)page.getDataReference() : null;
			if(dataReference != null) {
				boolean found = false;
				for (String key : keys) {
					if(key.equals(dataReference.dataKey)) {
						found = true;
						break;
					}
				}
				if (found) {
					if(listView != null) {
						HeaderViewListAdapter headerListAdopter = (HeaderViewListAdapter)listView.getAdapter();
							if(headerListAdopter != null) {
								FilterableAdapter adopter = (FilterableAdapter)headerListAdopter.getWrappedAdapter();
								if(adopter != null) {
									adopter.filter("");
								}
							}
					}
				}
			}
		}
	}

	@Override
	protected final Form[] getForms() {
		// Returns the numbers stored by the last list-item click, or an empty array before any
		// click.
		return (Form[]) this.selectedContacts.toArray(new Form[0]);
	}	

	@Override
	protected final void onError(String key) {
		Logger.log(logTag, "error");
		// After a failure, updateView shows the no-data screen when the adapter is empty and the
		// list otherwise.
		updateView();
	}
	
	/**
 	* Maps the letters of the query to keypad digits and filters the list by the result. 
 	*/	
	public final void searchNumber(String query) {
		// Each character is lower-cased and replaced by its keypad digit; any other character is
		// kept as is. For example, "Ab1" gives "2", "2", "1", so the number is "221". This needs
		// onCreate to have set listView.
		Logger.log(logTag, "search [string:" + query + "]");
		final StringBuffer buffer = new StringBuffer();
		for (int x = 0; x < query.length(); x++) {
			final String matched = (String)letterToDigit.get(String.valueOf(query.charAt(x)).toLowerCase());
			if (matched != null) {
				buffer.append(matched);
			}
			else buffer.append(String.valueOf(query.charAt(x)));
		}
		final String number = buffer.toString();
		Logger.log(logTag, "search [string:" + query + "][number:" + number + "]");
		HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter)listView.getAdapter();
		SearchableAdapter searchableAdapter = (SearchableAdapter)headerListAdapter.getWrappedAdapter();
		NumberSearchTask task = new NumberSearchTask(this, searchableAdapter, number);
		executor.submit(task);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.listitem:
				selectedContacts.clear(); // ----- Only the numbers of the clicked contact are kept.
				// Each number is stored under its own tag key, starting from a fixed base and
				// counting up by i. Its value has the form "A##B", and ContactNumber receives B
				// first, then A.
				int totalNumbers = Integer.valueOf((String)view.getTag(R.string.TOTALNUMBERS)); // ----- The number of numbers associated with this contact. 
				for (int i = 0; i < totalNumbers; i++) {
					String[] numberAndType = ((String)view.getTag(2131165283 + 76898 + i)).split("##");
					selectedContacts.add(new ContactNumber(numberAndType[1], numberAndType[0]));
				}
				// The selection is filled before navigating, so getForms returns the clicked
				// contact's numbers.
				navigate((String)view.getTag(R.string.UIID), (String)view.getTag(R.string.ID));
				break;
			default:
				super.onClick(view); // ----- This call actually uses the super call to move up the hierarchy calling "onClick()" for all the layers/classes.
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log(logTag, "onCreate");
		if(page != null) {
			// This reads the page's "search" section as true or false, so the section must exist
			// whenever page is set; it is read again after super.onCreate.
			searchEnabled = Boolean.valueOf(page.getSection("search").getValue("enabled"));
		}
		super.onCreate(savedInstanceState); // ----- This call actually uses the super calls to move up the hierarchy calling "onCreate()" for all the layers/classes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // ----- Orientation follows the device sensor. 
		// Letters map to digits using the standard telephone keypad layout; lower case only,
		// matching searchNumber's lower-casing.
		letterToDigit.put("a", "2");
		letterToDigit.put("b", "2");
		letterToDigit.put("c", "2");
		letterToDigit.put("d", "3");
		letterToDigit.put("e", "3");
		letterToDigit.put("f", "3");
		letterToDigit.put("g", "4");
		letterToDigit.put("h", "4");
		letterToDigit.put("i", "4");
		letterToDigit.put("j", "5");
		letterToDigit.put("k", "5");
		letterToDigit.put("l", "5");
		letterToDigit.put("m", "6");
		letterToDigit.put("n", "6");
		letterToDigit.put("o", "6");
		letterToDigit.put("p", "7");
		letterToDigit.put("q", "7");
		letterToDigit.put("r", "7");
		letterToDigit.put("s", "7");
		letterToDigit.put("t", "8");
		letterToDigit.put("u", "8");
		letterToDigit.put("v", "8");
		letterToDigit.put("w", "9");
		letterToDigit.put("x", "9");
		letterToDigit.put("y", "9");
		letterToDigit.put("z", "9");
		if(page != null) {
			LayoutInflater inflater = getLayoutInflater();
			// The adapter is built from the page's model by the injected factory, using
			// adapterKey.
			adapter = (FilterableAdapter)this.adapterFactory.create(this, ModelBuilder.build(page), page, adapterKey, false);
			View view = inflater.inflate(R.layout.search, null);
			searchEnabled = Boolean.valueOf(page.getSection("search").getValue("enabled"));
			listView = (ListView)findViewById(R.id.list);
			if (searchEnabled) {
				view.setVisibility(View.VISIBLE);
				searchEdit = (EditText)view.findViewById(R.id.search);
				searchEdit.addTextChangedListener(textWatcher);
			}
			// The header is added before setAdapter, so the list wraps the adapter in the
			// HeaderViewListAdapter that the other methods cast to.
			listView.addHeaderView(view);
			listView.setAdapter(adapter);
			adapter.registerDataSetObserver(new AdapterDataObserver(this));
			// An empty filter starts the first load of the full list, after the data-set observer
			// is already registered.
			adapter.filter("");
		}
		/*
		 * Listen for the filter match and no-match events.
		 */
		registerReceiver(receiver, new IntentFilter(mathAction));
		// One receiver with two filters; the single unregisterReceiver in onDestroy removes both
		// registrations.
		registerReceiver(receiver, new IntentFilter(noMatchAction));
	}
	
	@Override
	protected void onDestroy() {
		Logger.log(logTag, "onDestroy");
		super.onDestroy(); // ----- This call actually uses the super calls to move up the hierarchy calling "onDestroy()" for all the layers/classes.
		unregisterReceiver(receiver);
		// shutdown accepts no new search tasks, but ones already queued may still run.
		executor.shutdown();
	}

	@Override
	protected void onPause() {
		Logger.log(logTag, "onPause");
		super.onPause(); // ----- This call actually uses the super calls to move up the hierarchy calling "onPause()" for all the layers/classes.
	}

	@Override
	protected void onResume() {
		Logger.log(logTag, "onResume [" + page + "]");
		super.onResume(); // ----- Call all the way up the hierarchy model of calling onResume. 
		// A pending search is applied once and then cleared, so it is not reapplied on later
		// resumes.
		if(pendingSearch != null && searchView != null) {
			searchView.setText(pendingSearch);
			filterContacts(this, pendingSearch);
			pendingSearch = null;
		}
		// An empty search field re-runs the empty filter, bringing back the full list.
		if(page != null && searchView != null && TextUtils.isEmpty(searchView.getText())) {
			filterContacts(this, "");
		}
		// Restore the list scroll position.
		if(listView != null) { 
			// Restores the same shared position and offset as updateView.
			Logger.log(logTag, "selected: " + digitMap.getPosition() + " --- offset: " + digitMap.getOffset()); listView.setSelectionFromTop(digitMap.getPosition(), digitMap.getOffset());
		}
	}
}
