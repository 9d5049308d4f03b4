/*
 * Shows the template's comms elements as news and banner item views in one container, optionally
 * split under group headers. onCreate turns each element into a NewsItem via createElementModel
 * and a view via createItemView, which tags the view with the model and ids that onClick and
 * refreshIcons later read back. applyTaskbar hides the taskbar when the template gives it nothing
 * to show, and refreshIcons passes icon updates on to each item view.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fnb.adapter.FieldComparator;
import fnb.cache.ImageLoader;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.cache.elements.GenericElement;
import za.co.selvevo.connect.itt.entity.BannerEntity;
import za.co.selvevo.connect.itt.entity.CommsEntity;
import za.co.selvevo.connect.itt.entity.NewsItem;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.Group;
import za.co.selvevo.connect.itt.gui.widget.PageButton;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class TemplateNewsViewActivity extends ZoneActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = TemplateNewsViewActivity.class.getSimpleName();

    @Override
    protected final void onPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
    }

    /**
     * Tags the view with its model, read by refreshIcons, and with UI and parent ids, read when
     * the item overlay is clicked; returns null when the item builds no view, and callers then add
     * nothing.
     */
    private static View createItemView(LayoutInflater inflater, ImageLoader serviceImageLoader, NewsItem newsItem)
    {
        View itemView = newsItem.createView(inflater, serviceImageLoader);
        if (itemView != null)
        {
            itemView.setTag(R.string.MODEL, newsItem);
            itemView.setTag(R.string.UIID, newsItem.getUiId());
            itemView.setTag(R.string.PARENT, newsItem.getParentId());
            return itemView;
        }

        return null;
    }

    /**
     * Only "comms" and "banner" elements produce a model; any other tag yields null and every
     * caller skips that element.
     */
    private static NewsItem createElementModel(TemplateElement udt)
    {
        NewsItem newsItem = null;

        if (udt.isTagNamed("comms"))
        {
            newsItem = CommsEntity.fromElement(udt);
        }
        else if (udt.isTagNamed("banner"))
        {
            newsItem = BannerEntity.fromElement(udt);
        }

        return newsItem;
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.zone_template_news_view;
    }

    @Override
    protected final boolean shouldKeepMenu()
    {
        return false;
    }

    @Override
    protected final ZoneActivity getBaseActivity()
    {
        return this;
    }

    @Override
    protected final void applyTaskbar(Template template)
    {
        // The taskbar is shown if either page button has text or an icon id, or if a drawer layout
        // exists, the cache has tabs and the template has tabs on; a template with no buttons and
        // tabs off hides it.
        boolean showsTaskbar = false;

        PageButton left = template.leftButton;
        if (left != null && !ViewUtils.isBlankOrNull(left.text))
        {
            showsTaskbar = true;
        }

        PageButton right = template.rightButton;
        if (right != null && !ViewUtils.isBlankOrNull(right.text))
        {
            showsTaskbar = true;
        }

        left = template.leftButton;
        if (left != null && !ViewUtils.isBlankOrNull(left.iconId))
        {
            showsTaskbar = true;
        }

        right = template.rightButton;
        if (right != null && !ViewUtils.isBlankOrNull(right.iconId))
        {
            showsTaskbar = true;
        }

        View drawerLayout = findViewById(R.id.drawer_layout);
        List<GenericElement> menuOptions = ((FNBApp) getApplication()).cache.getTabs();
        if (drawerLayout != null && menuOptions.size() > 0 && template.tabsOn)
        {
            showsTaskbar = true;
        }

        // ZoneActivity lays out the taskbar only when something would show; otherwise the taskbar
        // view, if present, is removed from layout.
        if (showsTaskbar)
        {
            super.applyTaskbar(template);
        }
        else
        {
            View taskbar = findViewById(R.id.taskbar);
            if (taskbar != null)
            {
                taskbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final void refreshIcons(String aliasBase)
    {
        super.refreshIcons(aliasBase);

        ImageLoader serviceImageLoader = ((FNBApp) getApplication()).serviceManager;
        ViewGroup news = (ViewGroup) findViewById(R.id.news);
        // Group header views carry no MODEL tag, so only item views get their icons updated.
        for (int i = 0; i < news.getChildCount(); i++)
        {
            View newsItemView = news.getChildAt(i);
            NewsItem newsItem = (NewsItem) newsItemView.getTag(R.string.MODEL);
            if (newsItem == null)
            {
                continue;
            }
            newsItem.updateIcon(newsItemView, aliasBase, serviceImageLoader);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The clicked view carries all four navigation tags itself; ID and TYPE are not set in
        // this class.
        case R.id.newsitem:
        {
            navigate((String) v.getTag(R.string.ID), (String) v.getTag(R.string.TYPE), (String) v.getTag(R.string.UIID),
                    (String) v.getTag(R.string.PARENT));
            break;
        }

        case R.id.item_overlay:
        {
            // User clicked somewhere on item, navigate
            View newsView = (View) (v.getParent());
            // The overlay supplies ID and TYPE from its own tags, while UIID and PARENT come from
            // the enclosing item view, which createItemView tagged.
            navigate((String) v.getTag(R.string.ID), ((String) v.getTag(R.string.TYPE)), (String) newsView.getTag(R.string.UIID),
                    (String) newsView.getTag(R.string.PARENT));
            break;
        }

        default:
        {
            super.onClick(v);
            break;
        }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (template == null)
        {
            return;
        }

        ViewGroup news = (ViewGroup) findViewById(R.id.news);
        LayoutInflater inflater = getLayoutInflater();
        ImageLoader serviceImageLoader = ((FNBApp) getApplication()).serviceManager;
        // Items are appended in up to three passes below, in order: named groups, then the default
        // group, then a fallback when neither exists.
        List<TemplateElement> itemElements = template.comms;
        List<Group> groups = template.groups;

        // Grouped items
        if (groups != null && groups.size() > 0)
        {
            // An element is listed under every group whose category equals its own, so one element
            // can appear more than once; elements whose category matches no group are not shown
            // when groups exist.
            for (Group group : groups)
            {
                List<TemplateElement> groupedItems = new ArrayList<TemplateElement>();
                for (int j = 0; j < itemElements.size(); j++)
                {
                    TemplateElement udtItem = itemElements.get(j);
                    String categoryTag = udtItem.getAttribute("category");
                    if (categoryTag.equals(group.category))
                    {
                        groupedItems.add(udtItem);
                    }
                }

                // A header is added only when the group has a label and at least one item, so
                // empty groups leave nothing on screen.
                if ((!ViewUtils.isBlankOrNull(group.leftText) || !ViewUtils.isBlankOrNull(group.rightText)) && groupedItems.size() > 0)
                {
                    View groupView = inflater.inflate(R.layout.template_news_group, news, false);
                    TextView leftText = (TextView) groupView.findViewById(R.id.lefttext);
                    leftText.setText(group.leftText);
                    TextView rightText = (TextView) groupView.findViewById(R.id.righttext);
                    rightText.setText(group.rightText);
                    news.addView(groupView);
                }

                // Group items are sorted by the group's sortKey field; the default group below
                // keeps template order.
                Collections.sort(groupedItems, new FieldComparator(group.sortKey));
                for (TemplateElement element : groupedItems)
                {
                    NewsItem newsItem = createElementModel(element);
                    if (newsItem == null)
                    {
                        continue;
                    }

                    View itemView = createItemView(inflater, serviceImageLoader, newsItem);
                    if (itemView != null)
                    {
                        news.addView(itemView);
                    }
                }
            }
        }

        // Ungrouped items
        Group group = template.defaultGroup;
        // The default group collects elements with a blank category; without it such elements are
        // not shown when named groups exist.
        if (group != null)
        {
            List<TemplateElement> groupedItems = new ArrayList<TemplateElement>();
            for (int j = 0; j < itemElements.size(); j++)
            {
                TemplateElement udtItem = itemElements.get(j);
                String categoryTag = udtItem.getAttribute("category");
                if (ViewUtils.isBlankOrNull(categoryTag))
                {
                    groupedItems.add(udtItem);
                }
            }

            if ((!ViewUtils.isBlankOrNull(group.leftText) || !ViewUtils.isBlankOrNull(group.rightText)) && groupedItems.size() > 0)
            {
                View groupView = inflater.inflate(R.layout.template_news_group, news, false);
                TextView leftText = (TextView) groupView.findViewById(R.id.lefttext);
                leftText.setText(group.leftText);
                TextView rightText = (TextView) groupView.findViewById(R.id.righttext);
                rightText.setText(group.rightText);
                news.addView(groupView);
            }

            for (TemplateElement element : groupedItems)
            {
                NewsItem newsItem = createElementModel(element);
                if (newsItem == null)
                {
                    continue;
                }

                View itemView = createItemView(inflater, serviceImageLoader, newsItem);
                if (itemView != null)
                {
                    news.addView(itemView);
                }
            }
        }

        // Fallback when there are neither groups nor a default group: every element is shown in
        // template order with no headers.
        if ((groups == null || groups.size() == 0) && group == null)
        {
            for (TemplateElement element : itemElements)
            {
                NewsItem newsItem = createElementModel(element);
                if (newsItem == null)
                {
                    continue;
                }

                View itemView = createItemView(inflater, serviceImageLoader, newsItem);
                if (itemView != null)
                {
                    news.addView(itemView);
                }
            }
        }
    }
}
