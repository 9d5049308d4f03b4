/*
 * Selects a fixed row of the conversation list when run, so the selection can be posted to the
 * list's thread instead of applied at once.
 */
package za.co.selvevo.connect.itt.gui.templates;

final class SetSelectionRunnable2 implements Runnable
{
    final TemplateSMSConversationViewActivity activity;
    final int position;

    SetSelectionRunnable2(final TemplateSMSConversationViewActivity activity,
            final int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run()
    {
        activity.listView.setSelection(position);
    }
}
