/*
 * Serves as one click listener for several game-screen and browsing views, chosen by a kind
 * number. owner and target carry whatever that kind needs: a GameScreen plus a node, tab or engine
 * line, the activity plus an entry, or a popup holder plus an action. Board-changing branches
 * always finish with updatePosition so the view follows the GameTree.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class ClickHandler implements View.OnClickListener {
    /**
     * 0 opens a menu for a text view, 1 jumps to a move node, 2 switches tab, 3 plays an engine
     * line's first move, 4 opens an entry, 5 runs a popup row, and any other value runs a player
     * search.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    public ClickHandler(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                TextView textView = (TextView) this.target;
                ((GameScreen) this.owner).showMenuFor(textView);
                return;
            }
            // select makes the node current; updatePosition with nulls then redraws without a
            // played-move animation source.
            case 1: {
                GameScreen gameScreen = (GameScreen) this.owner;
                gameScreen.game.select((MoveNode) this.target);
                gameScreen.updatePosition((Move) null, (ChessPosition) null);
                return;
            }
            case 2: {
                GameScreen gameScreen2 = (GameScreen) this.owner;
                gameScreen2.currentTab = (MainTab) this.target;
                gameScreen2.updateTabs();
                return;
            }
            // target is an engine line object whose "uci" field holds a move in coordinate
            // notation.
            case 3: {
                String optString = ((JSONObject) this.target).optString("uci");
                Intrinsics.checkNotNull(optString);
                Move parseUciMove = ScreenViews.parseUciMove(optString);
                // Unparsable or illegal moves are dropped silently. This happens when the line
                // belongs to a position that is no longer current.
                if (parseUciMove != null) {
                    GameScreen gameScreen3 = (GameScreen) this.owner;
                    if (gameScreen3.game.current.position.isLegalMove(parseUciMove)) {
                        GameTree gameTree = gameScreen3.game;
                        // The position must be read before playMove changes current, because
                        // updatePosition receives it as the position the move came from.
                        ChessPosition position = gameTree.current.position;
                        gameTree.playMove(parseUciMove);
                        gameScreen3.updatePosition(parseUciMove, position);
                    }
                }
                return;
            }
            case 4:
                ScreenViews.openEntry((MainActivity) this.owner, (JSONObject) this.target);
                return;
            // owner is a one-element PopupWindow array read at click time, so the slot can be
            // filled after this listener is made; the popup closes before the row action runs.
            case 5: {
                PopupWindow popupWindow = ((PopupWindow[]) this.owner)[0];
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                ((Function0) this.target).invoke();
                return;
            }
            // The search text is trimmed first, so leading or trailing spaces do not reach
            // showPlayersDefault.
            default: {
                String trim = StringsKt.trim((CharSequence) ((EditText) this.target).getText().toString()).toString();
                ScreenViews.showPlayersDefault((MainActivity) this.owner, trim, 2);
                return;
            }
        }
    }

    /**
     * Shortcut for kind 3: target is the engine line JSON and owner is the screen that plays it.
     */
    public ClickHandler(JSONObject jSONObject, GameScreen gameScreen) {
        this.kind = 3;
        this.target = jSONObject;
        this.owner = gameScreen;
    }
}
