/*
 * Runs one UI action per kind, taking an owner and a target whose types depend on the kind. The
 * actions include closing a game screen or cycling its board theme, sending commands and refreshes
 * for a CastSession, search and FEN actions on the activity or board, and opening the stream of a
 * selected image. Every kind but the default returns Unit, and the default returns an InputStream.
 * All throwables, checked or not, leave invoke unchanged through rethrow.
 */
package app.ui;

import kotlin.text.StringsKt;
import kotlin.enums.EnumEntries;

import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

final public class UiTask implements Function0 {
    private final  Object owner;
    private final Object target;
    private final int kind;

    /**
     * Builds a kind 1 task: the GameScreen goes into target and the TextView into owner, which the
     * theme branch later passes to showSettings.
     */
    public UiTask(final GameScreen screen, final TextView board) {
        this.kind = 1;
        this.target = screen;
        this.owner = board;
    }

    public UiTask(final Object owner, final Object target, final int kind){
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }


    @Override
    public final Object invoke() {
      try {
      switch (this.kind) {
          case 0:
          {
              // Stops any running engine and closes both popups before the screen's listener runs.
              final StockfishEngine engine = ((MainActivity) this.owner).engine;
              if (engine != null) {
                  engine.stop();
              }
              final GameScreen gameScreen = (GameScreen) this.target;
              final PopupWindow settingsPopup = gameScreen.settingsPopup;
              if (settingsPopup != null) {
                  settingsPopup.dismiss();
              }
              final PopupWindow secondaryPopup = gameScreen.secondaryPopup;
              if (secondaryPopup != null) {
                  secondaryPopup.dismiss();
              }
              gameScreen.listener.invoke();
              break;
          }
          case 1:
          {
              final GameScreen gameScreen1 = (GameScreen) this.target;
              final EnumEntries themeList = BoardTheme.ENTRIES;
              // indexOf returns -1 when the current theme is not listed; that is raised to 0, so
              // the next theme is at index 1. Example with four themes: index 3 wraps to (3 + 1) %
              // 4 = 0.
              final int currentIndex = themeList.indexOf(gameScreen1.activity.boardTheme);
              int nextIndex = currentIndex;
              if (nextIndex < 0) {
                  nextIndex = 0;
              }
              nextIndex = (nextIndex + 1) % themeList.size();
              final BoardTheme boardTheme = (BoardTheme) themeList.get(nextIndex);
              Intrinsics.checkNotNullParameter(boardTheme, "<set-?>");
              gameScreen1.activity.boardTheme = boardTheme;
              // The choice is saved twice, once to the activity's shared preferences and once
              // through saveSettings as JSON, and it is applied to the board in between.
              gameScreen1.activity.sharedPrefs().edit().putString("board_theme", boardTheme.name()).apply();
              final BoardView boardView = gameScreen1.board;
              if (boardView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("board");
                  throw null;
              }
              boardView.setTheme(boardTheme);
              final JSONObject put = new JSONObject().put("board_theme", boardTheme.name());
              Intrinsics.checkNotNullExpressionValue(put, "put(...)");
              gameScreen1.saveSettings(put);
              // The settings popup is closed and then rebuilt from the same TextView.
              final PopupWindow settingsPopup1 = gameScreen1.settingsPopup;
              if (settingsPopup1 != null) {
                  settingsPopup1.dismiss();
              }
              gameScreen1.showSettings((TextView) this.owner);
              break;
          }
          case 2:
          {
              final PopupWindow[] windowHolder = (PopupWindow[]) this.owner;
              final PopupWindow opponentPopup = windowHolder[0];
              if (opponentPopup != null) {
                  opponentPopup.dismiss();
              }
              // After the popup closes, an end command is sent; CastSessionCallback kind 2 gets
              // the same JSON object for the reply.
              final JSONObject put1 = new JSONObject().put("command", "end");
              Intrinsics.checkNotNullExpressionValue(put1, "put(...)");
              final CastSession castSession = (CastSession) this.target;
              CastSession.sendCommand(castSession, put1, new CastSessionCallback(put1, castSession, 2), null, 12);
              break;
          }
          case 3:
          {
              final CastSession castSession1 = (CastSession) this.owner;
              // The session is cleared before the desktop cast screen is shown for the target
              // string.
              ScreenViews.clearCastSession(castSession1.activity);
              ScreenViews.showCastDesktop(castSession1.activity, (String) this.target);
              break;
          }
          case 4:
          {
              final CastSession castSession2 = (CastSession) this.owner;
              // A pending sync triggers one immediate refresh, and the flag is cleared first so a
              // repeated run does not schedule it again; the optional task runs either way.
              if (castSession2.pendingSync) {
                  castSession2.pendingSync = false;
                  castSession2.scheduleRefresh(0L);
              }
              final Function0 task = (Function0) this.target;
              if (task != null) task.invoke();
              break;
          }
          case 5:
          {
              final UiTask action = (UiTask) this.target;
              ((CastSession) this.owner).onReconnected(true, action);
              break;
          }
          case 6:
          {
              final MainActivity mainActivity = (MainActivity) this.owner;
              mainActivity.hideKeyboard();
              // The query is trimmed of surrounding whitespace after the keyboard is hidden.
              ScreenViews.showGameSearch(mainActivity, StringsKt.trim((CharSequence) ((EditText) this.target).getText().toString()).toString(), 1);
              break;
          }
          case 7:
              ScreenViews.showLoadFenDialog((MainActivity) this.owner, (BoardView) this.target);
              break;
          case 8:
              ((BoardView) this.owner).setFen((String) this.target);
              break;
          default:
              final InputStream fileInputStream;
              try {
                  // openInputStream throws FileNotFoundException for a URI it cannot open and may
                  // return null; null becomes IllegalArgumentException, and a returned stream must
                  // be closed by the caller.
                  fileInputStream = ((MainActivity) this.owner).getContentResolver().openInputStream((Uri) this.target);
              } catch (final FileNotFoundException error) {
                  throw rethrow(error);
              }
              if (fileInputStream != null) {
                return fileInputStream;
              }
              throw new IllegalArgumentException("Could not open selected image.");
      }
      } catch (Throwable thrown) {
          // JSONObject.put and the cast commands declare JSONException; it passes on unchanged.
          throw rethrow(thrown);
      }
        return Unit.INSTANCE;
    }

    // Throws a checked exception without declaring it, so invoke() keeps its plain signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
