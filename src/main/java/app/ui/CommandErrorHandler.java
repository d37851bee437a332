package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * The failure callback of every cast command. A gone session closes the remote; a first-level
 * command that fails once asks the desktop for its state and recovers from it; anything else is
 * shown and onError runs after it.
 */
public final class CommandErrorHandler implements Function2 {
    public final CastSession session;
    public final boolean scoutActive;
    public final JSONObject command;
    public final Function0 onError;

    public CommandErrorHandler(CastSession session, boolean scoutActive, JSONObject command, Function0 onError) {
        this.session = session;
        this.scoutActive = scoutActive;
        this.command = command;
        this.onError = onError;
    }

    @Override
    public final Object invoke(Object message, Object code) {
        CastSession cs = this.session;
        if (!cs.isCastActive()) {
            return Unit.INSTANCE;
        }
        if ("session_expired".equals(code) || "session_closed".equals(code) || "not_found".equals(code)) {
            cs.closeWithStatus("That desktop session ended. Pair again to cast.");
        } else if (this.scoutActive && !cs.sentOnce) {
            cs.sentOnce = true;
            cs.activity.sendRequest("GET", "/cast/api/mobile/sessions/" + cs.sessionId + "/", null, cs.token,
                    new RemoteActionCallback(cs, cs.activity, this.command, this.onError, 2),
                    new CardContentBuilder(cs, cs.activity, this.onError, 0));
        } else {
            cs.queueStatus("Desktop command failed: " + message, Palette.magenta);
            cs.activity.logEvent("CAST", "Cast command failed " + (code == null ? "network" : code) + ": " + message);
            if (this.onError != null) {
                this.onError.invoke();
            }
        }
        return Unit.INSTANCE;
    }
}
