package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fnb.listitem.SpinnerDummyItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import za.co.selvevo.connect.session.R;

/**
 * Contains the implementation of the event handler that overrides the getView method of the SpinnerAdapter
 * This allows spinners to be displayed without any defaults.
 *
 */
public final class NoDefaultSpinnerHandler implements InvocationHandler {

		/** The owner NoDefaultSpinner */
	final NoDefaultSpinner spinner;
	
	/** The adapter for the spinner */
	protected SpinnerAdapter adapter;
	
	/** The getView method */
	protected Method getViewMethod;
	
	/**
	 * Creates an instance of the handler
	 * @param spinner The owner spinner
	 * @param adapter The spinner adapter
	 */
	protected NoDefaultSpinnerHandler(NoDefaultSpinner spinner,SpinnerAdapter adapter){
		this.spinner = spinner;
		this.adapter = adapter;
		try {
			// Looked up once so invoke can compare each call against it; the handler cannot be
			// built if the lookup fails.
			getViewMethod = SpinnerAdapter.class.getMethod("getView", new Class[] {int.class, View.class, ViewGroup.class});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 *  For a negative position, getView returns a view showing the spinner's prompt label.
	 *  All other calls are passed on to the adapter.
	 */
	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			Object result;

			// Only getView with a negative position is intercepted. Every other call, and getView
			// for a real position, goes to the adapter.
			if (method.equals(getViewMethod) && ((Integer) args[0]).intValue() < 0) {
				int positionToReturn = (Integer)args[0];
				View convertView = (View) args[1];
				ViewGroup parent = (ViewGroup) args[2];
				if (positionToReturn < 0)
				{
					SpinnerDummyItem si = new SpinnerDummyItem(spinner.owner);
					View promptView = si.getView(LayoutInflater.from(spinner.getContext()), parent, convertView);

					// -1 keeps the layout's own label width; any other value fixes the width of
					// the prompt label.
					if ( spinner.labelWidth != -1){
						((TextView)promptView.findViewById(R.id.label)).setWidth(spinner.labelWidth);
					}
					((TextView)promptView.findViewById(R.id.label)).setText(spinner.prompt);
					result = promptView;

				}
				else
				{
					result = adapter.getView(positionToReturn, convertView, parent);
				}
			} else {
				result = method.invoke(adapter, args);
			}

			return result;
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so callers see the adapter's own exception.
			throw e.getTargetException();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
