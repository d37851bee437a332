/*
 * Turns board, engine-setting and menu events from the game screen into changes on its GameScreen
 * controller. invoke(obj) switches on the kind fixed at construction. Setting kinds write the new
 * value to the activity field, to shared preferences and to saveSettings, in that order, then
 * refresh the engine state. View kinds build popups or move through the GameTree and then call
 * updatePosition. Every branch runs inside a try block that passes any throwable on unchanged
 * through rethrow. The two-argument invoke is the error path: it puts an engine message into the
 * PV panel.
 */
package app.ui;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Kind selects which board, engine or menu event invoke(obj) handles. invoke(obj, obj2) routes engine error messages into
 * the PV panel.
 */
public final class BoardEventHandler implements Function1, Function2 {
    /**
     * Chooses the branch of invoke(obj). 0 plays a move, 1 to 5 apply settings, 7 opens the menu,
     * 8 toggles the engine chip, 9 steps back, and any other value (6 included) steps forward.
     */
    public final int kind;
    public final GameScreen controller;

    public BoardEventHandler(GameScreen gameScreen, int i) {
        this.kind = i;
        this.controller = gameScreen;
    }

    @Override
    public Object invoke(Object obj) {
        // JSONObject.put declares the checked JSONException, so the body is wrapped and every
        // throwable is passed up through rethrow instead of being declared.
        try {
            switch (this.kind) {
                case 0: {
                    Move move = (Move) obj;
                    Intrinsics.checkNotNullParameter(move, "move");
                    GameScreen gameScreen = this.controller;
                    GameTree gameTree = gameScreen.game;
                    // The position is captured before playMove so updatePosition gets both the move
                    // and the position it was played from.
                    ChessPosition position = gameTree.current.position;
                    gameTree.playMove(move);
                    gameScreen.updatePosition(move, position);
                    return Unit.INSTANCE;
                }
                // The global engine switch. The value is kept in three places (activity field,
                // shared preferences under "engine_enabled", saveSettings), which must stay in
                // step.
                case 1: {
                    boolean booleanValue = ((Boolean) obj).booleanValue();
                    GameScreen gameScreen2 = this.controller;
                    MainActivity mainActivity = gameScreen2.activity;
                    mainActivity.engineEnabled = booleanValue;
                    mainActivity.sharedPrefs().edit().putBoolean("engine_enabled", mainActivity.engineEnabled).apply();
                    JSONObject put = new JSONObject().put("engine_enabled", booleanValue);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    gameScreen2.saveSettings(put);
                    // Turning the engine off also clears the screen's own toggle, stops the engine
                    // if one exists, empties the line list and resets the eval bar to its middle
                    // before hiding it.
                    if (!booleanValue) {
                        gameScreen2.engineEnabled = false;
                        StockfishEngine stockfishEngine = mainActivity.engine;
                        if (stockfishEngine != null) {
                            stockfishEngine.stop();
                        }
                        gameScreen2.engineLines = EmptyList.INSTANCE;
                        gameScreen2.visiblePvCount = 0;
                        EvalBarView evalBarView = gameScreen2.evalBar;
                        if (evalBarView != null) {
                            // 0.5 is the halfway point of the bar's fill, so the bar reads as
                            // level while no evaluation is shown.
                            evalBarView.fraction = 0.5f;
                            evalBarView.invalidate();
                            gameScreen2.setEvalBarVisible(false);
                            gameScreen2.updatePvPanel((String) null);
                            gameScreen2.updateEngineChip();
                        } else {
                            // evalBar is a late-initialized view; reaching here before the screen
                            // has built it throws instead of skipping the reset.
                            Intrinsics.throwUninitializedPropertyAccessException("evalBar");
                            throw null;
                        }
                    } else if (gameScreen2.engineEnabled) {
                        gameScreen2.startAnalysis();
                    }
                    return Unit.INSTANCE;
                }
                // Eval bar preference: after it is persisted, the bar is shown only when the
                // screen toggle, the global engine switch and this setting are all true.
                case 2: {
                    boolean booleanValue2 = ((Boolean) obj).booleanValue();
                    GameScreen gameScreen3 = this.controller;
                    MainActivity mainActivity2 = gameScreen3.activity;
                    mainActivity2.engineEvalBar = booleanValue2;
                    mainActivity2.sharedPrefs().edit().putBoolean("engine_eval_bar", mainActivity2.engineEvalBar).apply();
                    JSONObject put2 = new JSONObject().put("engine_eval_bar", booleanValue2);
                    Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                    gameScreen3.saveSettings(put2);
                    gameScreen3.setEvalBarVisible(gameScreen3.engineEnabled && mainActivity2.engineEnabled && mainActivity2.engineEvalBar);
                    return Unit.INSTANCE;
                }
                // Search depth setting. Once it is stored, analysis is restarted only while both
                // the screen toggle and the global switch are on, so the new depth takes effect at
                // once.
                case 3: {
                    int intValue = ((Integer) obj).intValue();
                    GameScreen gameScreen4 = this.controller;
                    MainActivity mainActivity3 = gameScreen4.activity;
                    mainActivity3.engineDepth = intValue;
                    mainActivity3.sharedPrefs().edit().putInt("engine_depth", mainActivity3.engineDepth).apply();
                    JSONObject put3 = new JSONObject().put("engine_depth", intValue);
                    Intrinsics.checkNotNullExpressionValue(put3, "put(...)");
                    gameScreen4.saveSettings(put3);
                    if (gameScreen4.engineEnabled && mainActivity3.engineEnabled) {
                        gameScreen4.startAnalysis();
                    }
                    return Unit.INSTANCE;
                }
                // Number of engine lines. It is stored and re-applied in the same way as depth,
                // restarting analysis only when the engine is active.
                case 4: {
                    int intValue2 = ((Integer) obj).intValue();
                    GameScreen gameScreen5 = this.controller;
                    MainActivity mainActivity4 = gameScreen5.activity;
                    mainActivity4.engineLines = intValue2;
                    mainActivity4.sharedPrefs().edit().putInt("engine_lines", mainActivity4.engineLines).apply();
                    JSONObject put4 = new JSONObject().put("engine_lines", intValue2);
                    Intrinsics.checkNotNullExpressionValue(put4, "put(...)");
                    gameScreen5.saveSettings(put4);
                    if (gameScreen5.engineEnabled && mainActivity4.engineEnabled) {
                        gameScreen5.startAnalysis();
                    }
                    return Unit.INSTANCE;
                }
                // Applies a whole settings object, typically loaded from storage or sync, to the
                // activity, then pushes the board theme and piece set into the board view.
                case 5: {
                    JSONObject jSONObject = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(jSONObject, "json");
                    GameScreen gameScreen6 = this.controller;
                    ScreenViews.loadSettingsFromJson(gameScreen6.activity, jSONObject);
                    BoardView boardView = gameScreen6.board;
                    // board is late-initialized; if it has not been built, this throws rather than
                    // silently leaving the old theme.
                    if (boardView != null) {
                        MainActivity mainActivity5 = gameScreen6.activity;
                        boardView.setTheme(mainActivity5.boardTheme);
                        BoardView boardView2 = gameScreen6.board;
                        if (boardView2 != null) {
                            boardView2.setPieceSet(mainActivity5.pieceSet);
                            return Unit.INSTANCE;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("board");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("board");
                    throw null;
                }
                // Opens the game menu anchored to the tapped view. Any earlier menu is dismissed
                // first, so at most one is tracked in settingsPopup.
                case 7: {
                    View view = (View) obj;
                    Intrinsics.checkNotNullParameter(view, "it");
                    GameScreen gameScreen7 = this.controller;
                    PopupWindow popupWindow = gameScreen7.settingsPopup;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    MainActivity mainActivity6 = gameScreen7.activity;
                    LinearLayout linearLayout = new LinearLayout(mainActivity6);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // dp converts density-independent units to pixels, so the padding and the 12
                    // dp corner scale with screen density.
                    linearLayout.setPadding(mainActivity6.dp(10), mainActivity6.dp(10), mainActivity6.dp(10), mainActivity6.dp(10));
                    linearLayout.setBackground(mainActivity6.createBackground(Palette.panel, Palette.borderBright, mainActivity6.dp(12)));
                    TextView textView = new TextView(mainActivity6);
                    String upperCase = "Menu".toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                    textView.setText(upperCase);
                    textView.setTextColor(Palette.accent);
                    textView.setTextSize(11.0f);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setIncludeFontPadding(false);
                    textView.setPadding(mainActivity6.dp(8), mainActivity6.dp(8), mainActivity6.dp(8), mainActivity6.dp(5));
                    linearLayout.addView(textView);
                    // The two rows added here always appear; the later rows depend on whether the
                    // screen holds game data.
                    gameScreen7.addSettingRow(linearLayout, "Flip board", "", new ActionTask(gameScreen7, 0));
                    gameScreen7.addSettingRow(linearLayout, "Send to desktop", "", new ActionTask(gameScreen7, 1));
                    // With game data, the menu offers URL and PGN sharing, and an import row only
                    // when a non-blank token is stored; without it, the menu offers a reset to the
                    // start position instead.
                    JSONObject jSONObject2 = gameScreen7.gameData;
                    if (jSONObject2 != null) {
                        gameScreen7.addSettingRow(linearLayout, "Share game URL", "", new GameExportTask(0, mainActivity6, jSONObject2));
                        gameScreen7.addSettingRow(linearLayout, "Share raw PGN", "", new GameExportTask(1, mainActivity6, jSONObject2));
                        String token = mainActivity6.getTokenStore().getToken();
                        if (token != null && !StringsKt.isBlank(token)) {
                            gameScreen7.addSettingRow(linearLayout, "Import to account", "", new DialogActionTask(mainActivity6, gameScreen7, jSONObject2, token));
                        }
                    } else {
                        gameScreen7.addSettingRow(linearLayout, "Reset to start", "", new ActionTask(gameScreen7, 2));
                    }
                    // Width is 304 dp, height is wrap-content (-2), and the final true makes the
                    // popup focusable so it takes input while open.
                    PopupWindow popupWindow2 = new PopupWindow(linearLayout, mainActivity6.dp(304), -2, true);
                    popupWindow2.setOutsideTouchable(true);
                    popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow2.setElevation((float) mainActivity6.dp(10));
                    // getLocationOnScreen fills x into index 0 and y into index 1; only y is used
                    // to pick the placement.
                    int[] iArr = new int[2];
                    view.getLocationOnScreen(iArr);
                    // Anchor the menu at the bottom-left when the button sits in the lower half of the screen.
                    if (iArr[1] > mainActivity6.getResources().getDisplayMetrics().heightPixels / 2) {
                        popupWindow2.showAtLocation(view.getRootView(), 8388691, mainActivity6.dp(8), mainActivity6.dp(62));
                    } else {
                        // Upper half: drop down below the button, shifted 260 dp left so the 304
                        // dp panel stays mostly on screen.
                        popupWindow2.showAsDropDown(view, -mainActivity6.dp(260), 0);
                    }
                    // Stored so the next menu open, or other code, can dismiss this popup.
                    gameScreen7.settingsPopup = popupWindow2;
                    return Unit.INSTANCE;
                }
                // Engine chip tap. When the global switch is off, only a hint is shown and the
                // screen toggle stays unchanged.
                case 8: {
                    Intrinsics.checkNotNullParameter((View) obj, "it");
                    GameScreen gameScreen8 = this.controller;
                    MainActivity mainActivity7 = gameScreen8.activity;
                    if (!mainActivity7.engineEnabled) {
                        gameScreen8.updatePvPanel("Stockfish is disabled. Enable it in Menu › Settings.");
                    } else {
                        // z holds the old value: true means the engine was running and is now torn
                        // down; false means it was just switched on, and updatePosition is called
                        // with no move to refresh from the current node.
                        boolean z = gameScreen8.engineEnabled;
                        gameScreen8.engineEnabled = !z;
                        if (z) {
                            StockfishEngine stockfishEngine2 = mainActivity7.engine;
                            if (stockfishEngine2 != null) {
                                stockfishEngine2.stop();
                            }
                            gameScreen8.engineLines = EmptyList.INSTANCE;
                            gameScreen8.visiblePvCount = 0;
                            EvalBarView evalBarView2 = gameScreen8.evalBar;
                            if (evalBarView2 != null) {
                                evalBarView2.fraction = 0.5f;
                                evalBarView2.invalidate();
                                gameScreen8.updatePvPanel((String) null);
                                gameScreen8.updateEngineChip();
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("evalBar");
                                throw null;
                            }
                        } else {
                            gameScreen8.updatePosition((Move) null, (ChessPosition) null);
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Back one move: at the root, parent is null, so the tap does nothing and no
                // redraw happens.
                case 9: {
                    Intrinsics.checkNotNullParameter((View) obj, "it");
                    GameScreen gameScreen9 = this.controller;
                    GameTree gameTree2 = gameScreen9.game;
                    MoveNode moveNode = gameTree2.current.parent;
                    if (moveNode != null) {
                        gameTree2.current = moveNode;
                        gameScreen9.updatePosition((Move) null, (ChessPosition) null);
                    }
                    return Unit.INSTANCE;
                }
                // Forward one move; this branch also handles kind 6 and any kind value not listed
                // above.
                default: {
                    Intrinsics.checkNotNullParameter((View) obj, "it");
                    GameScreen gameScreen10 = this.controller;
                    // The view redraws only when stepForward reports that it moved.
                    if (gameScreen10.game.stepForward()) {
                        gameScreen10.updatePosition((Move) null, (ChessPosition) null);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword is there only so the compiler sees
            // this path end.
            throw rethrow(thrown);
        }
    }

    /**
     * Error callback: the first argument is the message and the second is ignored.
     */
    @Override
    public Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "message");
        this.controller.updatePvPanel(str);
        return Unit.INSTANCE;
    }

    // Rethrows any throwable, including checked ones such as JSONException, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
