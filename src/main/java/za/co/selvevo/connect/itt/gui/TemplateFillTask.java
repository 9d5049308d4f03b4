/*
 * Runs three AsyncTask steps in order. Progress shows on the UI thread, then each formcontrol
 * element's image loads on a worker thread. Only after that is the same template handed back to
 * the activity, so the screen opens with its images already loaded.
 */
package za.co.selvevo.connect.itt.gui;

import android.os.AsyncTask;

import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;

/**
 * Loads the images of a template's formcontrols that failed validation, then opens the template
 * without validating it again.
 */
final class TemplateFillTask extends AsyncTask<Object, Void, Void> {

    private final ZoneActivity activity;
    private final Template template;

    TemplateFillTask(ZoneActivity activity, Template template) {
        this.activity = activity;
        this.template = template;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected Void doInBackground(Object... params) {
        // A template with no formcontrol elements skips straight to opening.
        for (Template.TemplateElement element : template.elementsOfType("formcontrol")) {
            TemplateControl.loadImage(activity, element);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.openTemplate(template, true);
    }
}
