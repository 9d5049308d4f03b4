/*
 * Shares an element's fixed subject and message through the system share sheet. createView
 * inflates the button layout and registers this control as the click listener. onClick builds a
 * plain-text send intent and shows a chooser. setValue only records a VALUE tag.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Button for SOCIALSHARE elements: a tap offers "subject" and "message" as plain text to the
 * apps that can send it, as TemplateSocialShareViewActivity does for a whole screen.
 */
public class SocialShareControl extends TemplateControl implements View.OnClickListener {

    private final String label;
    final String subject;
    final String message;

    private SocialShareControl(TemplateElement element) {
        super(element, false, false);
        // A null label becomes empty text; subject and message stay as given and are checked only
        // when tapped.
        this.label = ViewUtils.nullToEmpty(element.getAttribute("label"));
        this.subject = element.getAttribute("subject");
        this.message = element.getAttribute("message");
    }

    public static SocialShareControl create(TemplateElement element) {
        if (element != null && element.getAttribute("type").equals("SOCIALSHARE")) {
            return new SocialShareControl(element);
        }
        return null;
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.control_button, parent, false);
        Button button = view.findViewById(R.id.button);
        button.setText(label);
        // The control itself listens, so onClick reads its own subject and message rather than
        // view tags.
        button.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Blank or missing fields are left out of the intent, so with neither set the chooser
        // still opens, with no text.
        if (!ViewUtils.isBlankOrNull(subject))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!ViewUtils.isBlankOrNull(message))
            intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        // The chooser has no title and makes the user pick an app each time, instead of a default
        // app taking the intent.
        v.getContext().startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public final void setValue(View view, String value) {
        view.setTag(R.string.VALUE, value);
    }

    @Override
    public final void bindView(View view) {
    }
}
