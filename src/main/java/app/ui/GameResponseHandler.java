/*
 * Handles a JSON response for one of two screens, chosen by mode. Mode 0 redraws a player's game
 * list. Any other mode builds a full analysis screen from a game record. The handler captures a
 * generation number when the request is made and does nothing unless the activity still reports
 * that generation as current. In analysis mode it parses the start position, builds the move tree,
 * jumps to a starting ply, attaches annotation text to tree nodes, then hands everything to a new
 * GameScreen.
 */
package app.ui;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.andromeda1957.chessnative.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GameResponseHandler implements Function1 {
    /**
     * 0 selects the player-results view; any other value selects the analysis view.
     */
    public final int mode;
    public final MainActivity activity;
    public final int generation;
    /**
     * Mode 0 treats this as the player name String; the other mode treats it as the Function0 that
     * the new screen's back button runs.
     */
    public final Object payload;
    /**
     * Mode 0 passes it to DeferredAction; the analysis mode uses it as the ply to open the game
     * at.
     */
    public final int startIndex;

    public GameResponseHandler(MainActivity mainActivity, int i, Object obj, int i2, int i3) {
        this.mode = i3;
        this.activity = mainActivity;
        this.generation = i;
        this.payload = obj;
        this.startIndex = i2;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.startIndex;
        Object obj2 = this.payload;
        int i2 = this.generation;
        switch (this.mode) {
            case 0:
                JSONObject jSONObject = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(jSONObject, "json");
                MainActivity mainActivity = this.activity;
                // Nothing is touched, not even the old content, unless isCurrentGeneration accepts
                // the generation captured with the request.
                if (mainActivity.isCurrentGeneration(i2)) {
                    mainActivity.getContentLayout().removeAllViews();
                    String name = (String) obj2;
                    ScreenViews.showPlayerHeader(mainActivity, name);
                    String message = jSONObject.optString("message");
                    Intrinsics.checkNotNull(message);
                    // A blank message and the literal text "null" are both treated as no message.
                    if (!StringsKt.isBlank(message) && !message.equals("null")) {
                        MainActivity.showNotice(mainActivity, message);
                    }
                    ScreenViews.showGameResults(mainActivity, jSONObject, new DeferredAction(mainActivity, name, i), new CastMenuHandler(mainActivity, name, 17));
                }
                return Unit.INSTANCE;
            default:
                JSONObject jSONObject2 = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(jSONObject2, "json");
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.isCurrentGeneration(i2)) {
                    mainActivity2.getContentLayout().removeAllViews();
                    JSONObject optJSONObject = jSONObject2.optJSONObject("mainline");
                    // Both a missing "mainline" object and a missing "initial_fen" end up as an
                    // empty string, which the next check replaces with the standard initial
                    // position.
                    String optString = optJSONObject != null ? optJSONObject.optString("initial_fen") : null;
                    if (optString == null) {
                        optString = "";
                    }
                    if (StringsKt.isBlank(optString)) {
                        optString = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
                    }
                    // Display names win over raw names, and each side defaults to a fixed label if
                    // both names are missing.
                    String optString2 = jSONObject2.optString("display_white", jSONObject2.optString("white", "White"));
                    String optString3 = jSONObject2.optString("display_black", jSONObject2.optString("black", "Black"));
                    // Result and date are kept only if non-blank and joined with " · ". For
                    // example, "1-0" and "2020.01.01" give "1-0 · 2020.01.01"; a blank date gives
                    // "1-0"; if both are blank, the subtitle falls back to "Game analysis".
                    Iterable iterable = CollectionsKt.listOf(new String[]{jSONObject2.optString("result"), jSONObject2.optString("date")});
                    ArrayList arrayList = new ArrayList();
                    for (Object next : iterable) {
                        String str = (String) next;
                        Intrinsics.checkNotNull(str);
                        if (!StringsKt.isBlank(str)) {
                            arrayList.add(next);
                        }
                    }
                    // Arguments are separator, prefix, postfix, limit -1 (no limit) and the
                    // truncation marker, which is unused when there is no limit.
                    String joinToString = CollectionsKt.joinToString(arrayList, " · ", "", "", -1, "...", null);
                    String str2 = optString2 + " – " + optString3;
                    mainActivity2.updateHeader(str2, StringsKt.isBlank(joinToString) ? "Game analysis" : joinToString);
                    // A FEN that does not parse falls back to the starting position instead of
                    // failing, so a bad record still opens.
                    ChessPosition parseFen = ScreenViews.parseFen(optString);
                    if (parseFen == null) {
                        parseFen = ChessPosition.STARTING_POSITION;
                    }
                    // The moves array may be null when mainline is absent; buildMoveTree is then
                    // given null.
                    GameTree buildMoveTree = ScreenViews.buildMoveTree(parseFen, optJSONObject != null ? optJSONObject.optJSONArray("moves") : null);
                    // Positions the tree at the requested ply before any annotations are attached;
                    // attaching notes does not move current.
                    buildMoveTree.goToPly(i);
                    JSONObject optJSONObject2 = jSONObject2.optJSONObject("annotation");
                    if (optJSONObject2 != null) {
                        String optString4 = optJSONObject2.optString("intro");
                        Intrinsics.checkNotNull(optString4);
                        if (StringsKt.isBlank(optString4)) {
                            optString4 = null;
                        }
                        if (optString4 != null) {
                            // The intro text is stored as a string in the root node's variations
                            // list, the same list that move notes go into below.
                            buildMoveTree.root.variations.add(optString4);
                        }
                        JSONArray optJSONArray = optJSONObject2.optJSONArray("notes");
                        if (optJSONArray != null) {
                            // The mainline is computed once and reused for every note; notes never
                            // attach to side variations.
                            ArrayList mainLine = buildMoveTree.mainline();
                            int length = optJSONArray.length();
                            for (int i3 = 0; i3 < length; i3++) {
                                JSONObject optJSONObject3 = optJSONArray.optJSONObject(i3);
                                if (optJSONObject3 != null) {
                                    String optString5 = optJSONObject3.optString("text");
                                    Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
                                    String obj3 = StringsKt.trim(optString5).toString();
                                    if (!StringsKt.isBlank(obj3)) {
                                        // move_no defaults to -1; any value of zero or below
                                        // matches every move number.
                                        int optInt = optJSONObject3.optInt("move_no", -1);
                                        String optString6 = optJSONObject3.optString("side");
                                        Intrinsics.checkNotNullExpressionValue(optString6, "optString(...)");
                                        String lowerCase = optString6.toLowerCase(Locale.ROOT);
                                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                                        String optString7 = optJSONObject3.optString("san");
                                        Intrinsics.checkNotNullExpressionValue(optString7, "optString(...)");
                                        String normalizeSan = ScreenViews.normalizeSan(optString7);
                                        // Attach the note to the mainline move matching its move number, side and SAN;
                                        // failing that, to the first move with the same SAN.
                                        Iterator it = mainLine.iterator();
                                        Object candidate;
                                        while (true) {
                                            if (!it.hasNext()) {
                                                candidate = null;
                                                break;
                                            }
                                            candidate = it.next();
                                            MoveNode moveNode = (MoveNode) candidate;
                                            MoveNode moveNode2 = moveNode.parent;
                                            ChessPosition chessPosition2 = moveNode2 != null ? moveNode2.position : null;
                                            boolean z = false;
                                            // The mover's colour is read from the parent position;
                                            // a node without a parent counts as black.
                                            boolean z2 = chessPosition2 != null && chessPosition2.whiteToMove;
                                            // (ply + 1) / 2 turns a ply into a full-move number:
                                            // ply 1 and ply 2 give 1, and ply 3 gives 2, so
                                            // white's and black's moves share a number.
                                            boolean z3 = optInt <= 0 || ((moveNode.ply + 1) / 2) == optInt;
                                            // A blank side or blank SAN acts as a wildcard. A note
                                            // with no number, side or SAN therefore matches the
                                            // first mainline move.
                                            boolean z4 = StringsKt.isBlank(lowerCase) || (z2 ? "w" : "b").equals(lowerCase);
                                            boolean z5 = StringsKt.isBlank(normalizeSan) || Intrinsics.areEqual(ScreenViews.normalizeSan(moveNode.san), normalizeSan);
                                            if (z3 && z4 && z5) {
                                                z = true;
                                            }
                                            if (z) {
                                                break;
                                            }
                                        }
                                        MoveNode moveNode3 = (MoveNode) candidate;
                                        Object obj5;
                                        // Fallback: first mainline move whose normalized SAN
                                        // equals the note's. A blank SAN never matches here, so
                                        // such a note with no earlier match is dropped.
                                        if (moveNode3 == null) {
                                            Iterator it2 = mainLine.iterator();
                                            while (true) {
                                                if (it2.hasNext()) {
                                                    Object next2 = it2.next();
                                                    if (!StringsKt.isBlank(normalizeSan) && Intrinsics.areEqual(ScreenViews.normalizeSan(((MoveNode) next2).san), normalizeSan)) {
                                                        obj5 = next2;
                                                        break;
                                                    }
                                                } else {
                                                    obj5 = null;
                                                    break;
                                                }
                                            }
                                        } else {
                                            obj5 = moveNode3;
                                        }
                                        MoveNode moveNode4 = (MoveNode) obj5;
                                        ArrayList arrayList2;
                                        // The note text is added only when a node was found and
                                        // its variations list exists; otherwise it is skipped.
                                        if (!(moveNode4 == null || (arrayList2 = moveNode4.variations) == null)) {
                                            arrayList2.add(obj3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Intrinsics.checkNotNull(optString2);
                    Intrinsics.checkNotNull(optString3);
                    // The screen gets the tree, the raw record, both names, the title, the
                    // subtitle, a "Back" label and the payload as the back action, then builds its
                    // views.
                    new GameScreen(mainActivity2, buildMoveTree, jSONObject2, optString2, optString3, str2, joinToString, "Back", (Function0) obj2).buildUi();
                }
                return Unit.INSTANCE;
        }
    }
}
