/*
 * Renders a paged list of games from a JSON response: kind 0 shows imported games, and any other
 * kind shows annotated games under a Books header. Both paths do nothing when slot no longer
 * matches the activity's current generation. Otherwise they clear the content and add a header,
 * then show either an empty message or a count label followed by one game card per result and
 * pagination controls. Each card gets a MainActivityTask carrying the value stored in username,
 * and pagination gets a SettingsCardBuilder of kind 2 for imported games or kind 5 for annotated
 * games.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImportResultCallback implements Function1 {
  public final int kind;

  public final MainActivity activity;
  public final int slot;
  public final String listId;
  public final String activeBucket;
  /**
   * Holds the constructor's page argument, which is handed to each game card's task.
   */
  public final int username;

  public ImportResultCallback(MainActivity activity, int slot, String listId, String activeBucket, int page, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.slot = slot;
    this.listId = listId;
    this.activeBucket = activeBucket;
    username = page;
  }

  @Override
  public final Object invoke(Object value) {
    try {
      switch (kind) {
        case 0: {
          JSONObject data = (JSONObject) value;
          int generation = slot;
          MainActivity act = activity;
          if (act.isCurrentGeneration(generation)) {
            act.getContentLayout().removeAllViews();
            ScreenViews.addBackHeader(act, "Menu", new MenuAction(act, 18));
            String lid = listId;
            String bucket = activeBucket;
            ScreenViews.addImportSearchBar((MainActivity) act, (String) lid, (String) bucket);
            JSONArray results = data.optJSONArray("results");
            if (results == null || results.length() == 0) {
              MainActivity.showErrorMessage(act, "No imported games found.");
            } else {
              // Uses the response's count field (0 if absent), not the number of results on this
              // page.
              String countLabel = data.optInt("count") + " imported games";
              ScreenViews.addSectionLabel((MainActivity) act, (String) countLabel, (int) 8);
              int len = results.length();
              int idx = 0;
              // The index advances at the end of the loop body instead of in the loop header.
              for (; idx < len; idx = idx) {
                JSONObject item = results.getJSONObject(idx);
                int nextPage = username;
                // Imported-game cards receive the list id as their last argument; annotated cards
                // below receive null.
                ScreenViews.addGameCard(act, item, new MainActivityTask(nextPage, 0, act, lid, bucket), lid);
                idx = idx + 1;
              }
              ScreenViews.addPagination(act, data, new SettingsCardBuilder(act, lid, bucket, 2));
            }
          }
          return Unit.INSTANCE;
        }
        default: {
          JSONObject data = (JSONObject) value;
          int generation = slot;
          MainActivity act = activity;
          if (act.isCurrentGeneration(generation)) {
            act.getContentLayout().removeAllViews();
            ScreenViews.addBackHeader(act, "Books", new MenuAction(act, 26));
            JSONArray results = data.optJSONArray("results");
            if (results == null || results.length() == 0) {
              MainActivity.showErrorMessage(act, "No games found.");
            } else {
              String countLabel = data.optInt("count") + " annotated games";
              act.addSectionLabel(countLabel);
              int len = results.length();
              int idx = 0;
              for (; idx < len; ++idx) {
                JSONObject item = results.getJSONObject(idx);
                int genCheck = username;
                // The task is built with kind 1 here, versus kind 0 for imported games.
                ScreenViews.addGameCard(act, item, new MainActivityTask(genCheck, 1, act, listId, activeBucket), null);
              }
              String lid = listId;
              String bucket = activeBucket;
              ScreenViews.addPagination(act, data, new SettingsCardBuilder(act, lid, bucket, 5));
            }
          }
          return Unit.INSTANCE;
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Rethrows checked exceptions (such as JSONException) without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
