/*
 * Opens a small per-move popup when a move label is long-pressed. It first closes any earlier
 * popup stored in the screen's secondaryPopup, then builds a panel headed by the move's SAN. The
 * panel has a promote row, only when the node is not already its parent's first child, and a
 * delete row that always appears. Both rows run a VariationActionCallback. The popup is stored
 * back into secondaryPopup so the next long press replaces it.
 */
package app.ui;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

public final class VariationLongClickListener implements View.OnLongClickListener {
    public final GameScreen controller;
    public final TextView anchor;
    public final MoveNode node;

    public VariationLongClickListener(GameScreen gameScreen, TextView textView, MoveNode moveNode) {
        this.controller = gameScreen;
        this.anchor = textView;
        this.node = moveNode;
    }

    @Override
    public final boolean onLongClick(View view) {
        GameScreen gameScreen = this.controller;
        TextView textView = this.anchor;
        // Only one popup of this kind is kept open; the previous one is closed before the new one
        // is built.
        PopupWindow popupWindow = gameScreen.secondaryPopup;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        MainActivity mainActivity = gameScreen.activity;
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(mainActivity.dp(10), mainActivity.dp(10), mainActivity.dp(10), mainActivity.dp(10));
        linearLayout.setBackground(mainActivity.createBackground(Palette.panel, Palette.borderBright, mainActivity.dp(12)));
        TextView textView2 = new TextView(mainActivity);
        MoveNode moveNode = this.node;
        textView2.setText(moveNode.san);
        textView2.setTextColor(Palette.textPrimary);
        textView2.setTextSize(18.0f);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
        textView2.setIncludeFontPadding(false);
        textView2.setPadding(mainActivity.dp(8), mainActivity.dp(8), mainActivity.dp(8), mainActivity.dp(10));
        linearLayout.addView(textView2);
        MoveNode moveNode2 = moveNode.parent;
        // Promote is offered only for a non-first child. A root node has no parent, and a first
        // child has index 0, so neither gets this row.
        if (moveNode2 != null ? moveNode2.children.indexOf(moveNode) > 0 : false) {
            gameScreen.addClickableRow(linearLayout, "Promote variation", new VariationActionCallback(gameScreen, moveNode, 0));
        }
        gameScreen.addClickableRow(linearLayout, "Delete from here", new VariationActionCallback(gameScreen, moveNode, 1));
        // 260 dp wide, wrap-content high (-2), and focusable so it takes input while open.
        PopupWindow popupWindow2 = new PopupWindow(linearLayout, mainActivity.dp(260), -2, true);
        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow2.setElevation((float) mainActivity.dp(10));
        // Drops down under the pressed label, raised 4 dp so it slightly overlaps it.
        popupWindow2.showAsDropDown(textView, 0, -mainActivity.dp(4));
        gameScreen.secondaryPopup = popupWindow2;
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
