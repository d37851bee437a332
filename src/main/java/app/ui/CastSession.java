/*
 * Runs the phone side of a cast session: it keeps a move tree and the position being shown, sends
 * commands such as jump and mark_studied to the session's command endpoint with its token, builds
 * the remote's buttons and Stockfish panel, and analyses the current position. Nearly every public
 * action first checks canControl. That check requires the session not closed, a nonzero castState
 * accepted by the activity as its current generation, and ready set. navigate moves
 * moveTree.current and then calls scheduleRefresh, which snapshots ply and pathIndices and posts a
 * debounced DeferredTask. syncPosition sends that snapshot as a jump, skipping repeats and
 * queueing behind a send in flight. close cancels both pending tasks, stops the engine and resets
 * the flags, so later gated calls do nothing.
 */
package app.ui;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Fields are public and mutable because helper callbacks such as DeferredTask and the command
 * callbacks are built with this instance and read or change its state.
 */
public final class CastSession {
    public final MainActivity activity;
    /**
     * Generation number of the cast. Zero means no cast, and any other value counts only while the
     * activity reports it as current.
     */
    public int castState;
    public boolean enabled;
    public final String sessionId;
    public final String token;
    /**
     * Kept equal to studiedUrls.size() by loadStudied, but until then it is whatever the
     * constructor was given.
     */
    public int studiedCount;
    public final LinkedHashSet studiedUrls;
    public final Function0 onEnd;
    public boolean ready;
    /**
     * pendingStatus and remoteMode hold the last text and color passed to queueStatus. remoteMode
     * starts as the muted text color.
     */
    public String pendingStatus;
    public JSONObject statusJson;
    public int remoteMode;
    public GameTree moveTree;
    /**
     * ply and pathIndices are a snapshot taken at construction and by scheduleRefresh.
     * syncPosition sends this snapshot, so it can lag behind moveTree.current.
     */
    public int ply;
    public List pathIndices;
    public boolean busy;
    /**
     * Views that updateStudiedButtons disables and fades once the current page is studied.
     */
    public final ArrayList dimmableViews;
    public TextView plyView;
    public TextView studiedView;
    public SeekBar slider;
    public TextView prevButton;
    public TextView nextButton;
    public TextView engineButton;
    public LinearLayout evalPanel;
    public List evalLines;
    public boolean evalEnabled;
    /**
     * Bumped once for each client_command_id that send generates, so ids stay distinct even within
     * one nanosecond reading.
     */
    public long commandCounter;
    public DeferredTask scheduledTask;
    /**
     * lastJumpKey and lastJumpPly identify the last jump, so that syncPosition can skip sending an
     * identical one.
     */
    public String lastJumpKey;
    public int lastJumpPly;
    public boolean jumpQueued;
    public DeferredTask jumpTask;
    /**
     * sending is true while a jump from syncPosition is in flight. pendingSync records that
     * another sync was requested meanwhile.
     */
    public boolean sending;
    public boolean pendingSync;
    public boolean sentOnce;
    /**
     * lastNavTime and lastNavKind are the time and kind of the last navigation that moved the
     * position, used for the 120 ms repeat filter.
     */
    public long lastNavTime;
    public String lastNavKind;
    public boolean closed;
    public int progressMax;
    public TextView statusView;

    /**
     * Copies the initial studied URLs into an insertion-ordered set and snapshots the tree's
     * current ply and path. Setting lastJumpPly to -1 makes the first syncPosition always send,
     * even at the root, where the ply would be compared against -1.
     */
    public CastSession(MainActivity activity, String sessionId, String token, JSONObject statusJson, GameTree moveTree,
            Function0 onEnd, boolean enabled, int studiedCount, List initialStudiedUrls, int progressMax) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.token = token;
        this.statusJson = statusJson;
        this.moveTree = moveTree;
        this.onEnd = onEnd;
        this.evalLines = EmptyList.INSTANCE;
        this.studiedCount = studiedCount;
        this.studiedUrls = new LinkedHashSet<>(initialStudiedUrls);
        this.dimmableViews = new ArrayList<>();
        this.enabled = enabled;
        this.remoteMode = Palette.textMuted;
        MoveNode current = this.moveTree.current;
        this.ply = current.ply;
        this.pathIndices = GameTree.pathTo(current);
        this.lastJumpPly = -1;
        this.lastJumpKey = "";
        this.lastNavKind = "";
        this.progressMax = progressMax;
    }

    /**
     * Builds a compact rounded button. Labels of at most two characters get 20sp text, for example
     * "<", and longer ones such as "Mark" get 14sp. The click runs action through
     * ActionClickListener variant 0.
     */
    public static TextView createSmallButton(Function0 action, MainActivity activity, String label, String description) {
        TextView view = new TextView(activity);
        view.setText(label);
        view.setContentDescription(description);
        // 17 is Gravity.CENTER, centering the label both ways.
        view.setGravity(17);
        view.setTextSize(label.length() <= 2 ? 20.0F : 14.0F);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setIncludeFontPadding(false);
        view.setTextColor(Palette.textPrimary);
        view.setBackground(createButtonBackground(activity, Color.rgb(25, 35, 44), Color.rgb(13, 20, 27),
                ScreenViews.withAlpha(Palette.accent, 58), activity.dp(14)));
        // Each button gets a fresh animator, because a StateListAnimator is bound to the one view
        // it is set on.
        view.setStateListAnimator(createPressAnimator());
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new ActionClickListener(action, 0));
        return view;
    }

    public static TextView createLabel(MainActivity activity, String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(14.0F);
        view.setIncludeFontPadding(false);
        return view;
    }

    // Bits of mask reset optional arguments: 2 drops onDone, 4 drops onError, 8 sets scoutActive.
    public static void sendCommand(CastSession cast, JSONObject command, Function1 onDone, Function0 onError, int mask)
            throws JSONException {
        // For example, markStudied passes 12, which is 4 plus 8: onError is dropped and
        // scoutActive is set, while onDone is kept. syncPosition passes 8, keeping both callbacks.
        cast.send(command, (mask & 2) != 0 ? null : onDone, (mask & 4) != 0 ? null : onError, (mask & 8) != 0);
    }

    // Shrinks the view slightly while pressed and restores it on release.
    public static StateListAnimator createPressAnimator() {
        StateListAnimator animator = new StateListAnimator();
        AnimatorSet pressed = new AnimatorSet();
        // The animators have no target and a single end value. The StateListAnimator targets its
        // view, and each animation starts from the view's current scale.
        pressed.playTogether(ObjectAnimator.ofFloat(null, "scaleX", new float[]{0.93F}),
                ObjectAnimator.ofFloat(null, "scaleY", new float[]{0.93F}));
        pressed.setDuration(90L);
        AnimatorSet released = new AnimatorSet();
        released.playTogether(ObjectAnimator.ofFloat(null, "scaleX", new float[]{1.0F}),
                ObjectAnimator.ofFloat(null, "scaleY", new float[]{1.0F}));
        released.setDuration(170L);
        // Order matters here, because the first state set that matches wins. The empty set matches
        // every state, so it must come after the pressed entry.
        animator.addState(new int[]{android.R.attr.state_pressed}, pressed);
        animator.addState(new int[0], released);
        return animator;
    }

    /**
     * Same construction as createSmallButton but larger. Short labels get 24sp and longer ones
     * 15sp, with a 16dp radius, a stronger stroke alpha and listener variant 1.
     */
    public static TextView createLargeButton(Function0 action, MainActivity activity, String label, String description) {
        TextView view = new TextView(activity);
        view.setText(label);
        view.setContentDescription(description);
        view.setGravity(17);
        view.setTextSize(label.length() <= 2 ? 24.0F : 15.0F);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setIncludeFontPadding(false);
        view.setTextColor(Palette.textPrimary);
        view.setBackground(createButtonBackground(activity, Color.rgb(17, 34, 51), Color.rgb(9, 19, 32),
                ScreenViews.withAlpha(Palette.accent, 92), activity.dp(16)));
        view.setStateListAnimator(createPressAnimator());
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new ActionClickListener(action, 1));
        return view;
    }

    /**
     * The ripple draws over a top-to-bottom gradient with a 1dp stroke. Shape 0 is a rectangle,
     * rounded here by radius.
     */
    public static RippleDrawable createButtonBackground(MainActivity activity, int topColor, int bottomColor,
            int strokeColor, float radius) {
        GradientDrawable content = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{topColor, bottomColor});
        content.setShape(0);
        content.setCornerRadius(radius);
        content.setStroke(activity.dp(1), strokeColor);
        // An opaque white (-1) mask with the same corner radius keeps the ripple inside the
        // rounded shape.
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(0);
        mask.setCornerRadius(radius);
        mask.setColor(-1);
        return new RippleDrawable(ColorStateList.valueOf(ScreenViews.withAlpha(Palette.accent, 88)), content, mask);
    }

    /**
     * Status with the default muted color.
     */
    public static void postStatus(CastSession cast, String text) {
        cast.queueStatus(text, Palette.textMuted);
    }

    /**
     * Redraws the remote from moveTree. plyView, studiedView, slider, prevButton and nextButton
     * must already be assigned whenever canControl is true, as they are used without null checks.
     * The engine restarts only when startEval is set and both evalEnabled and the activity's
     * engine flag are on.
     */
    public final void refreshControls(boolean startEval) {
        if (canControl()) {
            int total = moveTree.fullPath().size();
            TextView plyView = this.plyView;
            // In a variation the count is the length of the path to the current node, not its ply.
            // For example, with a 40-ply main line and a 3-step path, the label reads "Variation
            // ply 3 / 40".
            plyView.setText(moveTree.isInVariation()
                    ? "Variation ply " + GameTree.pathTo(moveTree.current).size() + " / " + total
                    : "Ply " + moveTree.current.ply + " / " + total);
            TextView studiedView = this.studiedView;
            studiedView.setText(studiedCount + " studied");
            ProgressBar slider = this.slider;
            if (slider.getMax() != total) {
                slider.setMax(total);
            }
            // The slider position is the path length, clamped to 0..total. A variation path of 45
            // on a 40-ply line therefore shows 40.
            int targetProgress = GameTree.pathTo(moveTree.current).size();
            int clampedProgress = RangesKt.coerceIn(targetProgress, 0, slider.getMax());
            if (slider.getProgress() != clampedProgress) {
                slider.setProgress(clampedProgress);
            }
            View prevButton = this.prevButton;
            // 0.38 alpha marks a button with nowhere to go: previous at the root, next at a leaf.
            prevButton.setAlpha(moveTree.current.isRoot() ? 0.38F : 1.0F);
            View nextButton = this.nextButton;
            nextButton.setAlpha(moveTree.current.children.isEmpty() ? 0.38F : 1.0F);
            // Old lines are cleared before the redraw, so the panel shows "SF..." when eval is on
            // and "Off" when it is off, until new analysis arrives.
            evalLines = EmptyList.INSTANCE;
            updateEvalPanel(null);
            if (evalEnabled && activity.engineEnabled && startEval) {
                startEngine();
            }
        }
    }

    /**
     * A null array keeps the current set and only recounts. Otherwise the set is replaced, blank
     * entries are dropped and duplicates collapse, so ["a", " ", "a", "b"] gives a count of 2.
     */
    public final void loadStudied(JSONArray array) {
        Set urls = this.studiedUrls;
        if (array != null) {
            urls.clear();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String url = array.optString(i);
                if (StringsKt.isBlank(url)) {
                    url = null;
                }
                if (url != null) {
                    urls.add(url);
                }
            }
        }
        studiedCount = urls.size();
    }

    public final boolean canControl() {
        return isCastActive() && ready;
    }

    /**
     * Unlike canControl, this does not need ready, so status can be queued before the remote is
     * ready.
     */
    public final boolean isCastActive() {
        if (!closed) {
            int generation = this.castState;
            if (generation != 0 && activity.isCurrentGeneration(generation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closing runs only once, and a second call leaves onClosed unused. Both handler tasks are
     * removed, so no delayed refresh or eval fires after close.
     */
    public final void close(Function0 onClosed) {
        if (closed) {
            return;
        }
        closed = true;
        ready = false;
        pendingStatus = null;
        MainActivity activity = this.activity;
        DeferredTask task = this.scheduledTask;
        if (task != null) {
            activity.mainHandler.removeCallbacks(task);
        }
        this.scheduledTask = null;
        DeferredTask evalTask = this.jumpTask;
        if (evalTask != null) {
            activity.mainHandler.removeCallbacks(evalTask);
        }
        this.jumpTask = null;
        busy = false;
        pendingSync = false;
        sending = false;
        jumpQueued = false;
        sentOnce = false;
        // Stops the activity's shared engine, which startEngine may have created, not one owned by
        // this session.
        StockfishEngine engine = activity.engine;
        if (engine != null) {
            engine.stop();
        }
        evalEnabled = false;
        // onClosed runs last, when canControl already returns false.
        onClosed.invoke();
    }

    public final void markStudied() throws JSONException {
        if (!canControl()) {
            return;
        }
        JSONObject command = new JSONObject().put("command", "mark_studied");
        // The response goes to DesktopSyncCallback variant 0.
        sendCommand(this, command, new DesktopSyncCallback(this, 0), null, 12);
    }

    /**
     * Moves within moveTree by kind: "previous", "next", "first" or "last". Any other kind leaves
     * the position unchanged.
     */
    public final void navigate(String kind) {
        if (canControl()) {
            long now = SystemClock.elapsedRealtime();
            // Repeating the same navigation within 120 ms is ignored.
            if (!kind.equals(lastNavKind) || now - lastNavTime >= 120L) {
                // Captured before moving, so that a move which changes nothing can be detected
                // below.
                List previousPath = GameTree.pathTo(this.moveTree.current);
                switch (kind) {
                    case "previous": {
                        GameTree tree = this.moveTree;
                        MoveNode parent = tree.current.parent;
                        if (parent == null) {
                            break;
                        }
                        tree.current = parent;
                        break;
                    }
                    case "last": {
                        GameTree tree = this.moveTree;
                        MoveNode node = tree.current;
                        // Follow the remembered path while it matches, otherwise take the first child.
                        while (!node.children.isEmpty()) {
                            List path = GameTree.pathTo(node);
                            ArrayList children = node.children;
                            // Example: with selectedPath [0,2,1] at the root, the empty path is a
                            // prefix, so child 0 is taken. At path [0] it takes child 2 if that
                            // exists. Any mismatch or out-of-range index falls back to child 0.
                            int index = path.size() < tree.selectedPath.size()
                                    && CollectionsKt.take(tree.selectedPath, path.size()).equals(path)
                                    && ((Number) tree.selectedPath.get(path.size())).intValue() < children.size()
                                    ? ((Number) tree.selectedPath.get(path.size())).intValue() : 0;
                            node = (MoveNode) children.get(index);
                        }
                        tree.current = node;
                        // Reaching the end makes the walked path the new remembered path.
                        tree.selectedPath = GameTree.pathTo(node);
                        break;
                    }
                    case "next": {
                        this.moveTree.stepForward();
                        break;
                    }
                    case "first": {
                        GameTree tree = this.moveTree;
                        tree.current = tree.root;
                        break;
                    }
                    default:
                        break;
                }
                // Nothing moved, for example "previous" at the root or "next" at a leaf. The
                // controls are redrawn without analysis, and the time is not recorded, so the next
                // press is not filtered.
                if (GameTree.pathTo(this.moveTree.current).equals(previousPath)) {
                    refreshControls(false);
                    return;
                }
                lastNavKind = kind;
                lastNavTime = now;
                // "first" and "last" sync at once. Single steps wait 20 ms, so quick steps replace
                // one another and only the last one syncs.
                scheduleRefresh(!kind.equals("first") && !kind.equals("last") ? 20L : 0L);
                refreshControls(true);
            }
        }
    }

    /**
     * When canControl is false the command is dropped and neither callback runs.
     */
    public final void send(JSONObject command, Function1 onDone, Function0 onError, boolean scoutActive) throws JSONException {
        if (canControl()) {
            // An existing id is kept, so sending the same JSONObject again reuses its id. A new id
            // joins the session id, a nanosecond clock reading and the counter.
            if (!command.has("client_command_id")) {
                commandCounter += 1L;
                command.put("client_command_id",
                        sessionId + "-" + SystemClock.elapsedRealtimeNanos() + "-" + commandCounter);
            }
            String path = "/cast/api/mobile/sessions/" + sessionId + "/command/";
            MainActivity activity = this.activity;
            RemoteActionCallback onResponse = new RemoteActionCallback(this, onDone, activity, onError, 1);
            CommandErrorHandler onFailure = new CommandErrorHandler(this, scoutActive, command, onError);
            // The request goes to the session's command path with the session token.
            // RemoteActionCallback handles responses and CommandErrorHandler handles failures.
            activity.postJson(path, command, token, onResponse, onFailure);
        }
    }

    /**
     * Rebuilds the panel from scratch under a bold "Stockfish" header. A non-null mode wins, shown
     * in magenta. Next comes "Off" when eval is disabled, then "SF..." when there are no lines,
     * and otherwise one row per line.
     */
    public final void updateEvalPanel(String mode) {
        if (canControl()) {
            ViewGroup panel = this.evalPanel;
            if (panel != null) {
                panel.removeAllViews();
                MainActivity activity = this.activity;
                TextView engineText = new TextView(activity);
                engineText.setText("Stockfish");
                engineText.setTextColor(Palette.accent);
                engineText.setTextSize(13.0F);
                engineText.setTypeface(Typeface.DEFAULT_BOLD);
                engineText.setIncludeFontPadding(false);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.bottomMargin = activity.dp(8);
                this.evalPanel.addView(engineText, params);
                if (mode != null) {
                    this.evalPanel.addView(createLabel(activity, mode, Palette.magenta));
                    return;
                }
                if (!evalEnabled) {
                    this.evalPanel.addView(createLabel(activity, "Off", Palette.textMuted));
                    return;
                }
                if (evalLines.isEmpty()) {
                    this.evalPanel.addView(createLabel(activity, "SF...", Palette.textMuted));
                    return;
                }
                for (EvalLine evalLine : (List<EvalLine>) evalLines) {
                    LinearLayout line = new LinearLayout(activity);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    line.setGravity(Gravity.CENTER_VERTICAL);
                    line.setPadding(0, activity.dp(3), 0, activity.dp(3));
                    TextView scoreView = new TextView(activity);
                    scoreView.setText(evalLine.whiteScore);
                    scoreView.setTextColor(Palette.backgroundBlack);
                    scoreView.setTextSize(12.0F);
                    scoreView.setTypeface(Typeface.DEFAULT_BOLD);
                    scoreView.setGravity(17);
                    scoreView.setBackground(activity.createBackground(Palette.textPrimary, Palette.border, activity.dp(4)));
                    scoreView.setPadding(activity.dp(6), activity.dp(3), activity.dp(6), activity.dp(3));
                    LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(-2, -2);
                    scoreParams.rightMargin = activity.dp(8);
                    line.addView(scoreView, scoreParams);
                    TextView pvView = new TextView(activity);
                    pvView.setText(evalLine.pvSan);
                    pvView.setTextColor(Palette.textMuted);
                    pvView.setTextSize(13.0F);
                    pvView.setMaxLines(1);
                    pvView.setEllipsize(TextUtils.TruncateAt.END);
                    // Zero width with weight 1 makes the line take the space left after the score
                    // badge, and the text ends in an ellipsis when too long.
                    line.addView(pvView, new LinearLayout.LayoutParams(0, -2, 1.0F));
                    this.evalPanel.addView(line, new LinearLayout.LayoutParams(-1, -2));
                }
            }
        }
    }

    /**
     * Without resync, the status is posted and action runs at once. With resync, a jump to the
     * current ply is sent with no path, EngineCallback handles success, and action runs only as
     * the error callback.
     */
    public final void onReconnected(boolean resync, Function0 action) throws JSONException {
        if (!resync) {
            postStatus(this, "Desktop reconnected");
            action.invoke();
            return;
        }
        int currentPly = this.moveTree.current.ply;
        JSONObject command = new JSONObject().put("command", "jump").put("ply", currentPly);
        send(command, new EngineCallback(this, currentPly, 2), action, false);
    }

    public final void closeWithStatus(String status) {
        if (closed) {
            return;
        }
        // The check avoids building the task, since close would ignore it anyway.
        close(new UiTask(this, status, 3));
    }

    /**
     * The snapshot is taken now, not when the task runs. Any earlier pending task is removed, so
     * only the last call within the delay fires, and negative delays count as 0.
     */
    public final void scheduleRefresh(long delay) {
        if (!canControl()) {
            return;
        }
        MoveNode current = moveTree.current;
        this.ply = current.ply;
        this.pathIndices = GameTree.pathTo(current);
        DeferredTask task = this.scheduledTask;
        MainActivity activity = this.activity;
        if (task != null) {
            activity.mainHandler.removeCallbacks(task);
        }
        DeferredTask newTask = this.scheduledTask = new DeferredTask(0, this);
        activity.mainHandler.postDelayed(newTask, delay < 0L ? 0L : delay);
    }

    /**
     * Same debounce pattern as scheduleRefresh, but using the jumpTask slot and DeferredTask
     * variant 1, independent of scheduledTask.
     */
    public final void scheduleEval(long delay) {
        if (!canControl()) {
            return;
        }
        DeferredTask task = this.jumpTask;
        MainActivity activity = this.activity;
        if (task != null) {
            activity.mainHandler.removeCallbacks(task);
        }
        DeferredTask newTask = this.jumpTask = new DeferredTask(1, this);
        activity.mainHandler.postDelayed(newTask, delay < 0L ? 0L : delay);
    }

    /**
     * Sends the snapshot from scheduleRefresh, not moveTree.current. While a send is in flight it
     * only sets pendingSync, so any number of requests meanwhile collapse into one.
     */
    public final void syncPosition() {
        try {
            if (canControl()) {
                if (sending) {
                    pendingSync = true;
                    return;
                }
                int ply = this.ply;
                List path = this.pathIndices;
                // Indices are joined with commas and never truncated (limit -1). Path [0,2,1]
                // gives "0,2,1", and the root gives "".
                String pathKey = CollectionsKt.joinToString(path, ",", "", "", -1, "...", null);
                if (ply != lastJumpPly || !pathKey.equals(lastJumpKey)) {
                    // Set before sending, so a sync triggered during the request is deferred.
                    // MasterDbCallback and DeferredAction both get the ply and key that were sent.
                    sending = true;
                    JSONArray pathArray = new JSONArray();
                    for (Number segment : (List<Number>) path) {
                        pathArray.put(segment.intValue());
                    }
                    JSONObject payload = new JSONObject()
                            .put("command", "jump")
                            .put("ply", ply)
                            .put("path", pathArray);
                    sendCommand(this, payload, new MasterDbCallback(this, ply, pathKey, 0),
                            new DeferredAction(this, ply, pathKey), 8);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Rethrown unchanged so a JSONException can escape a method that declares no checked
            // exceptions.
            throw rethrow(thrown);
        }
    }

    public final void queueStatus(String status, int color) {
        if (!isCastActive()) {
            return;
        }
        // The text and color are kept even before the status view exists.
        this.pendingStatus = status;
        this.remoteMode = color;
        // Once the remote is built, the status shows on it at once.
        if (statusView != null) {
            statusView.setText(status);
            statusView.setTextColor(color);
        }
        String message = "Queued cast remote status before view init: " + status;
        activity.logEvent("CAST", message);
    }

    /**
     * Shows a centered modal popup with the coach email prefilled from the activity. "Close only"
     * and "Email and close" are built with the popup holder, so they can dismiss the popup.
     */
    public final void showEndSessionDialog() {
        if (canControl()) {
            MainActivity activity = this.activity;
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(1);
            layout.setPadding(activity.dp(16), activity.dp(16), activity.dp(16), activity.dp(16));
            layout.setBackground(activity.createBackground(Palette.panel, Palette.border, activity.dp(14)));
            TextView title = new TextView(activity);
            title.setText("End session");
            title.setTextColor(Palette.textPrimary);
            title.setTextSize(20.0F);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setIncludeFontPadding(false);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
            titleParams.bottomMargin = activity.dp(10);
            layout.addView(title, titleParams);
            EditText emailInput = activity.createTextInput("Coach email");
            // 33 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_EMAIL_ADDRESS (32).
            emailInput.setInputType(33);
            emailInput.setText(activity.castCoachEmail);
            emailInput.setSingleLine(true);
            emailInput.setSelectAllOnFocus(true);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1, activity.dp(48));
            inputParams.bottomMargin = activity.dp(10);
            layout.addView(emailInput, inputParams);
            // Filled in once the popup exists so the button actions can dismiss it.
            PopupWindow[] windows = new PopupWindow[1];
            Button closeButton = activity.createSecondaryButton("Close only", new UiTask(windows, this, 2));
            Button emailButton = activity.createPrimaryButton("Email and close",
                    new DialogActionTask(emailInput, activity, windows, this, 1));
            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(0, activity.dp(44), 1.0F);
            closeParams.rightMargin = activity.dp(8);
            buttons.addView(closeButton, closeParams);
            buttons.addView(emailButton, new LinearLayout.LayoutParams(0, activity.dp(44), 1.0F));
            layout.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
            // The width is the screen width minus 16dp on each side. Passing true makes the popup
            // focusable, so the email field can take the keyboard.
            PopupWindow window = new PopupWindow(layout,
                    activity.getResources().getDisplayMetrics().widthPixels - activity.dp(32), -2, true);
            window.setOutsideTouchable(true);
            // A transparent background lets the rounded panel show and enables dismissal by
            // touching outside.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setElevation(activity.dp(16));
            window.showAtLocation(activity.contentRoot(), 17, 0, 0);
            windows[0] = window;
        }
    }

    /**
     * Not gated by canControl, so callers check it themselves; refreshControls does. The engine is
     * created once and stored on the activity for reuse. The generation read at the start is
     * handed to both AnalysisCallback variants along with this session.
     */
    public final void startEngine() {
        MainActivity activity = this.activity;
        int generation = activity.screenGeneration;
        StockfishEngine engine = activity.engine;
        if (engine == null) {
            engine = new StockfishEngine(activity);
            activity.engine = engine;
        }
        updateEngineButton(true);
        // Analyses the current position's FEN at the activity's configured depth and line count.
        engine.analyze(moveTree.current.position.toFen(), activity.engineDepth, activity.engineLines,
                new AnalysisCallback(activity, generation, this, 0), new AnalysisCallback(activity, generation, this, 1));
    }

    public final void updateEngineButton(boolean loading) {
        if (canControl()) {
            TextView button = this.engineButton;
            if (button != null) {
                // Off shows "SF". While loading, or when there are no lines, it shows "SF...".
                // Otherwise it shows the whiteScore of the first line.
                button.setText(!evalEnabled
                        ? "SF"
                        : loading || CollectionsKt.firstOrNull(evalLines) == null ? "SF..." : ((EvalLine) CollectionsKt.first(evalLines)).whiteScore);
                // Accent color while eval is on, primary text color while off.
                button.setTextColor(evalEnabled ? Palette.accent : Palette.textPrimary);
            }
        }
    }

    // Disables the dimmable views once the current page URL has been studied.
    public final void updateStudiedButtons() {
        JSONObject status = this.statusJson;
        JSONObject urls;
        String htmlUrl;
        // A missing status, urls object or html value leaves the URL empty. An empty or blank URL
        // never counts as studied, so the views stay enabled.
        if (status != null && (urls = status.optJSONObject("urls")) != null) {
            htmlUrl = urls.optString("html");
        } else {
            htmlUrl = null;
        }
        if (htmlUrl == null) {
            htmlUrl = "";
        }
        boolean studied = !StringsKt.isBlank(htmlUrl) && studiedUrls.contains(htmlUrl);
        for (TextView view : (ArrayList<TextView>) dimmableViews) {
            view.setEnabled(!studied);
            // Studied views drop to 0.45 alpha.
            view.setAlpha(studied ? 0.45F : 1.0F);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, and the erased cast does nothing,
        // so the original throwable propagates. The method never returns; callers write "throw
        // rethrow(x)" only to satisfy flow analysis.
        throw (T) thrown;
    }
}
