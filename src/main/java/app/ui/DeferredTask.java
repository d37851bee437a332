package app.ui;

import com.andromeda1957.chessnative.MainActivity;

/**
 * Posted work. Modes 0 and 1 expect a CastSession target and any other mode a MainActivity.
 * Another target type throws ClassCastException.
 */
public final class DeferredTask implements Runnable {
    public final int mode;
    public final Object target;

    public DeferredTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        String str;
        switch (this.mode) {
            case 0: {
                CastSession screen = (CastSession) this.target;
                // The pending reference is cleared before syncing, so a new sync can be scheduled
                // meanwhile.
                screen.scheduledTask = null;
                screen.syncPosition();
                return;
            }
            case 1: {
                CastSession screen = (CastSession) this.target;
                screen.jumpTask = null;
                // No request while another one is in progress. busy is set before sending, so
                // repeated jumps cannot start overlapping GETs.
                if (!screen.canControl() || screen.busy) {
                    return;
                }
                screen.busy = true;
                StringBuilder sb = new StringBuilder();
                sb.append("/cast/api/mobile/sessions/");
                str = screen.sessionId;
                sb.append(str);
                sb.append("/");
                DesktopSyncCallback syncCallback = new DesktopSyncCallback(screen, 1);
                MainActivity mainActivity = screen.activity;
                CastSessionCallback sessionCallback = new CastSessionCallback(screen, mainActivity);
                mainActivity.sendRequest("GET", sb.toString(), null, screen.token, syncCallback, sessionCallback);
                return;
            }
            default:
                ScreenViews.revealVisibleCards((MainActivity) this.target);
                return;
        }
    }
}
