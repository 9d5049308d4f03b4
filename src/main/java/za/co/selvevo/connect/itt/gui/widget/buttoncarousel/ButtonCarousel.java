/*
 * Builds a horizontally scrolling row of icon buttons from a template element of type
 * BUTTON_CAROUSEL, with an optional title and title button. create checks the type, and the
 * constructor sorts the children by sortfield. createView or bindView then lays out the row,
 * sizing each button so visibleItemCount of them span the content width. The scroll view reports
 * drags, flings and releases back through CarouselScrollListener, and the carousel snaps to whole
 * button widths. Buttons and the title button send clicks to the ZoneActivity through
 * ButtonClickForwarder, carrying key, type, uiid and parent as view tags.
 */
package za.co.selvevo.connect.itt.gui.widget.buttoncarousel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fnb.adapter.FieldComparator;
import fnb.cache.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class ButtonCarousel extends TemplateControl implements CarouselScrollListener
{
    private static final String TAG = ButtonCarousel.class.getSimpleName();
    private String alignment;
    private String backgroundColour;
    private LinearLayout itemsContainer;
    private int contentWidth;
    private int itemWidth;
    private CarouselScrollView scrollView;
    private String title;
    private String titleButtonText;
    ZoneActivity activity;
    /**
     * While true, a 10dp spacer view precedes the buttons and 20dp is taken off the screen width.
     * bindView clears this, and applyValue skips child 0 only while it is set.
     */
    private boolean hasLeadingSpacer = true;
    /**
     * How many buttons fit across the content width. The fractional default leaves part of the
     * next button showing; center alignment sets it to exactly 4.
     */
    private float visibleItemCount = 4.35f;
    private ArrayList<Template.TemplateElement> elements;
    private View.OnClickListener itemClickListener = new ButtonClickForwarder(this);
    private Template.TemplateElement templateElement;
    /**
     * Image loader taken from the application's serviceManager in createView; setIconImage reads
     * it.
     */
    private ImageLoader appData;

    /**
     * Sorts the list returned by getChildren by the sortfield attribute, so buttons appear in that
     * order.
     */
    private ButtonCarousel(String title, String titleButtonText, String alignment, String backgroundColour, Template.TemplateElement entiity)
    {
        super(entiity, false, false);
        this.title = title;
        this.titleButtonText = titleButtonText;
        this.alignment = alignment;
        this.backgroundColour = backgroundColour;
        elements = entiity.getChildren();
        templateElement = entiity;
        Collections.sort(elements, new FieldComparator("sortfield"));
    }

    /**
     * Returns null unless the entity is non-null and its type attribute equals BUTTON_CAROUSEL.
     */
    public static ButtonCarousel create(Template.TemplateElement entity)
    {
        if (entity != null)
        {
            String type = entity.getAttribute("type");
            String title = entity.getAttribute("title");
            String titleButtonText = entity.getAttribute("displayfield");
            String alignment = entity.getAttribute("align");
            String bgColour = entity.getAttribute("bgcolour");

            if (type.equals("BUTTON_CAROUSEL"))
            {
                return new ButtonCarousel(title, titleButtonText, alignment, bgColour, entity);
            }
        }
        return null;
    }

    /**
     * Relies on itemWidth already derived by setupViews. Each child element becomes an inflated
     * button of that width, tagged with its key, a SUBMIT type, uiid, parent and icon id. The icon
     * tag is what applyValue matches on later.
     */
    private void populateItems(Activity activity, LinearLayout itemsContainer)
    {
        LayoutInflater inflater = LayoutInflater.from(activity);

        if (hasLeadingSpacer)
        {
            int spacerWidth = ViewUtils.dipToPx(this.activity, 10);
            RelativeLayout spacer = new RelativeLayout(this.activity);
            RelativeLayout.LayoutParams spacerLayoutParams = new RelativeLayout.LayoutParams(spacerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            spacer.setLayoutParams(spacerLayoutParams);
            itemsContainer.addView(spacer);
        }

        int count = elements.size();

        for (int i = 0; i < count; i++)
        {
            Template.TemplateElement item = elements.get(i);
            int width = itemWidth;
            String key = item.getAttribute("key");
            String iconId = item.getAttribute("iconid");
            String text = item.getAttribute("text");
            String uiid = item.getAttribute("uiid");
            String parent = item.getAttribute("parent");

            LinearLayout buttonLayout = (LinearLayout) inflater.inflate(R.layout.control_button_carousel_button, itemsContainer, false);
            buttonLayout.getLayoutParams().width = width;
            buttonLayout.setOnClickListener(itemClickListener);
            buttonLayout.setTag(R.string.KEY, key);
            buttonLayout.setTag(R.string.TYPE, "SUBMIT");
            buttonLayout.setTag(R.string.UIID, uiid);
            buttonLayout.setTag(R.string.PARENT, parent);
            buttonLayout.setTag(R.string.ICON, iconId);

            setIconImage(buttonLayout, iconId);

            if (ViewUtils.isNotBlank(text))
            {
                TextView buttonText = (TextView) buttonLayout.findViewById(R.id.buttonText);
                buttonText.setText(text);
                buttonText.setVisibility(View.VISIBLE);
            }

            applyBackground(buttonLayout);
            itemsContainer.addView(buttonLayout);
        }
    }

    /**
     * Loads the bitmap for the icon id through the image loader and falls back to the
     * ui_comms_default drawable when none comes back. Layouts without a buttonImage view are left
     * unchanged.
     */
    private void setIconImage(LinearLayout templateView, String iconResourceId)
    {
        ImageView buttonImage = (ImageView) templateView.findViewById(R.id.buttonImage);
        if (buttonImage != null)
        {
            Bitmap bitmap = appData.loadBitmap(iconResourceId, activity);
            if (bitmap != null)
            {
                buttonImage.setImageBitmap(bitmap);
            } else
            {
                buttonImage.setImageResource(R.drawable.ui_comms_default);
            }
        }
    }

    /**
     * Order matters here: visibleItemCount must be final before itemWidth is derived, and
     * itemWidth before populateItems runs. Example: a 1080px screen at density 3 with the spacer
     * gives contentWidth 1080 - 60 = 1020 and itemWidth 1020 / 4.35 = 234px.
     */
    private void setupViews(View templateView)
    {
        applyBackground(templateView);

        if ("center".equalsIgnoreCase(alignment))
        {
            visibleItemCount = 4.0f;
        }

        if (ViewUtils.isNotBlank(title))
        {
            TextView titleView = (TextView) templateView.findViewById(R.id.titleField);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        if (ViewUtils.isNotBlank(titleButtonText))
        {
            // The title button is shown only when the displayfield text and the carousel element's
            // own uiid are both non-blank. Its tags come from the carousel element itself, not
            // from a child.
            String titleBtnUiid = templateElement.getAttribute("uiid");
            String titleBtnParent = templateElement.getAttribute("parent");
            String titleBtnKey = templateElement.getAttribute("key");

            if (ViewUtils.isNotBlank(titleBtnUiid))
            {
                LinearLayout titleButton = (LinearLayout) templateView.findViewById(R.id.titleButtonlayout);
                titleButton.setVisibility(View.VISIBLE);
                ((TextView) titleButton.findViewById(R.id.titleButtonText)).setText(titleButtonText);
                titleButton.setTag(R.string.KEY, titleBtnKey);
                titleButton.setTag(R.string.TYPE, "SUBMIT");
                titleButton.setTag(R.string.UIID, titleBtnUiid);
                titleButton.setTag(R.string.PARENT, titleBtnParent);
                titleButton.setOnClickListener(itemClickListener);
            }
        }

        scrollView = (CarouselScrollView) templateView.findViewById(R.id.carouselScroller);
        scrollView.setOnScrollListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (hasLeadingSpacer)
        {
            int padding = ViewUtils.dipToPx(activity, 20);
            contentWidth = metrics.widthPixels - padding;
        } else
        {
            contentWidth = metrics.widthPixels;
        }

        itemWidth = (int) ((float) contentWidth / visibleItemCount);
        itemsContainer = (LinearLayout) templateView.findViewById(R.id.itemsContainer);
        // Clears earlier buttons so a repeated setup, as bindView does, does not add them twice.
        itemsContainer.removeAllViews();
        populateItems(activity, itemsContainer);
    }

    private void applyBackground(View templateView)
    {
        if (ViewUtils.isNotBlank(backgroundColour))
        {
            templateView.setBackgroundColor(Color.parseColor(backgroundColour));
        }
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater)
    {
        // The click forwarder and setIconImage both read this field, so it is set before any view
        // is built.
        this.activity = (ZoneActivity) activity;
        appData = ((FNBApp) activity.getApplication()).serviceManager;
        View templateView = inflater.inflate(R.layout.control_button_carousel, parent, false);
        templateView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setupViews(templateView);
        return templateView;
    }

    /**
     * Moves the scroll view by the drag's horizontal distance, truncated to whole pixels.
     */
    @Override
    public final void onScrolled(float f)
    {
        scrollView.scrollBy((int) f, 0);
    }

    @Override
    public final void bindView(View templateView)
    {
        // Reuses an existing view: it drops the spacer and the padding, then rebuilds the row
        // using the full screen width as content width.
        hasLeadingSpacer = false;
        templateView.findViewById(R.id.itemsContainer).setPadding(0, 0, 0, 0);
        templateView.findViewById(R.id.titleField).setPadding(0, 0, 0, 0);
        templateView.findViewById(R.id.titleButtonlayout).setPadding(0, 0, 0, 0);
        setupViews(templateView);
    }

    @Override
    public final void applyValue(View templateView, String iconIdReplacement)
    {
        // Reloads the icon of each button whose icon tag equals the given id, skipping the spacer
        // at index 0 when present. A blank id changes nothing.
        int childCount = itemsContainer.getChildCount();
        for (int i = hasLeadingSpacer ? 1 : 0; i < childCount; i++)
        {
            LinearLayout container = (LinearLayout) itemsContainer.getChildAt(i);
            String containerIcon = (String) container.getTag(R.string.ICON);
            if (ViewUtils.isNotBlank(iconIdReplacement) && iconIdReplacement.equals(containerIcon))
            {
                setIconImage(container, containerIcon);
            }
        }
    }

    @Override
    public final void setValue(View templateView, String value)
    {}

    /**
     * Jumps a page of floor(visibleItemCount) buttons forward or back from the button at the left
     * edge. Example with 10 elements and 4 per page: forward from index 8 gives nextPageStart 12 >
     * 10, so scrollX = (12 - 10 + 8) * itemWidth. Backward from index 2 gives -2, which clamps to
     * 0.
     */
    @Override
    public final void onFlung(boolean forward)
    {
        int scrollX = scrollView.getScrollX();
        int index = scrollX / itemWidth;

        if (forward)
        {
            if (index < elements.size())
            {
                int nextPageStart = index + (int) Math.floor(visibleItemCount);
                if (nextPageStart > elements.size())
                {
                    scrollX = (nextPageStart - elements.size() + index) * itemWidth;
                } else
                {
                    scrollX = nextPageStart * itemWidth;
                }
            }
        } else if (index > 0)
        {
            int nextPageStart = index - (int) Math.floor(visibleItemCount);
            if (nextPageStart < 0)
            {
                nextPageStart = 0;
            }
            scrollX = nextPageStart * itemWidth;
        }

        scrollView.smoothScrollTo(scrollX, 0);
    }

    /**
     * Snaps to the nearer button boundary. Example with itemWidth 200: scrollX 250 gives index 2
     * and threshold 2 * 200 - 100 = 300, so 250 snaps back to 200, while 320 snaps forward to 400.
     */
    @Override
    public final void onScrollEnded()
    {
        int scrollX = scrollView.getScrollX();
        int index = scrollX / itemWidth;
        index++;
        int width = itemWidth / 2;
        if (scrollX < (index * itemWidth) - width)
        {
            scrollX = (index - 1) * itemWidth;
        } else
        {
            scrollX = index * itemWidth;
        }
        scrollView.smoothScrollTo(scrollX, 0);
    }
}
