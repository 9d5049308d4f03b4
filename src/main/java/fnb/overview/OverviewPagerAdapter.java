/*
 * Pages through overview screens, one per XmlTag. Each page gets its background colour or image,
 * an optional id tag, and up to two panels. For every "overviewpanel" child, instantiateItem asks
 * PanelFactory for a panel and builds its view. It places that view in slot panel1 or panel2 by
 * the child's index attribute. Looping is passed to LoopingPagerAdapter only when there is more
 * than one page.
 */
package fnb.overview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.widget.LoopingPagerAdapter;
import za.co.selvevo.connect.itt.net.packets.XmlTag;

public class OverviewPagerAdapter extends LoopingPagerAdapter implements ViewPager.OnPageChangeListener {
    
    private static final String TAG = OverviewPagerAdapter.class.getSimpleName();
    
    /**
     * Every panel created is kept here, even when its view is null or is not placed. Each
     * instantiateItem call appends more, so the list grows as pages are rebuilt.
     */
    public List<OverviewPanel> panels = new ArrayList<OverviewPanel>();
    
    public Activity activity;
    
    private List<XmlTag> tags;

    public OverviewPagerAdapter(Activity a, List<XmlTag> tags) {
        // A single page does not loop; two or more do.
        super(a, tags.size() > 1);
        activity = a;
        this.tags = tags;
    }

    @Override
    public final int getCount() {
        return tags.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is its root view, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * The page-change callbacks are required by the interface and do nothing here.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
    }
    
    /**
     * Pages are built in instantiateItem, which this class overrides directly, so this hook
     * returns null.
     */
    @Override
    protected final View createView(ViewGroup container, int position) {
        return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        
        ViewGroup pageView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.overview_page, container, false);

        XmlTag tag = tags.get(position);
        
        // A non-empty bgcolor must be a string Color.parseColor accepts, such as "#FF0000";
        // otherwise it throws IllegalArgumentException.
        String bgcolor = tag.getAttribute("bgcolor", "");
        if (bgcolor.length() > 0) {
            pageView.setBackgroundColor(Color.parseColor(bgcolor));
        }
        
        String bgImage = tag.getAttribute("bgimage", "");
        if (bgImage.length() > 0) {
            // An image not yet in the bitmap cache leaves the page without a background image;
            // nothing retries it here.
            Bitmap image = ((FNBApp) activity.getApplication()).serviceManager.getBitmap(bgImage, activity);
            if (image != null) {
                pageView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), image));
            }
        }
        
        String id = tag.getAttribute("id", "");
        if (id.length() > 0) {
            // The page id is stored as the view's plain tag, distinct from the keyed tags
            // bindLabels sets.
            pageView.setTag(id);
        }
        
        List<XmlTag> panelTags = tag.getChildren("overviewpanel"); 
        for (XmlTag t : panelTags) {
            String type = t.getAttribute("type");
            if (type != null && type.length() > 0) {
                // Unknown types give null and are skipped entirely.
                OverviewPanel panel = PanelFactory.create(type);
                if (panel != null) {
                    panels.add(panel);
                    // The page view is passed as parent only for layout inflation; the panel
                    // decides its own layout and returns it unattached.
                    View v = panel.createView(activity, pageView, t);
                    if (v != null) {
                        String panelIndex = t.getAttribute("index");
                        ViewGroup panelContainer = null;
                        // Only index "1" or "2" places the view. Any other value leaves it created
                        // but not shown.
                        if (panelIndex.equals("1")) {
                            panelContainer = (ViewGroup) pageView.findViewById(R.id.panel1);
                        } else if (panelIndex.equals("2")) {
                            panelContainer = (ViewGroup) pageView.findViewById(R.id.panel2);
                        } 
                        if (panelContainer != null) {
                            panelContainer.addView(v); 
                        }
                    }
                }
            }
        }
        
        // The page must be added to the container before being returned, as PagerAdapter requires.
        container.addView(pageView);

        return pageView;
    }

    @Override
    public final int getRealCount() {
        return tags.size();
    }
}
