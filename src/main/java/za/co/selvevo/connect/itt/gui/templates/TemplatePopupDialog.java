/*
 * Builds a popup dialog from a template: optional web content, one button per formcontrol element
 * and an optional dismiss button. Each formcontrol button carries its uiid, parent, type and value
 * as view tags. All of them share one TemplatePopupOptionClickListener, which reads those tags on
 * click to run onSelected, place a call or request another template. The dismiss button uses
 * PopupDismissClickListener, which closes the dialog and calls the TemplateDialogCallback.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;

public final class TemplatePopupDialog extends Dialog {
    private static final String TAG = TemplatePopupDialog.class.getSimpleName();

    public TemplatePopupDialog(Activity context, Template template, Runnable onSelected, TemplateDialogCallback callback) {
        super(context, R.style.AlertWindow);
        // Called from the constructor, so the dialog is fully populated when construction returns.
        populateDialog(context, template, onSelected, callback);
    }

    private void populateDialog(Activity context, Template template, Runnable onSelected, TemplateDialogCallback callback) {
        LinearLayout optionsHolder;
        // Must run before the findViewById calls below, which search this layout.
        setContentView(R.layout.zone_template_popup_dialog);
        String contentText = template.getElementValue("content", "text", "");
        WebView contentView = findViewById(R.id.content_text);
        // Empty content text hides the WebView instead of loading it.
        if (!TextUtils.isEmpty(contentText)) {
            // 0 is a fully transparent color, so the dialog background shows through.
            contentView.setBackgroundColor(0);
            contentView.getSettings().setSupportZoom(false);
            contentView.getSettings().setBuiltInZoomControls(false);
            WebViewLoader.loadTemplate(contentView, contentText);
        } else {
            contentView.setVisibility(View.GONE);
        }
        optionsHolder = findViewById(R.id.options_holder);
        // One listener serves every option button and tells them apart by their tags.
        View.OnClickListener optionListener = new TemplatePopupOptionClickListener(this, onSelected, context, ((FNBApp) context.getApplicationContext()).cache);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Buttons are added in the order elementsOfType returns the elements. None are added when
        // there are no formcontrol elements.
        for (Template.TemplateElement element : template.elementsOfType("formcontrol")) {
            View view = inflater.inflate(R.layout.dialog_option_active, null);
            Button optionButton = view.findViewById(R.id.button);
            String parent = element.getAttribute("parent");
            String label = element.getAttribute("label");
            String uiid = element.getAttribute("uiid");
            String type = element.getAttribute("type");
            String value = element.getAttribute("value");
            optionButton.setText(label);
            optionButton.setTag(R.string.UIID, uiid);
            optionButton.setTag(R.string.PARENT, parent);
            optionButton.setTag(R.string.TYPE, type);
            optionButton.setTag(R.string.VALUE, value);
            optionButton.setOnClickListener(optionListener);
            optionsHolder.addView(view);
        }
        String dismissButtonType = template.getElementValue("cancelbutton", "type", "");
        String dismissButtonText = template.getElementValue("cancelbutton", "text", "");
        // Needs non-blank text and a type of exactly DISMISS. Otherwise no dismiss button is
        // added, and this dialog never invokes the callback.
        if (!ViewUtils.isBlankOrNull(dismissButtonText) && !ViewUtils.isBlankOrNull(dismissButtonType) && "DISMISS".equals(dismissButtonType)) {
            final View.OnClickListener dismissListener = new PopupDismissClickListener(this, callback);
            View dismissOptionView = LayoutInflater.from(context).inflate(R.layout.dialog_option_normal, null);
            Button dismissButton = dismissOptionView.findViewById(R.id.button);
            dismissButton.setText(dismissButtonText);
            dismissButton.setOnClickListener(dismissListener);
            optionsHolder.addView(dismissOptionView);
        }
    }
}
