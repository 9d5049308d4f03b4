/*
 * Handles clicks on popup option buttons by reading the tags that TemplatePopupDialog set on them.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.CallActivity;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class TemplatePopupOptionClickListener implements View.OnClickListener {
    final Runnable onSelected;
    final Activity activity;
    final UiStateCache optionHandler;
    final TemplatePopupDialog dialog;

    TemplatePopupOptionClickListener(TemplatePopupDialog dialog, Runnable onSelected, Activity activity, UiStateCache optionHandler) {
        this.dialog = dialog;
        this.onSelected = onSelected;
        this.activity = activity;
        this.optionHandler = optionHandler;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes on every click, even when the type tag is blank and nothing else
        // happens.
        this.dialog.dismiss();
        String type = (String) view.getTag(R.string.TYPE);
        if (!ViewUtils.isBlankOrNull(type)) {
            // NETWORK_PROVIDER skips onSelected; every other non-blank type runs it first.
            if (!"NETWORK_PROVIDER".equals(type)) {
                this.onSelected.run();
            }
            if ("NETWORK_PROVIDER".equals(type)) {
                // Opens CallActivity with the VALUE tag as the number extra.
                this.activity.startActivity(new Intent(this.activity, CallActivity.class).putExtra("number", (String) view.getTag(R.string.VALUE)));
            } else if ("OPTION".equals(type)) {
                // OPTION also asks the UI state cache for the template named by the UIID and
                // PARENT tags. Other types only run onSelected.
                this.optionHandler.getTemplate((String) view.getTag(R.string.UIID), (String) view.getTag(R.string.PARENT));
            }
        }
    }
}
