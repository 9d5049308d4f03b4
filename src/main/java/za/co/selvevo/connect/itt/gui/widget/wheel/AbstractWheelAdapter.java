/*
 * Keeps the observer set shared by wheel adapters and sends change notifications to it; the
 * copy-on-write set stores each observer once and lets observers unregister during
 * notifyDataChanged.
 */
package za.co.selvevo.connect.itt.gui.widget.wheel;

import android.database.DataSetObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Abstract wheel adapter provides common functionality for adapters.
 */
public abstract class AbstractWheelAdapter implements WheelAdapter
{

	// Observers
	private Set<DataSetObserver> datasetObservers = new CopyOnWriteArraySet<DataSetObserver>();

	@Override
	public final void registerDataSetObserver(final DataSetObserver observer)
	{
		// Null is ignored, so notifyDataChanged never meets a null entry.
		if(observer != null)
		{
			this.datasetObservers.add(observer);
		}
	}

	@Override
	public final void unregisterDataSetObserver(final DataSetObserver observer)
	{
		this.datasetObservers.remove(observer);
	}

	/**
	 * Notifies observers about data changing
	 */
	public final void notifyDataChanged()
	{
		for (DataSetObserver observer : this.datasetObservers)
		{
			observer.onChanged();
		}
	}
}
