/*
 * Makes a clickable text span for one move node of a game screen. Clicking it selects that node in
 * the screen's game tree and refreshes the screen, and its style marks whether the node is the
 * current one.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class LinkSpan extends ClickableSpan {
    public final GameScreen screen;
    public final MoveNode node;
    public final boolean current;

    public LinkSpan(GameScreen gameScreen, MoveNode moveNode, boolean current) {
        this.screen = gameScreen;
        this.node = moveNode;
        this.current = current;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        GameTree gameTree = this.screen.game;
        MoveNode node = this.node;
        gameTree.select(node);
        this.screen.updatePosition(null, null);
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint ds) {
        Intrinsics.checkNotNullParameter(ds, "ds");
        boolean current = this.current;
        // The current move is drawn in the accent color with faux bold, and other moves in the
        // muted color. Underlining is turned off for both.
        ds.setColor(current ? Palette.accent : Palette.textMuted);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(current);
    }
}
