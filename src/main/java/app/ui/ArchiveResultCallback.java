/*
 * Handles the result of a player-archive search as a Kotlin one-argument callback, and the kind
 * field picks one of three behaviors. Kind 0 rebuilds the screen with a back header and an import
 * search bar, then shows an error text. Kind 1 turns a JSON response into an optional group card
 * followed by player cards. Any other kind reshows the player search bar and shows an error. Every
 * branch first checks slot against the activity's current generation, so a response that arrives
 * after the screen has changed does nothing.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ArchiveResultCallback implements Function1 {
  public final int kind;

  /**
   * Generation number captured when the request was made; each branch compares it with the
   * activity's current generation before touching any view.
   */
  public final int slot;
  public final MainActivity activity;
  /**
   * Passed wherever the search bar, list builder and cards take the list id argument.
   */
  public final String ownerName;
  /**
   * Passed wherever the search bar, list builder and cards take the active bucket argument.
   */
  public final String listId;

  public ArchiveResultCallback(int slot, int kind, MainActivity activity, String ownerName, String listId) {
    this.kind = kind;
    this.activity = activity;
    this.slot = slot;
    this.ownerName = ownerName;
    this.listId = listId;
  }

  @Override
  public final Object invoke(Object v) {
    try {
      switch (kind) {
        case 0: {
          String error = (String) v;
          int generation = slot;
          MainActivity act = activity;
          if (act.isCurrentGeneration(generation)) {
            // Clears existing content so the error screen replaces the previous one instead of
            // being appended to it.
            act.getContentLayout().removeAllViews();
            ScreenViews.addBackHeader(act, "Menu", new MenuAction(act, 16));
            String lid = ownerName;
            String bucket = listId;
            ScreenViews.addImportSearchBar((MainActivity) act, (String) lid, (String) bucket);
            act.showInfo(error);
          }
          return Unit.INSTANCE;
        }
        case 1: {
          JSONObject data = (JSONObject) v;
          int generation = slot;
          MainActivity act = activity;
          if (act.isCurrentGeneration(generation)) {
            String lid = ownerName;
            String bucket = listId;
            ScreenViews.showPlayerSearchBar((MainActivity) act, (String) lid, (String) bucket, false);
            JSONArray buckets = data.optJSONArray("archive_buckets");
            // The group card is built only when the response has at least one bucket; a missing or
            // empty array skips it.
            if (buckets != null && buckets.length() != 0) {
              // A blank bucket means no group is selected, and the builder receives this as its
              // recent-mode flag.
              boolean recentMode = StringsKt.isBlank(bucket);
              Ref.IntRef totalCount = new Ref.IntRef();
              int bLen = buckets.length();
              int b = 0;
              // Adds up each bucket's count, with a missing count read as 0; for example, counts 3
              // and 5 give a total of 8 for the builder.
              for (; b < bLen; ++b) {
                JSONObject obj = buckets.getJSONObject(b);
                totalCount.element += obj.optInt("count", 0);
              }
              ScreenViews.addSectionLabel(act, "Groups", 14);
              PlayerListBuilder builderCb = new PlayerListBuilder(act, recentMode, totalCount, buckets, (String) bucket, (String) lid);
              ScreenViews.addCard(act, builderCb);
            }
            JSONArray results = data.optJSONArray("results");
            if (results == null || results.length() == 0) {
              MainActivity.showErrorMessage(act, "No matching players.");
            } else {
              boolean sorted = StringsKt.isBlank(lid);
              // The grouped layout is used only when both the list id and the bucket are blank;
              // otherwise a single count label heads a flat list.
              if (sorted && StringsKt.isBlank(bucket)) {
                // Players arrive grouped by bucket; a label is added whenever the bucket changes.
                String lastBucket = "";
                int rLen = results.length();
                int r = 0;
                for (; r < rLen; ++r) {
                  JSONObject player = results.getJSONObject(r);
                  JSONObject ab = player.optJSONObject("archive_bucket");
                  String curBucket = ab != null ? ab.optString("label", "") : null;
                  String nonNull = "";
                  if (curBucket == null) {
                    curBucket = nonNull;
                  }
                  // Because lastBucket starts empty, leading players with no bucket label get no
                  // heading, while a blank label that follows a named one gets the Players
                  // heading; labels '', 'A', '' produce headings 'A' then 'Players'.
                  if (!curBucket.equals(lastBucket)) {
                    act.addSectionLabel(StringsKt.isBlank(curBucket) ? "Players" : curBucket);
                    lastBucket = curBucket;
                  }
                  ScreenViews.addPlayerCard(act, player, (String) lid, (String) bucket);
                }
              } else {
                // The label uses the response's count field (0 if absent), not the number of
                // results, so count 120 with 20 results reads '120 players'.
                String countLabel = data.optInt("count") + " players";
                act.addSectionLabel((String) countLabel);
                int rLen = results.length();
                for (int r = 0; r < rLen; ++r) {
                  JSONObject player = results.getJSONObject(r);
                  ScreenViews.addPlayerCard(act, player, (String) lid, (String) bucket);
                }
              }
            }
          }
          return Unit.INSTANCE;
        }
        default: {
          String error = (String) v;
          MainActivity act = activity;
          if (act.isCurrentGeneration(slot)) {
            // Unlike kind 0, this branch does not clear the content itself before reshowing the
            // search bar and the error.
            ScreenViews.showPlayerSearchBar((MainActivity) act, (String) ownerName, (String) listId, false);
            act.showInfo(error);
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
    // The cast to T is unchecked and erased, so the original throwable propagates unchanged; the
    // RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }
}
