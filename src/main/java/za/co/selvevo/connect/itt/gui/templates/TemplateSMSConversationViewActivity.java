/*
 * Runs a conversation screen on top of TemplateListViewActivity. It shows a message list, an input
 * panel, recipient bubbles and an optional presence subtitle, all configured from template
 * elements read in onCreate. onClick routes each tap. Send and media taps queue a URL-encoded
 * "message" form in pendingForms, which getSecondaryForms hands out one array per call. A contact
 * bubble switches contactMode on, so getForms returns contactNumbers; other item taps collect the
 * adapter's forms instead. updateFromAdapter chooses the switcher child, manages the load-earlier
 * header and schedules scrolls from lastItemId, previousLastItemId and scrollToBottom. Typing
 * events restart a TypingTimeoutTask and post a presence update.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.ContactNumber;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.SendFormTask;
import za.co.selvevo.connect.itt.gui.layout.SMSEditPanelLayout;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.Rotate3DAnimation;
import za.co.selvevo.connect.itt.gui.widget.ItemSelectionListener;
import za.co.selvevo.connect.itt.gui.widget.NoData;
import za.co.selvevo.connect.itt.gui.widget.WrappingLayout;
import za.co.selvevo.connect.itt.util.ViewUtils;
import fnb.adapter.BaseTemplateAdapter;
import fnb.listitem.BaseItem;
import fnb.cache.UiStateCache;

public class TemplateSMSConversationViewActivity extends TemplateListViewActivity implements View.OnClickListener, ItemSelectionListener {

	private static final String TAG = TemplateSMSConversationViewActivity.class.getSimpleName();
	/**
	 * Holds one {label, number} pair for each recipient bubble built in onCreate.
	 */
	private ArrayList<String[]> recipients = new ArrayList<String[]>();
	/**
	 * FIFO queue of form arrays. Each send or media tap with text adds one array, and
	 * getSecondaryForms removes them in the same order.
	 */
	private Queue<Form[]> pendingForms = new ConcurrentLinkedQueue<>();
	private List<Form> selectedForms = new ArrayList<Form>();
	private List<ContactNumber> contactNumbers = new ArrayList<ContactNumber>();
	/**
	 * Chooses which list getForms returns. A contact bubble tap sets it to true; a send tap with
	 * text or an ordinary item tap sets it to false.
	 */
	private boolean contactMode = false;
	/**
	 * Set in onPause and cleared in onWindowFocusChanged once the window regains focus.
	 */
	private boolean pendingAnimate = false;
	private String mediaAction;
	private String sendAction;
	private String contactAction;
	private TextWatcher textWatcher = new ConversationTextWatcher(this);
	private SMSEditPanelLayout smsPanel;
	WrappingLayout contactList;
	EditText messageInput;
	ImageView sendButton;
	TextView toggleView;
	TextView smsCountView;
	/**
	 * Key of the item to keep in view after earlier items load. A "load more" tap sets it to the
	 * current first item's key, and onScrollDone clears it.
	 */
	String lastItemId;
	/**
	 * Snapshot of the last item's key taken before the base class reloads data, so
	 * updateFromAdapter can tell that a newer message arrived.
	 */
	private String previousLastItemId;
	private boolean scrollToBottom;
	String dataParent;
	private String listPosition;
	long lastTypingTime;
	private String presenceTextKey;
	boolean presenceEnabled;
	TypingTimeoutTask typingTask;
	boolean hasPendingFlag;

	public TemplateSMSConversationViewActivity() {
		super(R.layout.zone_template_conversation_view);
	}

	/**
	 * Stamps lastTypingTime. On TYPING it replaces any running TypingTimeoutTask with a fresh one,
	 * so the timeout counts from the latest keystroke. On STOPTYPING it cancels and drops the
	 * task. Every call, whatever the state, submits a presence update carrying state.label under
	 * dataParent.
	 */
	static void sendTypingEvent(final TemplateSMSConversationViewActivity activity, final TypingEvent state){

		activity.lastTypingTime = System.currentTimeMillis();

		if(state == TypingEvent.TYPING){
			// restart the typing timeout
			if(activity.typingTask == null){
				activity.typingTask = new TypingTimeoutTask(activity);
				activity.typingTask.execute();
			}else{
				// The old task is cancelled with interruption so it cannot report a timeout for
				// earlier typing.
				activity.typingTask.cancel(true);
				activity.typingTask = new TypingTimeoutTask(activity);
				activity.typingTask.execute();
			}
		}else if((state == TypingEvent.STOPTYPING) && (activity.typingTask != null)){
			activity.typingTask.cancel(true);
			activity.typingTask = null;
		}

		UiStateCache.submitRequest("IGNORE ME", activity.dataParent, "fester.presence.status.update", new Form("presence", state.label));
	}

	/**
	 * Sends nothing itself: it flips toggleView with a 300 ms accelerating 3D rotation, and
	 * ExpandAnimationListener2 handles the animation events.
	 */
	static void sendMessage(final TemplateSMSConversationViewActivity activity){

		// The pivot is the view's centre; for example, a 120×40 view rotates about (60, 20).
		final float centerX = activity.toggleView.getWidth() / 2.0F;
		final float centerY = activity.toggleView.getHeight() / 2.0F;
		final Rotate3DAnimation animation = new Rotate3DAnimation(centerX, centerY);
		animation.setDuration(300L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new ExpandAnimationListener2(activity));
		activity.toggleView.startAnimation(animation);
	}

	/**
	 * Clearing lastItemId stops later updateFromAdapter calls from scrolling back to that item.
	 * The method always returns null.
	 */
	static String onScrollDone(final TemplateSMSConversationViewActivity activity){

		activity.lastItemId = null;
		return null;
	}

	/**
	 * Unwraps the HeaderViewListAdapter (the list carries header views such as loadEarlierView) to
	 * reach the BaseTemplateAdapter and returns the final item's key. It returns null when the
	 * list, adapter or items are absent. The cast requires the list's adapter to be a
	 * HeaderViewListAdapter wrapping a BaseTemplateAdapter.
	 */
	private String getLastItemId() {

		if(listView != null){

			final ListAdapter adapterWrapper = listView.getAdapter();
			if(adapterWrapper != null){
				final BaseTemplateAdapter adapter = (BaseTemplateAdapter) ((HeaderViewListAdapter)adapterWrapper).getWrappedAdapter();
				if((adapter != null) && (adapter.getCount() > 0)){
					BaseItem lastItem = (BaseItem)adapter.getItem(adapter.getCount() - 1);
					if(lastItem != null){
						return lastItem.getKey();
					}
				}
			}
		}
		return null;
	}

	/**
	 * The toggle is visible only while an item is selected. Send is enabled only for a position
	 * above 0 with non-empty input, so position 0 always disables it.
	 */
	@Override
	public final void onItemSelected(final int position, final boolean isSelected){

		if(!isSelected){
			toggleView.setVisibility(View.GONE);
		}else{
			toggleView.setVisibility(View.VISIBLE);
		}

		if((position > 0) && !TextUtils.isEmpty(messageInput.getText())){
			sendButton.setEnabled(true);
		}else{
			sendButton.setEnabled(false);
		}
	}

	@Override
	public final void onMessage(final String updateToken){

		super.onMessage(updateToken);

		if(listView != null){

			// The refresh is posted 100 ms later rather than run inside the message callback.
			listView.postDelayed(new AdapterRefreshRunnable(this, updateToken), 100L);
		}
	}

	@Override
	protected final void onPermissionResult(final String[] tokens, final String[] filterTokens){

		// Must run before super, which reloads the data; otherwise the snapshot would already
		// include the new last item.
		previousLastItemId = getLastItemId();

		super.onPermissionResult(tokens, filterTokens);

		// Only acts when presence is on and the tokens include "presenceupdate". Each stored entry
		// whose id equals the template's presence parent sets the subtitle. With several matching
		// entries, the last one with non-blank text wins.
		if(presenceEnabled){
			for(String token : tokens){
				if("presenceupdate".equals(token)){

					final FNBApp app = (FNBApp)getApplication();
					final List<DataEntity> items = app.dataStore.getEntries("presenceupdate");

					for(DataEntity item : items){

						String id = item.getField("id");
						item.getField("parent");
						String text = item.getField(presenceTextKey);

						if(template.getElementValue("presence", "parent", "").equals(id) && findViewById(R.id.subTitle) != null){
							if(ViewUtils.isNotBlank(text)){
								((TextView)findViewById(R.id.subTitle)).setText(text);
							}
						}
					}
				}
			}
		}
	}

	protected final boolean isAutoRefreshEnabled(){

		return false;
	}

	@Override
	protected final void updateFromAdapter(){

		// Unhides the switcher, which onPause leaves to be re-shown after focus returns.
		final ViewAnimator switcher = (ViewAnimator)findViewById(R.id.switcher);
		if(switcher != null){
			switcher.setVisibility(View.VISIBLE);
		}

		if(listView != null){

			final ListAdapter adapterWrapper = listView.getAdapter();
			if(adapterWrapper != null){
				final BaseTemplateAdapter adapter = (BaseTemplateAdapter) ((HeaderViewListAdapter)adapterWrapper).getWrappedAdapter();
				if(adapter != null){

					// When the adapter is neither loaded nor filtered, the else branch shows
					// switcher child 2.
					if(adapter.isDataLoaded() || adapter.isFiltered()){

						// A different last key means new data has arrived since the snapshot, so
						// the list is scrolled to the bottom further down.
						if((previousLastItemId != null) && !previousLastItemId.equals(getLastItemId())){
							scrollToBottom = true;
						}

						if(adapter.isDataLoaded() || adapter.isFiltered()){

							final ImageView nadaImage = (ImageView)switcher.findViewById(R.id.nada_image);
							final TextView nadaText = (TextView)switcher.findViewById(R.id.nada_message);

							// check to see if there is a no data image and text section to be displayed
							if(adapter.isComplete()){
								// change to "empty" view
								switcher.setDisplayedChild(1);
								String message = getString(R.string.syserr);
								if(template != null){

									final NoData noData = template.noData;
									if(noData != null){
										// custom no data image and message
										if(!ViewUtils.isBlankOrNull(noData.message)){
											message = noData.message;
										}
										loadImage(nadaImage, noData.image);
									}
								}

								if(message != null){
									nadaText.setText(message);
								}
							}else{
								// change to "list" view
								if(switcher.getDisplayedChild() != 0){
									switcher.setDisplayedChild(0);
								}
							}
						}

						if(adapter.isDataLoaded()){

							String moreItems = "";
							final DataReference reference;
							// The "load earlier" header is shown only when the adapter is
							// exhausted and the template has a data reference with a non-blank
							// label. Otherwise the header is removed and hidden.
							if(ViewUtils.isBlankOrNull(moreItems) && adapter.isExhausted() && ((reference = template.dataReference) != null) && !ViewUtils.isBlankOrNull(reference.label)){
								if(loadEarlierView != null){
									((Button)loadEarlierView.findViewById(R.id.loadmore)).setText(reference.label);
									loadEarlierView.setVisibility(View.VISIBLE);
								}
							}else{
								if(loadEarlierView != null){
									// Throwable is swallowed so that removing a header that is not
									// currently attached cannot crash the update.
									try{
										listView.removeHeaderView(loadEarlierView);
									}catch(Throwable ignored){
									}
									loadEarlierView.setVisibility(View.INVISIBLE);
								}
							}
						}

						// scrollRestorePending makes the saved selection and offset from
						// scrollMemory apply only once, not on every update.
						if(adapter.isDataLoaded() && !scrollRestorePending){
							final int selectedPos = scrollMemory.getSelected();
							final int listPosition = scrollMemory.getOffset();
							scrollRestorePending = true;
							listView.setSelectionFromTop(selectedPos, listPosition);
						}

						// After earlier items load, the remembered first item is found at its new
						// index and scrolled to, so the reader stays in place. This clears
						// scrollToBottom so the restored position is not overridden; an index of
						// -1, meaning the key is gone, scrolls nowhere.
						if(lastItemId != null){

							// reset the flag
							scrollToBottom = false;

							final int index = adapter.indexOfKey(lastItemId);
							final ScrollToPositionRunnable setPositionRunnable = new ScrollToPositionRunnable(this, index);
							if(index != -1){
								listView.post(setPositionRunnable);
							}
						}

						// Posting waits for layout before selecting the last position; for
						// example, 25 items select index 24.
						if(scrollToBottom){

							final int pos = adapter.getCount() - 1;
							final SetSelectionRunnable2 setSelectionRunnable = new SetSelectionRunnable2(this, pos);
							listView.post(setSelectionRunnable);

							// reset the flag
							scrollToBottom = false;
						}
					}else{
						switcher.setDisplayedChild(2);
					}
				}
			}
		}
	}

	@Override
	public final Form[] getForms(){

		final Form[] result;

		if(contactMode){
			result = contactNumbers.toArray(new Form[0]);
		}else{
			result = selectedForms.toArray(new Form[0]);
		}

		return result;
	}

	/**
	 * Removes one queued array per call and returns null when the queue is empty. Two quick sends
	 * therefore queue two arrays, which are served in order.
	 */
	@Override
	public final Form[] getSecondaryForms(){

		final Form[] result;

		if(pendingForms.isEmpty()){
			result = null;
		}else{
			result = pendingForms.remove();
		}
		return result;
	}

	@Override
	public void onClick(View view){

		final String uiid = (String)view.getTag(R.string.UIID);
		final String icon = (String)view.getTag(R.string.ICON);
		final String id = (String)view.getTag(R.string.ID);
		view.getTag(R.string.LABEL);
		final String number = (String)view.getTag(R.string.NUMBER);

		// Tapping an incoming or outgoing bubble forgets the saved list position and lets the base
		// class handle the tap.
		if((view.getId() == R.id.outgoing) || (view.getId() == R.id.incoming)){

			listPosition = null;

			super.onClick(view);

		}else if(view.getId() == R.id.loadmore){

			// Remembers the current first item's key before loading so updateFromAdapter can keep
			// it in view once older items are inserted above it.
			lastItemId = null;

			if(listView != null){

				final ListAdapter adapterWrapper = listView.getAdapter();
				if(adapterWrapper != null){
					final BaseTemplateAdapter adapter = (BaseTemplateAdapter)((HeaderViewListAdapter)adapterWrapper).getWrappedAdapter();
					if(adapter != null){
						final BaseItem firstItem = (BaseItem)adapter.getItem(0);
						if(firstItem != null){
							lastItemId = firstItem.getKey();
						}
					}
				}
			}

			loadMore();

		}else if(view.getId() == R.id.media){

			// The media action is submitted even with empty input. Only non-empty text is queued
			// as a message form, so getSecondaryForms yields it with the media request.
			listPosition = null;

			// check for message
			if(!TextUtils.isEmpty(messageInput.getText())){
				String encodeStr;
				try{
					// URL-encodes the text as UTF-8, so "hi there" becomes "hi+there". If the
					// encoding is rejected, the raw text is queued instead.
					encodeStr = URLEncoder.encode(messageInput.getText().toString(), "utf-8");
				}catch(UnsupportedEncodingException e){
					encodeStr = messageInput.getText().toString();
				}
				Form messageForm = new Form("message", encodeStr);
				pendingForms.add(new Form[]{messageForm});
			}

			submit(mediaAction, dataParent);

		}else if(view.getId() == R.id.send){

			listPosition = null;

			// check for message
			if(!TextUtils.isEmpty(messageInput.getText())){
				// un select contact nr / normal action selected forms
				contactMode = false;
				String encodeStr;
				try{
					encodeStr = URLEncoder.encode(messageInput.getText().toString(), "utf-8");
				}catch(UnsupportedEncodingException e){
					encodeStr = messageInput.getText().toString();
				}
				Form messageForm = new Form("message", encodeStr);
				pendingForms.add(new Form[]{messageForm});
				final String parent = dataParent;
				final String requestType = sendAction;
				final String toastContent = "IGNORE ME";
				if(!ViewUtils.isBlankOrNull(toastContent)){
					// From API 11 on, AsyncTask.execute runs tasks one at a time. The thread pool
					// executor lets the send run alongside other tasks such as the typing timeout.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						new SendFormTask(this, toastContent, parent, requestType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					}else{
						new SendFormTask(this, toastContent, parent, requestType).execute(new Void[] {});
					}
				}
				// The input is cleared only after the message form is queued and the send task
				// started.
				messageInput.setText("");
			}

		}else if(icon != null && icon.equals("icon")){
			submit(uiid, id);
		}else if(uiid != null && uiid.equals(contactAction)){
			// Contact selected, reset forms details, change to contact mode
			contactMode = true;
			contactNumbers.clear();
			contactNumbers.add(new ContactNumber("mobile", number));
			submit(contactAction, id);
		}else{
			// Any other tap refills selectedForms from the adapter before super.onClick runs, so
			// getForms returns the current selection.
			contactMode = false;
			selectedForms.clear();

			if(listView != null){

				final ListAdapter adapterWrapper = listView.getAdapter();
				if(adapterWrapper != null){
					final BaseTemplateAdapter adapter = (BaseTemplateAdapter)((HeaderViewListAdapter)adapterWrapper).getWrappedAdapter();
					if(adapter != null){
						final List<Form> list = adapter.getForms();
						if(list != null){
							selectedForms.addAll(list);
						}
					}
				}
			}
			super.onClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){


		super.onCreate(savedInstanceState);

		contactList = (WrappingLayout)findViewById(R.id.sms_contact_list);
		messageInput = (EditText)findViewById(R.id.editText1);

		smsPanel = (SMSEditPanelLayout)findViewById(R.id.sms_container);
		sendButton = (ImageView)findViewById(R.id.send);
		toggleView = (TextView)findViewById(R.id.toggle);
		sendButton.setEnabled(false);
		// Starts the toggle's level-list background at level 1.
		toggleView.getBackground().setLevel(1);
		toggleView.setOnClickListener(new ConversationClickListener(this));

		if(listView != null){
			listView.setDivider(null);
			// ALWAYS_SCROLL keeps the list pinned to the newest entry whenever the data changes.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView.setOnScrollListener(new ConversationScrollListener(this));
		}

		smsCountView = (TextView)findViewById(R.id.sms_count);
		messageInput.addTextChangedListener(textWatcher);

		if(template != null){

			mediaAction = template.getElementValue("mediaaction", "uiid", "");
			dataParent = template.getElementValue("data", "parent", "");
			sendAction = template.getElementValue("sendaction", "requesttype", "");
			contactAction = template.getElementValue("contactaction", "uiid", "");

			presenceTextKey = template.getElementValue("presence", "text", "");

			presenceEnabled = Boolean.parseBoolean(template.getElementValue("presence", "enabled", "false"));

			// Without a send action the input panel is hidden entirely.
			if(TextUtils.isEmpty(sendAction)){
				smsPanel.setVisibility(View.GONE);
			}else{
				smsPanel.setVisibility(View.VISIBLE);
			}

			// Each recipient's number is its id with "nr." removed, so "nr.123" becomes "123".
			// Only recipients with a display label get a bubble. The bubble's tags carry what
			// onClick reads back: contactAction, id, label and number.
			for(Template.TemplateElement recipient : template.elementsOfType("recipient")){
				final String id = recipient.getAttribute("id");
				String label = recipient.getAttribute("display");
				String nr;
				if(recipient.getAttribute("id") != null){
					nr = recipient.getAttribute("id").replace("nr.", "");
				}else{
					nr = "";
				}

				if(!TextUtils.isEmpty(label)){

					TextView t = (TextView)View.inflate(this, R.layout.contact_bubble, null);
					t.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					t.setText(label + "  >  ");
					t.setOnClickListener(this);
					t.setTag(R.string.UIID, contactAction);
					t.setTag(R.string.ID, id);
					t.setTag(R.string.LABEL, label);
					t.setTag(R.string.NUMBER, nr);

					recipients.add(new String[]{label, nr});

					contactList.addItem(t, false);
					contactList.invalidate();
				}

				contactList.invalidate();
			}

			if(TextUtils.isEmpty(contactAction)){
				contactList.setVisibility(View.GONE);
			}else{
				contactList.setVisibility(View.VISIBLE);
			}
		}

		smsPanel.setMediaButtonEnabled(!TextUtils.isEmpty(mediaAction));

		if(!TextUtils.isEmpty(mediaAction)){
			smsPanel.findViewById(R.id.media).setOnClickListener(this);
		}

		if(findViewById(R.id.subTitle) != null){
			if(!presenceEnabled){
				findViewById(R.id.subTitle).setVisibility(View.GONE);
			}else{
				findViewById(R.id.subTitle).setVisibility(View.VISIBLE);
			}
		}

		// The SMS length filter replaces any earlier input filters on the field.
		final SmsLengthInputFilter2 lengthFilter = new SmsLengthInputFilter2(this);
		messageInput.setFilters(new InputFilter[]{lengthFilter});

		// Applies any presence text already stored, and takes the first previousLastItemId
		// snapshot.
		onPermissionResult(new String[]{"presenceupdate"}, new String[]{"presenceupdate"});

		// possibly set the flag for position init
		scrollToBottom = true;
	}

	@Override
	protected void onDestroy(){

		super.onDestroy();
		((FNBApp)getApplication()).mediaUploader.clearAll();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state){

		super.onRestoreInstanceState(state);
		// Restores the position saved under "listpos" in onSaveInstanceState.
		listPosition = state.getString("listpos");
	}

	@Override
	protected void onResume(){

		super.onResume();

		if(template != null){

			// shrink the title when it is wider than the screen
			TextView title = (TextView)findViewById(R.id.title);

			if(title != null){

				DisplayMetrics dm = new DisplayMetrics();
				Rect bounds = new Rect();
				Paint textPaint = title.getPaint();
				String text = title.getText().toString();

				getWindowManager().getDefaultDisplay().getMetrics(dm);

				textPaint.getTextBounds(text, 0, text.length(), bounds);

				// When the measured title is wider than the screen, the size becomes 10×density in
				// sp. Density 2.0 gives 20, while density 0.75 uses a fixed 12.
				if(bounds.width() > dm.widthPixels){
					final float scale = getResources().getDisplayMetrics().density;
					int dpAsPixels = (int)(10 * scale);
					if(scale == 0.75){
						title.setTextSize(12);
					}else{
						title.setTextSize(dpAsPixels);
					}
				}
			}
		}

		if(listView != null){

			final ListAdapter adapterWrapper = listView.getAdapter();
			if(adapterWrapper != null){
				final BaseTemplateAdapter adapter = (BaseTemplateAdapter)((HeaderViewListAdapter)adapterWrapper).getWrappedAdapter();
				if(adapter != null){
					// Notifies the wrapped adapter on each resume, after the title check.
					adapter.onStart();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){

		super.onSaveInstanceState(outState);
		// Stored under "listpos" for onRestoreInstanceState; it may be null after a tap cleared
		// it.
		outState.putString("listpos", listPosition);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){

		super.onWindowFocusChanged(hasFocus);

		if(hasFocus){

			// Set in onPause. The switcher is shown again only once the window has focus.
			if(pendingAnimate){

				final ViewAnimator switcher = (ViewAnimator)findViewById(R.id.switcher);
				if(switcher != null){
					switcher.setVisibility(View.VISIBLE);
				}

				pendingAnimate = false;
			}
		}
	}

	@Override
	protected final void onPause(){

		// Set before super.onPause so the next focus gain re-shows the switcher.
		pendingAnimate = true;

		super.onPause();
	}
}
