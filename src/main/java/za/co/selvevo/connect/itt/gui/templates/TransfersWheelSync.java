/*
 * Keeps the transfer wheels consistent and reports their selections to the screen. applyContact
 * reloads the second wheel's adapter with values from the first wheel's selected entity and keeps
 * the second position in range. refresh restores both wheels from keys stored on their adapters.
 * notifyItemsChanged, called by the activity's observers and listeners, re-syncs and binds the two
 * selected entities to the template controls. Both public methods lock the instance, so a refresh
 * and a notification cannot interleave their wheel updates.
 */
package za.co.selvevo.connect.itt.gui.templates;

import fnb.adapter.FilteredWheelAdapter;
import fnb.listitem.SelectorItem;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.wheel.WheelView;

/**
 * Synchronizes two FilteredWheelAdapters, filtering the 2nd wheel's adapter
 * as the selection of the 1st wheel changes.
 */
final class TransfersWheelSync
{
    final TemplateTransfersViewActivity activity;

    private final WheelView firstWheel;
    private final WheelView secondWheel;

    /**
     * The entity's labelField value becomes the second adapter's type filter, and its valueField
     * value becomes the key filter.
     */
    private final String labelField;
    private final String valueField;

    public TransfersWheelSync(final TemplateTransfersViewActivity activity,
            final WheelView theFirstWheel, final WheelView theSecondWheel,
            final String theLabelField, final String theValueField)
    {
        this.activity = activity;

        firstWheel = theFirstWheel;
        secondWheel = theSecondWheel;
        labelField = theLabelField;
        valueField = theValueField;
    }

    /**
     * A null entity, a null second wheel or a second wheel without an adapter leaves everything
     * unchanged.
     */
    private void applyContact(final DataEntity toEntity)
    {
        if ((toEntity != null) && (secondWheel != null))
        {
            FilteredWheelAdapter toWheelAdapter = (FilteredWheelAdapter) secondWheel.viewAdapter;

            if (toWheelAdapter != null)
            {
                final String filterText = toEntity.getField(labelField);

                final String keyText = toEntity.getField(valueField);

                // Captured before any reload so the earlier choice survives when it is still in
                // range.
                final int oldChoice = secondWheel.currentItem;

                // Reloading only when either filter value differs avoids rebuilding the items on
                // every notification.
                boolean doReload = !FilteredWheelAdapter.equalsNullable(
                        toWheelAdapter.keyFilter, keyText)
                        || !FilteredWheelAdapter.equalsNullable(
                                toWheelAdapter.typeFilter, filterText);

                // Only reload if we really have to!
                if (doReload)
                {
                    toWheelAdapter.keyFilter = keyText;
                    toWheelAdapter.typeFilter = filterText;
                    toWheelAdapter.loadItems();
                }

                if (toWheelAdapter.getItemsCount() > 0)
                {
                    // If we don't have a current selection, choose the first
                    // option from the list.
                    secondWheel.setCurrentItem(Math.max(0, oldChoice), false);
                }
                // Nothing in this view, so don't select
                else
                {
                    // An empty adapter gets -1, the no-selection marker that refresh and
                    // notifyItemsChanged test for on the first wheel.
                    secondWheel.setCurrentItem(-1, false);
                }

                // Reset the selected position in the 2nd wheel if it's greater
                // than number of item available after loading items.
                if (secondWheel.currentItem >= toWheelAdapter
                        .getItemsCount())
                {
                    // Clamps to the last item: an old choice of 4 with three items after the
                    // reload ends on index 2.
                    secondWheel.setCurrentItem(toWheelAdapter.getItemsCount() - 1);
                }
            }
        }
    }

    /**
     * Restores both wheels to the positions of their adapters' stored keys
     * and syncs the second wheel to the first wheel's selection.
     */
    public synchronized void refresh()
    {
        final FilteredWheelAdapter fromWheelAdapter = (FilteredWheelAdapter) firstWheel.viewAdapter;

        // restore the position from the stored key first
        if (fromWheelAdapter != null)
        {
            // The subtitle holds a stored key; indexOfKey maps it to a position, and a missing key
            // (-1) falls back to item 0.
            String subtitle = fromWheelAdapter.subtitle;

            if (subtitle != null)
            {
                int position = fromWheelAdapter.indexOfKey(subtitle);

                if (position == -1)
                {
                    firstWheel.setCurrentItem(0, false);
                }
                else
                {
                    firstWheel.setCurrentItem(position, false);
                }
            }
        }

        // Syncing needs a selection on the first wheel; without one, the second wheel keeps its
        // current items.
        if (firstWheel.currentItem != -1)
        {
            // read out labelField and sync
            final FilteredWheelAdapter wheelAdapter = (FilteredWheelAdapter) firstWheel.viewAdapter;

            if (wheelAdapter != null)
            {
                final SelectorItem selected = (SelectorItem) wheelAdapter
                        .getItemAt(firstWheel.currentItem);

                if (selected != null)
                {
                    final DataEntity entity = selected.getEntity();

                    if (entity != null)
                    {
                        applyContact(entity);
                    }
                }
            }
        }

        // The second wheel is restored only after applyContact, because a reload there can change
        // its items and so where its stored key sits.
        FilteredWheelAdapter fromWheelAdapter2 = (FilteredWheelAdapter) secondWheel.viewAdapter;

        // restore the position from the stored key first
        if (fromWheelAdapter2 != null)
        {
            String subtitle = fromWheelAdapter2.subtitle;

            if (subtitle != null)
            {
                int position = fromWheelAdapter2.indexOfKey(subtitle);

                if (position == -1)
                {
                    secondWheel.setCurrentItem(0, false);
                }
                else
                {
                    secondWheel.setCurrentItem(position, false);
                }
            }
        }
    }

    /**
     * Re-syncs the second wheel to the first wheel's selection and hands both
     * selected entities to the activity's template controls.
     */
    public synchronized void notifyItemsChanged()
    {
        // Stays null when the first wheel yields no item, so applyContact does nothing and no
        // control is bound.
        DataEntity entity = null;

        final FilteredWheelAdapter fromWheelAdapter = (FilteredWheelAdapter) firstWheel.viewAdapter;

        if (fromWheelAdapter != null)
        {
            int currentItem = firstWheel.currentItem;

            // A non-empty first wheel with no selection is forced onto item 0 before syncing.
            if ((fromWheelAdapter.getItemsCount() > 0)
                    && (currentItem == -1))
            {
                firstWheel.setCurrentItem(0);
                currentItem = 0;
            }

            final SelectorItem selected = (SelectorItem) fromWheelAdapter
                    .getItemAt(currentItem);

            if (selected != null)
            {
                entity = selected.getEntity();
            }

            applyContact(entity);

            DataEntity toAccount = null;

            // Read after applyContact so the entity matches the second wheel's position after any
            // reload and clamp.
            FilteredWheelAdapter toWheelAdapter = (FilteredWheelAdapter) secondWheel.viewAdapter;

            if (toWheelAdapter != null)
            {
                final SelectorItem toSelected = (SelectorItem) toWheelAdapter
                        .getItemAt(secondWheel.currentItem);

                if (toSelected != null)
                {
                    toAccount = toSelected.getEntity();
                }
            }

            // Every control gets the first entity through bindEntity and the second through
            // unbindEntity, each with the view the activity's listeners hold for that control.
            if (entity != null)
            {
                for (TemplateControl control : this.activity.listeners.controls)
                {
                    control.bindEntity(entity,
                            this.activity.listeners.getView(control));
                }
            }

            if (toAccount != null)
            {
                for (TemplateControl control : this.activity.listeners.controls)
                {
                    control.unbindEntity(toAccount,
                            this.activity.listeners.getView(control));
                }
            }

            // Runs whenever the first wheel has an adapter, even if neither entity was found.
            activity.initHcePayIfNeeded();
        }
    }
}
