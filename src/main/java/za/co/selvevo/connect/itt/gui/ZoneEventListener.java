/*
 * Routes application events to a ZoneActivity, mapping each handled EventType to one activity
 * call. These calls finish the activity, hide the connectivity warning, build an error dialog,
 * launch a cached template, rebuild the drawer, pass on permission results, open an error page, or
 * forward image, media, phone and location updates. Events that fromEvent maps to null are
 * ignored, as are types with no case.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.controls.ErrorDialog;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class ZoneEventListener implements EventListener {
    final ZoneActivity activity;

    ZoneEventListener( ZoneActivity activity ) {
        this.activity = activity;
    }

    @Override
    final synchronized public void onEvent( Context context, EventBase event ) {
        EventType info = EventType.fromEvent( event );
        if( info != null )
            switch( info ) {
                case CM_DISCONNECTED: {
                    // Disconnected so finish this immediately!
                    this.activity.finish();
                    break;
                }
                case CM_ONLINE: {
                    // We are online!
                    this.activity.hideConnectivityLost();
                    break;
                }
                case CM_ERROR: {
                    // Connectivity error: prepare the error dialog.
                    final ZoneActivity zone = this.activity;
                    event.getInt( "code", 0 );
                    final String message = event.getString( "message" );
                    // The flag is set before the dialog is built. If construction throws, it stays
                    // true and connectivityDialog keeps its earlier value.
                    zone.connectivityLost = true;
                    try {
                        zone.connectivityDialog = new ErrorDialog( zone, message );
                        // Separate dismiss and cancel listeners are attached, so both ways of
                        // closing the dialog are handled.
                        zone.connectivityDialog.setOnDismissListener( new ErrorDialogDismissListener( zone ) );
                        zone.connectivityDialog.setOnCancelListener( new ErrorDialogCancelListener( zone ) );
                    }
                    catch( Throwable ex ) {
                        // Failures while creating the dialog are ignored.
                    }
                    break;
                }
                case UIM_UPDATED: {
                    // UI Model was received!
                    event.getString( "key" );
                    final String uiid = event.getString( "uiid" );
                    // The template cache lives on the application object, so this cast requires
                    // the application to be an FNBApp.
                    final UiStateCache cache = ( (FNBApp) this.activity.getApplication() ).cache;
                    if( cache.hasTemplate( uiid ) ) {
                        // Even after hasTemplate succeeds, a null result from getTemplate is
                        // skipped rather than launched.
                        final Template template = cache.getTemplate( uiid, "" );
                        if( template != null )
                            this.activity.launchTemplate( template, false, false );
                    }
                    break;
                }
                case UIM_TABS: {
                    // Rebuilds the drawer from the activity's current template.
                    this.activity.setupDrawer( this.activity.template );
                    break;
                }
                case DM_UPDATED: {
                    // The keys array is passed first and the parents array second, both read
                    // straight from the event.
                    this.activity.onPermissionResult( event.getStringArray( "keys" ),
                            event.getStringArray( "parents" ) );
                    break;
                }
                case DM_ERROR: {
                    // Show the error page.
                    event.getString( "request" );
                    event.getInt( "code", 0 );
                    final String message = event.getString( "message" );
                    // Request code 1001 identifies this error page when its result returns to the
                    // activity through onActivityResult.
                    this.activity.startActivityForResult( new Intent( this.activity, ZoneErrorPage.class ).putExtra( "message", message ), 1001 );
                    break;
                }
                case IMAGES_UPDATED: {
                    // Images were received!
                    this.activity.refreshIcons( event.getString( "key" ) );
                    break;
                }
                case MEDIA_UPDATED: {
                    // Media was received!
                    this.activity.onMessage( event.getString( "key" ) );
                    break;
                }
                case PHONE_INCOMING: {
                    // Incoming call event!
                    this.activity.showIncomingCall( event.getString( "number" ) );
                    break;
                }
                case LOCATION_UPDATED: {
                    // Location event!
                    this.activity.applyGpsAccuracy( this.activity.template,
                            (Location) event.getParcelable( "location" ) );
                    break;
                }
            }
    }
}
