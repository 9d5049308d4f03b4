/*
 * Turns a suggestion text box into a multi-select: each suggestion the user picks becomes a
 * removable bubble in a flow layout. Picked items are kept in selectedItems, keyed by title, and
 * their bubble views are kept in bubbleViews; BubbleClickListener edits both and then calls
 * updateValue. The control's value is the comma-joined titles of the bubbles, stored as the VALUE
 * tag on the root view. createView must run before any pick, because it sets the fields that
 * addBubble and updateValue use.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.FlowLayout;

public class MultiSuggestionControl extends SuggestionTextControl implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	
	private static final String TAG = MultiSuggestionControl.class.getSimpleName();
	
	/** Root view for this control */
	private View rootView;
	/**
	 * Set from the activity in createView; used to inflate each bubble.
	 */
	private Context context;
	
	/** Map to keep track of the bubbles selected by user */
	Map<String,SuggestionItem> selectedItems = new HashMap<String, SuggestionItem>();
	
	/** List to keep track of the bubbles views created */
	List<TextView> bubbleViews = new ArrayList<TextView>();
	
	/**
	 * Holds one child per bubble, and the child order sets the order of titles in the value.
	 * BubbleClickListener hides it once its last child is removed.
	 */
	private FlowLayout selectedItemsLayout;
	
	
	/**
	 * Creates an instance of the control
	 */
	private MultiSuggestionControl(String type, String parent,String dataType, String requesttype , String sortField, String hint, String value, String length, String iconId , int suggestAfter , String noData , String selectUiid  , TemplateElement element) {
		
		super(type, parent,dataType, requesttype , sortField , hint, value , length, iconId, suggestAfter , noData , selectUiid , element);
		
		layoutId = R.layout.control_multi_suggestion;
			
	}
	
	/** 
	 * Creates an instance of the control using the given node in the template
	 * @param element The <code>TemplateElement</code>
	 * @return The instance of this control. This can be <code>null</code> if it was not possible to create the control.
	 */
	public static SuggestionTextControl create(TemplateElement element){
		// A null element gives null.
		if (element != null) {
			
			String type = element.getAttribute("type");
			String parent = element.getAttribute("parent");
			String datatype = element.getAttribute("datatype");
			String requesttype = element.getAttribute("requesttype");
			String sortfield = element.getAttribute("sortfield");
			String nodata = element.getAttribute("nodata");
			String selecteduiid = element.getAttribute("selecteduiid");
			String hint = element.getAttribute("hint");
			String value = element.getAttribute("value");
			String length = element.getAttribute("length");
			String iconId = element.getAttribute("iconid");
			String suggestAfter = element.getAttribute("suggestionaftercnt");
			
			
			// Falls back to 3 when the attribute is missing or not a number: "5" gives 5, while
			// "abc" or null makes parseInt throw NumberFormatException and gives 3.
			int suggestAfterCnt = 3;
			try {
				suggestAfterCnt = Integer.parseInt(suggestAfter);
			} catch (NumberFormatException ne) {
				suggestAfterCnt = 3;
			}

			
			// Only this type builds the control; any other type falls through to null.
			if (type.equals("MULTI_SELECT_SUGGESTION_TEXTBOX")) {
				return new MultiSuggestionControl(type, parent,datatype,requesttype,sortfield,hint,value,length, iconId , suggestAfterCnt ,nodata ,selecteduiid, element);
			}
		} 
		return null;
	}
	
	private void addBubble(int position){
		
		// Clears the typed text so the next search starts empty.
		inputField.setText("");
		SuggestionItem selectedItem = (SuggestionItem)adapter.getItem(position);
		
		// Titles are unique: picking an item whose title is already selected adds no bubble and
		// leaves the value unchanged.
		if ( selectedItems.size() == 0 || ( ! selectedItems.containsKey(selectedItem.title) ) ){
			selectedItems.put(selectedItem.title, selectedItem);
			selectedItemsLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without attaching so it takes the flow layout's parameters; it is added
			// explicitly below.
			final View v = inflater.inflate(R.layout.suggestion_bubble, selectedItemsLayout, false);
			TextView bubbleView = (TextView)v.findViewById(R.id.bubble); 
			bubbleViews.add(bubbleView);
			bubbleView.setText(selectedItem.value);
			// Level 0 means unmarked, so the first click on a new bubble marks it instead of
			// removing it.
			bubbleView.getBackground().setLevel(0);
			
			bubbleView.setOnClickListener(new BubbleClickListener(this,selectedItemsLayout, v));
			// The tag is the title, the same key used in selectedItems; updateValue joins it into
			// the value and the click listener uses it to remove the entry.
			v.setTag(R.string.ID , selectedItem.title);
			selectedItemsLayout.addView(v);
			selectedItemsLayout.invalidate();
			updateValue();
		}

	}
	
	/**
	 * Example: bubbles tagged "A" then "B" give "A,B"; with no bubbles the value is "".
	 */
	final void updateValue(){
		StringBuilder sb = new StringBuilder();
		for (int i = 0 ; i <  selectedItemsLayout.getChildCount() - 0 ; i++){
			if (i>0){
				sb.append(",");
			}
			Object val = selectedItemsLayout.getChildAt(i).getTag(R.string.ID);
			sb.append(val);
		}
		
		rootView.setTag(R.string.VALUE,sb.toString());
	}
	
	/**
	 * Left empty; in the shown code the VALUE tag is written only by updateValue.
	 */
	@Override
	protected final void setTagValue(String value){
		
	}
	
	/**
	 * Creates the {@link View} for this control
	 * @param activity The parent activity
	 * @return The view object for the specified context and for this element
	 */
	@Override
	public final View createView(Activity activity, ViewGroup viewGroup, LayoutInflater inflater){
		rootView =  super.createView(activity, viewGroup, inflater);
		context = activity;
		// Both listeners call addBubble, and the title check stops a pick that is reported twice
		// from making two bubbles.
		inputField.setOnItemSelectedListener(this);
		inputField.setOnItemClickListener(this);
		selectedItemsLayout = (FlowLayout)rootView.findViewById(R.id.selected_items_list);
		return rootView;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		addBubble(position);
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		addBubble(position);		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
		
}
