/*
 * Records which button was pressed in CallGsmDialog.mode, 0 for continue and 1 for cancel, then
 * dismisses the dialog. A click on any other view leaves mode unchanged but still dismisses.
 */
package za.co.selvevo.connect.itt.gui;

import android.view.View;

import za.co.selvevo.connect.session.R;

final class ContinueCancelClickListener implements View.OnClickListener
{
	final CallGsmDialog dialog;

	ContinueCancelClickListener(final CallGsmDialog dia)
	{
		this.dialog = dia;
	}

	@Override
	public final void onClick(final View view)
	{
		switch (view.getId())
		{
			case R.id.button_continue:
				this.dialog.mode = 0;
			break;
			case R.id.button_cancel:
				this.dialog.mode = 1;
			break;
		}
		this.dialog.dismiss();
	}
}
