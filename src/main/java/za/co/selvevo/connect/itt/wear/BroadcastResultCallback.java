/*
 * Completion callback that OutgoingWearService attaches to each message drained from the session's
 * message queue; onResult reads whether the send succeeded.
 */
package za.co.selvevo.connect.itt.wear;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class BroadcastResultCallback implements ResultCallback<Result> {

    final OutgoingWearService service;

    BroadcastResultCallback(final OutgoingWearService service) {
        this.service = service;
    }

    @Override
    public final void onResult(final Result result) {
        result.getStatus().isSuccess();
    }

}
