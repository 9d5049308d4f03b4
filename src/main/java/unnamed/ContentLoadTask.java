package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import za.co.selvevo.connect.itt.appwidget.FNBAppWidgetProvider;

/**
 * Loads a widget's content: shows the widget's progress bar, then tells the provider the content
 * is loaded (ACTION_APPWIDGET_CONTENT_LOADED), which hides it and draws the content. The widgets
 * show their own fixed text, so there is nothing to fetch in between.
 */
public final class ContentLoadTask extends AsyncTask<Void, Void, Void> {

	private final FNBAppWidgetProvider provider;
	private final Context context;
	private final int appWidgetId;

	public ContentLoadTask(FNBAppWidgetProvider provider, Context context, int appWidgetId) {
		this.provider = provider;
		this.context = context;
		this.appWidgetId = appWidgetId;
	}

	@Override
	protected final void onPreExecute() {
		provider.setProgressVisible(context, appWidgetId, true);
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		context.sendBroadcast(new Intent(context, provider.getClass())
				.setAction("za.co.selvevo.connect.itt.appwidget.ACTION_APPWIDGET_CONTENT_LOADED")
				.putExtra("extra_appwidget_id", appWidgetId));
	}

}
