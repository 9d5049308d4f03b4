/*
 * Turns a dial intent into an "outgoing-call" request. It takes the number from the intent's data
 * URI with spaces removed and hands it, with a fixed UI id, to ZoneWelcomeActivity, then closes.
 */
package za.co.selvevo.connect.itt.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DialerActivity extends Activity { 
    public static String tag = DialerActivity.class.getSimpleName();
    public static String uiId = "ui.android.phone.dialer";
    public static String callType = "outgoing-call";
    public String dialedNumber;
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        Intent callIntent = getIntent();
        if (callIntent.getDataString()!=null) {
            // getSchemeSpecificPart drops the scheme, so "tel:082 123 4567" becomes "0821234567"
            // once the spaces are removed.
            dialedNumber = callIntent.getData().getSchemeSpecificPart().replaceAll(" ","");
        }
        if (
                (uiId!=null) 
                & (callType!=null) 
                & (dialedNumber!=null)
        ) {
            // CLEAR_TOP together with SINGLE_TOP brings an existing ZoneWelcomeActivity forward
            // instead of stacking a new one, and the number travels in the "parent" extra.
            Intent i = new Intent(this, ZoneWelcomeActivity.class)
                    .setFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    .putExtra("type", callType)
                    .putExtra("uiid", uiId)
                    .putExtra("parent", dialedNumber);
            if (i!=null) {
                startActivity(i);
            }
        }
        // Finishes whether or not a number was found, so this activity never stays on screen.
        finish();

    } 
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
}
