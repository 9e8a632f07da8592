/*
 * Asks AppDataLoader whether new content is available and reports the reply through onTrue,
 * onFalse or onError events. execute reads the Run Mode input to decide whether to ask now. It
 * asks every time, or only when the app's resumed or open event is not yet recorded in
 * AppEventTracker. The ResponseListener callbacks map a connection to onStart, a reply parsed by
 * ContentStatusResponse to the status events, and a failure to onError.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.util.Log;

import com.quaberix.flexcoder2.activities.AppEventTracker;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ResponseListener;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.managers.AppDataLoader;

public final class UpdateCheckFunction extends Action implements ResponseListener {

    private final String runModeKey = "Run Mode";

    private final String onceOpenValue = "ONCE_OPEN";
    private final String onceForegroundValue = "ONCE_FOREGROUND";

    public UpdateCheckFunction(Context context) {
        super(context, 0, UPDATE_CHECK_TYPE);
    }

    private static RunMode parseRunMode(String string) {
        RunMode runMode;
        try {
            // Spaces become underscores, so "ONCE ON OPEN APPLICATION" maps to
            // ONCE_ON_OPEN_APPLICATION. The match is case-sensitive, and null or unknown text
            // gives NONE.
            runMode = RunMode.valueOf(string.replaceAll(" ", "_"));
        } catch (Exception e) {
            runMode = RunMode.NONE;
        }
        return runMode;
    }

    @Override
    public final String execute() {
        try {
            RunMode runMode = parseRunMode(getInput(runModeKey).getDisplayValue());
            boolean toContinue;

            switch (runMode) {
                case ALWAYS: {
                    toContinue = true;
                    break;
                }
                case ONCE_ON_GO_FOREGROUND: {
                    // Asks only while DynamicActivity.isResumed is set and no foreground event has
                    // been recorded yet. Recording the event at once keeps later executions from
                    // asking again while the tracker holds it.
                    toContinue = DynamicActivity.isResumed && !AppEventTracker.hasEvent(AppEventTracker.APP_FOREGROUND_EVENT);
                    if (toContinue) {
                        AppEventTracker.registerEvent(AppEventTracker.APP_FOREGROUND_EVENT);
                    }
                    break;
                }
                case ONCE_ON_OPEN_APPLICATION: {
                    // Follows the same pattern, keyed on DynamicActivity.isForeground and the open
                    // event.
                    toContinue = DynamicActivity.isForeground && !AppEventTracker.hasEvent(AppEventTracker.APP_OPEN_EVENT);
                    if (toContinue) {
                        AppEventTracker.registerEvent(AppEventTracker.APP_OPEN_EVENT);
                    }
                    break;
                }
                default: {
                    toContinue = false;
                    break;
                }
            }

            if (toContinue) {
                AppDataLoader appDataLoader = AppDataLoader.getInstance();
                // Passes this action as the listener, so results arrive through the
                // ResponseListener methods below.
                appDataLoader.checkContentAvailable(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Registers the four events that the callbacks fire.
     */
    @Override
    public final void registerListeners() {
        EventList actionTrue = new EventList(itemContext, EventList.onTrue);
        this.events.add(actionTrue);

        EventList actionFalse = new EventList(itemContext, EventList.onFalse);
        this.events.add(actionFalse);

        EventList actionError = new EventList(itemContext, EventList.onError);
        this.events.add(actionError);

        EventList actionStart = new EventList(itemContext, EventList.onStart);
        this.events.add(actionStart);
    }

    /**
     * The certificate flag is not used; every failure fires onError.
     */
    @Override
    public final void onError(Exception e, boolean isCertificateError) {
        fireEvent(EventList.onError);
    }

    @Override
    public final void onHttpConnect(String result) {
        fireEvent(EventList.onStart);
    }

    @Override
    public final void onReturn(byte[] result) {
        // A null or empty reply fires no event at all.
        if ((result != null) && (result.length > 0)) {
            ContentStatusResponse response = ContentStatusResponse.parse(result);

            String statusText = "null";
            if (response.status != null) {
                statusText = response.status;
            }

            // Logged at error level under a fixed tag, whatever the status.
            Log.e("IsConUpdateAva-onReturn", new StringBuilder().append("Status => ").append(statusText).toString());

            // parse never leaves status null. It maps a missing or malformed reply to "-1", which
            // lands on onError.
            if (response.status.equalsIgnoreCase("1")) {
                fireEvent(EventList.onTrue);
            } else if (response.status.equalsIgnoreCase("0")) {
                fireEvent(EventList.onFalse);
            } else {
                fireEvent(EventList.onError);
            }
        }
    }
}
