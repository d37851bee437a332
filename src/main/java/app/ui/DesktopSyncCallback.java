/*
 * Handles JSON replies for a CastSession paired with a desktop, chosen by kind: 0 follows marking
 * a game studied, 1 follows a status poll, and any other kind follows a resync. The poll branch is
 * the main path. It applies a changed session version by rebuilding the move tree from the reply
 * and moving to the reported path or ply. It then resets jump bookkeeping and syncs the slider and
 * controls. Every branch writes only to shared CastSession fields, which later calls such as
 * updateStudiedButtons and refreshControls read.
 */
package app.ui;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DesktopSyncCallback implements Function1 {
    public final int kind;
    public final CastSession session;

    public DesktopSyncCallback(CastSession castSessionController, int i) {
        this.kind = i;
        this.session = castSessionController;
    }

    @Override
    public final Object invoke(Object obj) {
        String str;
        JSONObject optJSONObject;
        boolean z = true;
        switch (this.kind) {
            case 0:
                JSONObject response = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(response, "response");
                CastSession castSessionController = this.session;
                castSessionController.loadStudied(response.optJSONArray("studied_urls"));
                JSONObject jSONObject = castSessionController.statusJson;
                // The current game's html URL is read from statusJson.urls.html; a missing object,
                // a missing key or a blank string all end as null and add nothing.
                if (jSONObject != null && (optJSONObject = jSONObject.optJSONObject("urls")) != null) {
                    str = optJSONObject.optString("html");
                } else {
                    str = null;
                }
                if (str == null) {
                    str = "";
                }
                if (StringsKt.isBlank(str)) {
                    z = false;
                }
                if (!z) {
                    str = null;
                }
                // Because studiedUrls is a Set, adding a URL it already holds leaves the size
                // unchanged. With 3 entries that include the current URL the count stays 3, and
                // with 3 other entries it becomes 4.
                Set set = castSessionController.studiedUrls;
                if (str != null) {
                    set.add(str);
                }
                int size = set.size();
                castSessionController.studiedCount = size;
                TextView textView = castSessionController.studiedView;
                if (textView != null) {
                    textView.setText(size + " studied");
                }
                castSessionController.updateStudiedButtons();
                CastSession.postStatus(castSessionController, "Marked studied");
                return Unit.INSTANCE;
            case 1:
                JSONObject response2 = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(response2, "response");
                CastSession castSessionController2 = this.session;
                // busy is cleared before the canControl check, so a poll reply ends the busy state
                // even when control is not allowed.
                castSessionController2.busy = false;
                if (castSessionController2.canControl()) {
                    // progressMax holds the last applied session version. A reply without
                    // "version" defaults to it and so changes nothing; only a different number,
                    // higher or lower, is applied.
                    int optInt = response2.optInt("version", castSessionController2.progressMax);
                    if (optInt != castSessionController2.progressMax) {
                        castSessionController2.progressMax = optInt;
                        String optString = response2.optString("status");
                        // A closed or expired session closes the controller with a message and
                        // skips the move sync.
                        if (Intrinsics.areEqual(optString, "closed") || Intrinsics.areEqual(optString, "expired")) {
                            castSessionController2.closeWithStatus("That desktop session ended. Pair again to cast.");
                        } else {
                            castSessionController2.loadStudied(response2.optJSONArray("studied_urls"));
                            JSONObject optJSONObject2 = response2.optJSONObject("game");
                            if (optJSONObject2 != null) {
                                JSONObject optJSONObject3 = optJSONObject2.optJSONObject("mainline");
                                // The tree is rebuilt only when game.mainline.moves is an array;
                                // otherwise the new version is still recorded, but the current
                                // tree stays.
                                if ((optJSONObject3 != null ? optJSONObject3.optJSONArray("moves") : null) != null) {
                                    GameTree parseGameTree = ScreenViews.parseGameTree(optJSONObject2);
                                    // The ply falls back from the reply's current_ply to the
                                    // game's, then to 0. The path likewise prefers the reply's
                                    // current_path over the game's.
                                    int optInt2 = response2.optInt("current_ply", optJSONObject2.optInt("current_ply", 0));
                                    JSONArray optJSONArray = response2.optJSONArray("current_path");
                                    if (optJSONArray == null) {
                                        optJSONArray = optJSONObject2.optJSONArray("current_path");
                                    }
                                    List list = EmptyList.INSTANCE;
                                    if (optJSONArray != null) {
                                        list = new ArrayList();
                                        int length = optJSONArray.length();
                                        int i2 = 0;
                                        while (true) {
                                            if (i2 >= length) {
                                                break;
                                            }
                                            // A missing or non-numeric entry reads as -1, and any
                                            // negative entry discards the whole path. For example,
                                            // [0, 2, 1] is kept, while [0, "x"] becomes empty and
                                            // the ply is used instead.
                                            int optInt3 = optJSONArray.optInt(i2, -1);
                                            if (optInt3 < 0) {
                                                list = new ArrayList();
                                                break;
                                            }
                                            list.add(Integer.valueOf(optInt3));
                                            i2++;
                                        }
                                    }
                                    // A non-empty path takes precedence; only an empty or
                                    // discarded path falls back to goToPly.
                                    if (!list.isEmpty()) {
                                        parseGameTree.goToPath(list);
                                    } else {
                                        parseGameTree.goToPly(optInt2);
                                    }
                                    castSessionController2.moveTree = parseGameTree;
                                    castSessionController2.statusJson = ScreenViews.buildPairedGameJson(optJSONObject2);
                                    castSessionController2.enabled = response2.optBoolean("flipped", castSessionController2.enabled);
                                    // A pending scheduledTask is removed from the main handler and
                                    // jumpQueued is cleared, so nothing queued before this sync
                                    // runs after it.
                                    Runnable runnable = castSessionController2.scheduledTask;
                                    if (runnable != null) {
                                        castSessionController2.activity.mainHandler.removeCallbacks(runnable);
                                    }
                                    castSessionController2.scheduledTask = null;
                                    castSessionController2.jumpQueued = false;
                                    // ply, pathIndices and both lastJump fields are all taken from
                                    // the new current node. lastJumpKey is its path joined with
                                    // commas, for example "0,2,1", with no length limit (-1).
                                    castSessionController2.ply = castSessionController2.moveTree.current.ply;
                                    castSessionController2.pathIndices = GameTree.pathTo(castSessionController2.moveTree.current);
                                    castSessionController2.lastJumpPly = castSessionController2.moveTree.current.ply;
                                    castSessionController2.lastJumpKey = CollectionsKt.joinToString(GameTree.pathTo(castSessionController2.moveTree.current), ",", "", "", -1, "...", null);
                                    ProgressBar progressBar = castSessionController2.slider;
                                    if (progressBar != null) {
                                        // The slider's range is the full path length, and its
                                        // position is the current node's depth clamped to that
                                        // range. A 40-node path with the current node 12 deep
                                        // gives max 40, progress 12.
                                        progressBar.setMax(castSessionController2.moveTree.fullPath().size());
                                        ProgressBar progressBar2 = castSessionController2.slider;
                                        if (progressBar2 != null) {
                                            progressBar2.setProgress(RangesKt.coerceIn(GameTree.pathTo(castSessionController2.moveTree.current).size(), 0, progressBar2.getMax()));
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("slider");
                                            throw null;
                                        }
                                    }
                                    CastSession.postStatus(castSessionController2, castSessionController2.moveTree.isInVariation() ? "Synced desktop variation" : "Synced from desktop");
                                    castSessionController2.refreshControls(true);
                                    castSessionController2.updateStudiedButtons();
                                }
                            }
                        }
                    }
                    // scheduleEval is called with 250 after every reply that the session can act
                    // on, whether or not the version changed.
                    castSessionController2.scheduleEval(250L);
                }
                return Unit.INSTANCE;
            default:
                JSONObject it = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                CastSession castSessionController3 = this.session;
                // Records the current node's ply as lastJumpPly and reports the resync in the
                // status line; the reply's content is not read.
                castSessionController3.lastJumpPly = castSessionController3.moveTree.current.ply;
                CastSession.postStatus(castSessionController3, "Desktop resynced");
                return Unit.INSTANCE;
        }
    }
}
