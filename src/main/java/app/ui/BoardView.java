/*
 * Draws a chess board with its pieces and turns touches into moves or board edits, in one of two
 * modes. In PLAY mode it reads a ChessPosition and lets the user tap or drag a piece of the side
 * to move onto one of its legal moves. It opens a promotion chooser when needed and hands the
 * final Move to moveListener. In EDIT mode it changes a char grid directly, rebuilds the fen
 * string from it, and hands each new FEN to fenListener. Drawing and hit testing share one
 * square-to-screen mapping that depends on flipped, and the touch handlers leave their state in
 * fields that onDraw reads after each invalidate.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.Pair;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/**
 * Squares are numbered 0 to 63 as row * 8 + col. Row 0 is the first rank of the position, so
 * square 0 is the last row of the editor grid and square 63 is the first row.
 */
public final class BoardView extends View {
   /**
    * Alpha 90 keeps the colour translucent, so it tints the square under it without hiding it.
    */
   public static final int LAST_MOVE_HIGHLIGHT = Color.argb(90, 255, 213, 79);
   public static final int PREMOVE_HIGHLIGHT = Color.argb(90, 0, 200, 255);
   public BoardMode mode = BoardMode.PLAY;
   /**
    * Source of pieces, side to move and legal moves in PLAY mode; EDIT mode ignores it and uses
    * board instead.
    */
   public ChessPosition position;
   /**
    * When true, row 0 is drawn at the bottom and col 0 at the left; when false, both axes are
    * mirrored.
    */
   public boolean flipped;
   public BoardTheme theme;
   public String pieceSet;
   /**
    * Editor grid in FEN text order: board[0] is the first rank written in a FEN, so square s lives
    * at board[7 - s / 8][s % 8]; ' ' marks an empty cell.
    */
   public char[][] board;
   /**
    * Only kept up to date in EDIT mode, where syncFen, toggleCastling and setEditorSideToMove
    * rewrite it and currentFen returns it.
    */
   public String fen;
   /**
    * In EDIT mode, true lets the user drag existing pieces around, while false makes each tap
    * place editorPiece.
    */
   public boolean editorPieceArmed;
   /**
    * Piece that an EDIT-mode tap writes into the grid; null makes the tap clear the square
    * instead.
    */
   public Character editorPiece;
   public Function1 moveListener;
   public Function1 fenListener;
   /**
    * -1 means nothing is selected; otherwise the square whose legalMoves are loaded and
    * highlighted.
    */
   public int selectedSquare;
   /**
    * Holds an Iterable of Move that each use casts back; it is reset to an empty list whenever the
    * selection is cleared.
    */
   public Object legalMoves;
   /**
    * -1 when no drag is running; otherwise onDraw skips this square and draws its piece at dragX
    * and dragY instead.
    */
   public int dragFrom;
   public float dragX;
   public float dragY;
   /**
    * Square and screen point where the current gesture started; ACTION_MOVE measures distance from
    * pressX and pressY against touchSlop.
    */
   public int pressedSquare;
   public float pressX;
   public float pressY;
   /**
    * Legal target square pressed while a piece was selected; the move is made only if the finger
    * lifts on the same square.
    */
   public int pendingTarget;
   /**
    * Becomes true once the finger has moved farther than touchSlop, which separates a drag from a
    * tap.
    */
   public boolean dragging;
   public final float touchSlop;
   /**
    * While non-null, onDraw hides the pieces on its from and to squares and draws its piece
    * between them at its progress.
    */
   public MoveAnimation animation;
   public ValueAnimator animator;
   /**
    * While non-null, onDraw shades the board and shows the four choices, and ACTION_DOWN treats
    * any touch as a pick or a dismissal.
    */
   public PendingPromotion pendingPromotion;
   public Move lastMove;
   /**
    * Both caches are keyed by "pieceSet/fileName". They hold the parsed SVG and the bitmap
    * rendered from it, so each asset is loaded and rendered once while it succeeds.
    */
   public final LinkedHashMap svgCache;
   public final LinkedHashMap bitmapCache;
   public final Paint lightSquarePaint;
   public final Paint darkSquarePaint;
   public final Paint lastMovePaint;
   public final Paint premovePaint;
   public final Paint shadePaint;
   public final Paint promotionPaint;
   public final Paint bitmapPaint;
   public final Paint glyphPaint;
   public final Paint glyphOutlinePaint;

   public BoardView(Context context) {
      super(context);
      this.position = ChessPosition.STARTING_POSITION;
      this.flipped = true;
      this.theme = BoardTheme.BROWN;
      this.pieceSet = "jdoe";
      // Fills the editor grid with ' ' so pieceAt and syncFen see an empty board before the first
      // setFen.
      char[][] grid = new char[8][];

      for(int rank = 0; rank < 8; ++rank) {
         char[] row = new char[8];

         for(int file = 0; file < 8; ++file) {
            row[file] = ' ';
         }

         grid[rank] = row;
      }

      this.board = grid;
      this.fen = "";
      this.selectedSquare = -1;
      this.legalMoves = EmptyList.INSTANCE;
      this.dragFrom = -1;
      this.pressedSquare = -1;
      this.pendingTarget = -1;
      this.editorPiece = 'P';
      this.svgCache = new LinkedHashMap();
      this.bitmapCache = new LinkedHashMap();
      // Flag 1 is Paint.ANTI_ALIAS_FLAG, which every paint here sets so square and glyph edges are
      // smoothed.
      Paint paint = new Paint(1);
      this.lightSquarePaint = paint;
      paint = new Paint(1);
      this.darkSquarePaint = paint;
      paint = new Paint(1);
      paint.setColor(LAST_MOVE_HIGHLIGHT);
      this.lastMovePaint = paint;
      paint = new Paint(1);
      paint.setColor(PREMOVE_HIGHLIGHT);
      this.premovePaint = paint;
      paint = new Paint(1);
      paint.setColor(Color.argb(150, 0, 0, 0));
      this.shadePaint = paint;
      paint = new Paint(1);
      paint.setColor(Color.rgb(28, 36, 46));
      this.promotionPaint = paint;
      paint = new Paint(1);
      paint.setFilterBitmap(true);
      paint.setDither(true);
      this.bitmapPaint = paint;
      paint = new Paint(1);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTypeface(Typeface.DEFAULT_BOLD);
      this.glyphPaint = paint;
      paint = new Paint(1);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTypeface(Typeface.DEFAULT_BOLD);
      paint.setStyle(Paint.Style.STROKE);
      // Stroke paint that draws a contrasting rim under each glyph, so fallback pieces stay
      // visible on both square colours.
      paint.setStrokeWidth(3.5F);
      this.glyphOutlinePaint = paint;
      // Uses the larger of the system slop and 12 dp truncated to whole pixels. For example, at
      // density 2.75 the minimum is 33 px, so a system slop of 24 px becomes 33.
      float slop = (float)ViewConfiguration.get(context).getScaledTouchSlop();
      float minSlop = (float)((int)(12.0F * this.getResources().getDisplayMetrics().density));
      if (slop < minSlop) {
         slop = minSlop;
      }

      this.touchSlop = slop;
   }

   // Returns left, top, square size and board size of the centred square board.
   public final float[] boardRect() {
      // The board is the largest square that fits and is centred on the longer axis. For example,
      // at 1080 x 1920 the size is 1080, the board starts at (0, 420) and each square is 135 px.
      int w = this.getWidth();
      int h = this.getHeight();
      int size = w > h ? h : w;
      float x = (float)(this.getWidth() - size) / 2.0F;
      float y = (float)(this.getHeight() - size) / 2.0F;
      float csq = (float)size / 8.0F;
      return new float[]{x, y, csq, (float)size};
   }

   /**
    * Maps a square to the top-left corner of its cell, using the same flip rule as onDraw. With
    * flipped true, square 0 lands at (x, y + 7 * csq), the bottom-left cell.
    */
   public final Pair squareToPoint(int square, float x, float y, float csq) {
      int col = square % 8;
      int row = square / 8;
      int dispCol = this.flipped ? col : 7 - col;
      int dispRow = this.flipped ? 7 - row : row;
      return new Pair(x + (float)dispCol * csq, y + (float)dispRow * csq);
   }

   /**
    * Inverse of squareToPoint: returns the square under a screen point, or -1 outside the board.
    */
   public final int squareAt(float x, float y) {
      float[] bounds = this.boardRect();
      float x0 = bounds[0];
      float y0 = bounds[1];
      float size = bounds[3];
      // The edges count as inside. A touch exactly on the right or bottom edge divides to 8, which
      // is why both indexes are clamped to 0..7.
      if (!(x < x0) && !(x > x0 + size) && !(y < y0) && !(y > y0 + size)) {
         float csq = bounds[2];
         int col = RangesKt.coerceIn((int)((x - x0) / csq), 0, 7);
         int dispRow = RangesKt.coerceIn((int)((y - y0) / csq), 0, 7);
         // Example with flipped true, a board at (0, 420) and 135 px squares: touch (300, 1300)
         // gives col 2 and display row 6, so row is 1 and the result is square 10.
         int row = this.flipped ? 7 - dispRow : dispRow;
         col = this.flipped ? col : 7 - col;
         return row * 8 + col;
      } else {
         return -1;
      }
   }

   /**
    * Reads the grid in EDIT mode and the position in PLAY mode, so drawing and touch code work the
    * same way in both modes.
    */
   public final char pieceAt(int square) {
      if (this.mode == BoardMode.EDIT) {
         return this.board[7 - square / 8][square % 8];
      } else {
         return this.position.squares[square];
      }
   }

   /**
    * Draws one piece into the csq-sized cell at (x, y). It prefers a bitmap made from the set's
    * SVG asset and otherwise falls back to a Unicode chess glyph.
    */
   public final void drawPiece(Canvas canvas, char piece, float x, float y, float csq) {
      String fileLetter = Character.isUpperCase(piece) ? "w" : "b";
      // Colour comes from the letter case and the name from the upper-cased letter. For example,
      // 'n' becomes "bN.svg" and 'K' becomes "wK.svg".
      String fileName = fileLetter + Character.toUpperCase(piece) + ".svg";
      String key = this.pieceSet + "/" + fileName;
      Object cachedBitmap = this.bitmapCache.get(key);
      // Only on a cache miss does it read the asset, parse it and render it to a bitmap with
      // ScreenViews.renderSvgToBitmap at 192.
      if (cachedBitmap == null) {
         Object svg = this.svgCache.get(key);
         if (svg == null) {
            try {
               InputStream stream = this.getContext().getAssets().open(key);
               Throwable failure = null;

               SVG loaded;
               try {
                  loaded = SVG.getFromInputStream(stream);
               } catch (Throwable t) {
                  failure = t;
                  throw t;
               } finally {
                  // closeFinally closes the stream on both paths and passes the parse error along,
                  // so a failed parse still releases the asset.
                  CloseableKt.closeFinally(stream, failure);
               }

               svg = loaded;
            } catch (Exception e) {
               svg = null;
            }

            this.svgCache.put(key, svg);
         }

         if (svg != null) {
            try {
               cachedBitmap = ScreenViews.renderSvgToBitmap((SVG)svg, 192);
            } catch (Exception e) {
               cachedBitmap = null;
            }
         } else {
            cachedBitmap = null;
         }

         this.bitmapCache.put(key, cachedBitmap);
      }

      Bitmap bmp = (Bitmap)cachedBitmap;
      if (bmp != null) {
         // A null source rect scales the whole bitmap into the cell; bitmapPaint's filtering
         // smooths that scaling.
         canvas.drawBitmap(bmp, null, new RectF(x, y, x + csq, y + csq), this.bitmapPaint);
         return;
      }

      // Text glyph fallback when no bitmap is available.
      String symbol;
      switch(piece) {
      case 'B':
         symbol = "\u2657";
         break;
      case 'K':
         symbol = "\u2654";
         break;
      case 'N':
         symbol = "\u2658";
         break;
      case 'P':
         symbol = "\u2659";
         break;
      case 'Q':
         symbol = "\u2655";
         break;
      case 'R':
         symbol = "\u2656";
         break;
      case 'b':
         symbol = "\u265D";
         break;
      case 'k':
         symbol = "\u265A";
         break;
      case 'n':
         symbol = "\u265E";
         break;
      case 'p':
         symbol = "\u265F";
         break;
      case 'q':
         symbol = "\u265B";
         break;
      case 'r':
         symbol = "\u265C";
         break;
      // A letter that is not a piece gets an empty string, so nothing visible is drawn for it.
      default:
         symbol = "";
         break;
      }

      this.glyphPaint.setTextSize(csq * 0.78F);
      this.glyphOutlinePaint.setTextSize(this.glyphPaint.getTextSize());
      Paint.FontMetrics metrics = this.glyphPaint.getFontMetrics();
      // Centres the glyph vertically. ascent is negative and descent positive, so subtracting
      // their mean moves the baseline down from the cell centre by half the glyph height.
      float baseline = y + csq / 2.0F - (metrics.ascent + metrics.descent) / 2.0F;
      this.glyphOutlinePaint.setColor(Character.isUpperCase(piece) ? Color.rgb(12, 16, 20) : Color.argb(190, 232, 244, 255));
      this.glyphPaint.setStyle(Paint.Style.FILL);
      this.glyphPaint.setColor(Character.isUpperCase(piece) ? Color.WHITE : Color.rgb(5, 7, 10));
      // The outline is drawn first and the fill on top of it, so only the rim of the stroke shows.
      canvas.drawText(symbol, x + csq / 2.0F, baseline, this.glyphOutlinePaint);
      canvas.drawText(symbol, x + csq / 2.0F, baseline, this.glyphPaint);
   }

   /**
    * Fills one whole cell with the given translucent paint, placed with squareToPoint so the
    * highlight follows the flip.
    */
   public final void drawSquareHighlight(Canvas canvas, int square, float x, float y, float csq, Paint paint) {
      Pair point = this.squareToPoint(square, x, y, csq);
      float sx = ((Number)point.getFirst()).floatValue();
      float sy = ((Number)point.getSecond()).floatValue();
      canvas.drawRect(sx, sy, sx + csq, sy + csq, paint);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      float[] bounds = this.boardRect();
      float x = bounds[0];
      float y = bounds[1];
      float csq = bounds[2];
      this.lightSquarePaint.setColor(this.theme.light);
      this.darkSquarePaint.setColor(this.theme.dark);
      this.glyphPaint.setTextSize(csq * 0.78F);

      for(int square = 0; square < 64; ++square) {
         int col = square % 8;
         int row = square / 8;
         float sx = x + (float)(this.flipped ? col : 7 - col) * csq;
         float sy = y + (float)(this.flipped ? 7 - row : row) * csq;
         // (col + row) odd gives the light colour, so square 0 (col 0, row 0) is dark.
         canvas.drawRect(sx, sy, sx + csq, sy + csq, (col + row) % 2 == 1 ? this.lightSquarePaint : this.darkSquarePaint);
      }

      Move last = this.lastMove;
      if (last != null) {
         Paint paint = this.lastMovePaint;
         this.drawSquareHighlight(canvas, last.from, x, y, csq, paint);
         this.drawSquareHighlight(canvas, last.to, x, y, csq, paint);
      }

      // The selection is only highlighted in PLAY mode, because EDIT mode never sets
      // selectedSquare.
      if (this.mode == BoardMode.PLAY && this.selectedSquare >= 0) {
         this.drawSquareHighlight(canvas, this.selectedSquare, x, y, csq, this.premovePaint);
      }

      // Pieces on the drag source and on both animation squares are skipped here, because they are
      // drawn separately at their moving positions.
      for(int square = 0; square < 64; ++square) {
         if (square != this.dragFrom) {
            MoveAnimation running = this.animation;
            if (running == null || square != running.from && square != running.to) {
               char piece = this.pieceAt(square);
               if (piece != ' ') {
                  Pair point = this.squareToPoint(square, x, y, csq);
                  this.drawPiece(canvas, piece, ((Number)point.getFirst()).floatValue(), ((Number)point.getSecond()).floatValue(), csq);
               }
            }
         }
      }

      int dragged = this.dragFrom;
      if (dragged >= 0) {
         char piece = this.pieceAt(dragged);
         if (piece != ' ') {
            float half = csq / 2.0F;
            // Offsets by half a square so the dragged piece is centred under the finger.
            this.drawPiece(canvas, piece, this.dragX - half, this.dragY - half, csq);
         }
      }

      MoveAnimation animation = this.animation;
      if (animation != null) {
         Pair from = this.squareToPoint(animation.from, x, y, csq);
         float fx = ((Number)from.getFirst()).floatValue();
         float fy = ((Number)from.getSecond()).floatValue();
         Pair to = this.squareToPoint(animation.to, x, y, csq);
         float tx = ((Number)to.getFirst()).floatValue();
         float ty = ((Number)to.getSecond()).floatValue();
         float t = animation.progress;
         // Linear interpolation between the two cell corners: progress 0 is the from cell, 1 is
         // the to cell, and 0.5 is halfway.
         this.drawPiece(canvas, animation.piece, fx + (tx - fx) * t, (ty - fy) * t + fy, csq);
      }

      // Shades the whole board, then stacks the four choices in the target's column, starting on
      // the target cell.
      PendingPromotion promotion = this.pendingPromotion;
      if (promotion != null) {
         float boardSize = 8 * csq;
         canvas.drawRect(x, y, x + boardSize, y + boardSize, this.shadePaint);
         char[] choices = emptyPieceChoices(promotion.isWhite);
         int displayCol = promotion.to % 8;
         displayCol = this.flipped ? displayCol : 7 - displayCol;

         for(int i = 0; i < choices.length; ++i) {
            int displayRow = this.promotionRowIndex(promotion);
            // The stack grows down from a target in the top half (display rows 0 to 3) and up from
            // one in the bottom half. With flipped true, a promotion on square 60 fills display
            // rows 0 to 3, and one on square 4 fills rows 7 down to 4.
            int direction = this.promotionRowIndex(promotion) <= 3 ? 1 : -1;
            float sy = y + (float)(displayRow + direction * i) * csq;
            float sx = x + (float)displayCol * csq;
            canvas.drawRect(sx, sy, sx + csq, sy + csq, this.promotionPaint);
            this.drawPiece(canvas, choices[i], sx, sy, csq);
         }
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      if (this.mode == BoardMode.EDIT) {
         if (this.editorPieceArmed) {
            int square = this.squareAt(event.getX(), event.getY());
            switch(event.getAction()) {
            // A press on an occupied square only prepares a drag; the piece moves only after the
            // finger passes touchSlop.
            case 0: {
               this.pressedSquare = square;
               this.pressX = event.getX();
               this.pressY = event.getY();
               this.dragging = false;
               if (square >= 0 && this.pieceAt(square) != ' ') {
                  this.dragFrom = square;
                  this.dragX = event.getX();
                  this.dragY = event.getY();
               }

               return true;
            }
            case 1: {
               int from = this.dragFrom;
               this.dragFrom = -1;
               // A drag moves the piece by clearing its source cell and writing it at the release
               // square. Releasing outside the board leaves the source cleared, so the piece is
               // removed.
               if (from >= 0 && this.dragging) {
                  char[] fromRow = this.board[7 - from / 8];
                  int fromCol = from % 8;
                  char moved = fromRow[fromCol];
                  fromRow[fromCol] = ' ';
                  if (square >= 0) {
                     this.board[7 - square / 8][square % 8] = moved;
                  }

                  // syncFen rebuilds fen from the changed grid, notifies the listener and redraws.
                  this.syncFen();
               } else {
                  this.invalidate();
               }

               return true;
            }
            case 2: {
               if (this.dragFrom >= 0) {
                  float dx = event.getX() - this.pressX;
                  float dy = event.getY() - this.pressY;
                  // Once dragging is true it stays true for the rest of the gesture, even if the
                  // finger comes back near the press point.
                  if ((float)Math.hypot((double)dx, (double)dy) > this.touchSlop) {
                     this.dragging = true;
                  }

                  if (this.dragging) {
                     this.dragX = event.getX();
                     this.dragY = event.getY();
                     this.invalidate();
                     return true;
                  }
               }
               break;
            }
            // A cancelled gesture drops all drag state without changing the grid.
            case 3: {
               this.dragFrom = -1;
               this.pressedSquare = -1;
               this.pendingTarget = -1;
               this.dragging = false;
               this.invalidate();
               return true;
            }
            }
         } else if (event.getAction() == 1) {
            int square = this.squareAt(event.getX(), event.getY());
            if (square >= 0) {
               char[] row = this.board[7 - square / 8];
               int col = square % 8;
               Character piece = this.editorPiece;
               row[col] = piece != null ? piece.charValue() : ' ';
               this.syncFen();
               return true;
            }
         }
      } else {
         int square = this.squareAt(event.getX(), event.getY());
         switch(event.getAction()) {
         case 0: {
            // While the promotion chooser is open, touches go to the block further down instead of
            // selecting squares.
            if (this.pendingPromotion == null) {
               // A press outside the board drops any selection.
               if (square < 0) {
                  this.clearSelection();
                  this.invalidate();
                  return true;
               }

               this.pressedSquare = square;
               this.pressX = event.getX();
               this.pressY = event.getY();
               this.pendingTarget = -1;
               this.dragging = false;
               // With a piece already selected, a press on one of its legal targets is held in
               // pendingTarget and returns early. This keeps the selection even when the target
               // holds an enemy piece.
               if (this.selectedSquare >= 0) {
                  for (Object element : (Iterable)this.legalMoves) {
                     if (((Move)element).to == square) {
                        this.pendingTarget = square;
                        return true;
                     }
                  }
               }

               char occupant = this.pieceAt(square);
               // Only a piece of the side to move can be selected; pressing anything else clears
               // the selection.
               if (occupant != ' ' && ChessPosition.isWhitePiece(occupant) == this.position.whiteToMove) {
                  this.selectedSquare = square;
                  this.legalMoves = this.position.movesFrom(square);
                  this.dragX = event.getX();
                  this.dragY = event.getY();
               } else {
                  this.clearSelection();
               }

               this.invalidate();
               return true;
            }

            // A promotion choice is showing: pick a piece or dismiss it.
            float touchX = event.getX();
            float touchY = event.getY();
            PendingPromotion promotion = this.pendingPromotion;
            float[] bounds = this.boardRect();
            float x0 = bounds[0];
            float y0 = bounds[1];
            float csq = bounds[2];
            int toSquare = promotion.to;
            int displayCol = toSquare % 8;
            displayCol = this.flipped ? displayCol : 7 - displayCol;
            float sx = x0 + (float)displayCol * csq;
            // Only a touch inside the chooser's column can pick a piece; a touch anywhere else
            // closes the chooser and clears the selection.
            if (!(touchX < sx) && !(touchX > sx + csq)) {
               char[] choices = emptyPieceChoices(promotion.isWhite);
               Character chosen = null;

               // Uses the same row and direction rules as onDraw, so each touch band matches the
               // cell drawn for choices[i].
               for(int i = 0; i < choices.length; ++i) {
                  int displayRow = this.promotionRowIndex(promotion);
                  int direction = this.promotionRowIndex(promotion) <= 3 ? 1 : -1;
                  float sy = y0 + (float)(displayRow + direction * i) * csq;
                  if (touchY >= sy && touchY <= sy + csq) {
                     chosen = choices[i];
                     break;
                  }
               }

               // The chooser closes whether or not a choice was hit. A miss inside the column also
               // clears the selection without making a move.
               this.pendingPromotion = null;
               if (chosen != null) {
                  // The promotion letter is always upper-cased, so the Move carries 'Q', 'R', 'B'
                  // or 'N' for either colour.
                  Character promoteTo = Character.toUpperCase(chosen.charValue());
                  Move move = new Move(promotion.from, toSquare, promoteTo);
                  this.clearSelection();
                  Function1 listener = this.moveListener;
                  if (listener != null) {
                     listener.invoke(move);
                  }

                  return true;
               }

               this.clearSelection();
               this.invalidate();
               return true;
            }

            this.pendingPromotion = null;
            this.clearSelection();
            this.invalidate();
            return true;
         }
         case 1: {
            // The press that opened or used the chooser has already been handled, so its release
            // is ignored.
            if (this.pendingPromotion != null) {
               return true;
            }

            int src = this.dragFrom;
            if (src >= 0 && this.dragging) {
               this.dragFrom = -1;
               // Dropping on a legal target hands the move to tryMove, which may open the
               // promotion chooser instead of moving at once.
               if (square >= 0 && square != src) {
                  for (Object element : (Iterable)this.legalMoves) {
                     if (((Move)element).to == square) {
                        this.tryMove(src, square);
                        return true;
                     }
                  }
               }

               // Dropping back on the source keeps the selection, so a short drag back acts like a
               // tap. Dropping anywhere else that is not a legal target clears it.
               if (square != src) {
                  this.clearSelection();
               }

               this.invalidate();
               return true;
            }

            int pending = this.pendingTarget;
            if (pending >= 0) {
               int selected = this.selectedSquare;
               if (selected >= 0) {
                  this.pendingTarget = -1;
                  // The tap-to-move only happens when press and release hit the same target
                  // square; pendingTarget is reset either way.
                  if (square == pending) {
                     this.tryMove(selected, pending);
                     return true;
                  }
               }
            }

            // A tap released where it was pressed either selects an own piece or keeps the current
            // selection if the square is a legal target. Any other tap clears the selection.
            if (square >= 0 && square == this.pressedSquare) {
               char occupant = this.position.squares[square];
               if (occupant != ' ' && ChessPosition.isWhitePiece(occupant) == this.position.whiteToMove) {
                  this.selectedSquare = square;
                  this.legalMoves = this.position.movesFrom(square);
                  this.pressedSquare = -1;
                  this.invalidate();
                  return true;
               }

               if (this.selectedSquare >= 0) {
                  for (Object element : (Iterable)this.legalMoves) {
                     if (((Move)element).to == square) {
                        this.pressedSquare = -1;
                        this.invalidate();
                        return true;
                     }
                  }
               }

               this.clearSelection();
            }

            this.pressedSquare = -1;
            this.invalidate();
            return true;
         }
         case 2: {
            // Distance from the press point decides when a press turns into a drag.
            float distance = (float)Math.hypot((double)(event.getX() - this.pressX), (double)(event.getY() - this.pressY));
            if (!this.dragging) {
               int src = this.pressedSquare;
               if (src >= 0 && distance > this.touchSlop) {
                  char occupant = this.position.squares[src];
                  if (occupant != ' ' && ChessPosition.isWhitePiece(occupant) == this.position.whiteToMove) {
                     // Starting a drag also selects the piece and loads its moves, so a piece can
                     // be dragged without tapping it first.
                     this.selectedSquare = this.pressedSquare;
                     this.legalMoves = this.position.movesFrom(this.selectedSquare);
                     this.dragFrom = this.pressedSquare;
                     this.dragging = true;
                  }

                  // Moving past the slop cancels a held tap-to-move, even when the pressed square
                  // holds no own piece and no drag starts.
                  this.pendingTarget = -1;
               }
            }

            if (this.dragFrom >= 0 && this.dragging) {
               this.dragX = event.getX();
               this.dragY = event.getY();
               this.invalidate();
               return true;
            }
            break;
         }
         case 3: {
            this.dragFrom = -1;
            this.pressedSquare = -1;
            this.pendingTarget = -1;
            this.dragging = false;
            this.invalidate();
            return true;
         }
         default:
            return true;
         }
      }

      return true;
   }

   /**
    * Resolves a from/to pair against legalMoves. If any matching move has a promotion, it opens
    * the chooser. Otherwise it sends the first match to moveListener, and with no match it does
    * nothing and keeps the selection.
    */
   public final void tryMove(int from, int to) {
      ArrayList promotions = new ArrayList();

      for (Object element : (Iterable)this.legalMoves) {
         Move it = (Move)element;
         if (it.from == from && it.to == to && it.promotion != null) {
            promotions.add(element);
         }
      }

      // Matching moves differ only in promotion piece, so finding any one of them is enough to ask
      // which piece the user wants.
      if (!promotions.isEmpty()) {
         this.pendingPromotion = new PendingPromotion(from, to, this.position.whiteToMove);
         this.invalidate();
         return;
      }

      Move move = null;

      for (Object element : (Iterable)this.legalMoves) {
         Move it = (Move)element;
         if (it.from == from && it.to == to) {
            move = it;
            break;
         }
      }

      if (move != null) {
         // The selection is cleared before the listener runs, so a listener that calls setFen or
         // setLastMove starts from a clean selection state.
         this.clearSelection();
         Function1 listener = this.moveListener;
         if (listener != null) {
            listener.invoke(move);
         }
      }
   }

   /**
    * Display row of the promotion target, using the same flip rule as squareToPoint.
    */
   public final int promotionRowIndex(PendingPromotion promotion) {
      int row = promotion.to / 8;
      return this.flipped ? 7 - row : row;
   }

   /**
    * Resets every selection and gesture field to its idle value (-1, empty list, false) and
    * schedules a redraw.
    */
   public final void clearSelection() {
      this.selectedSquare = -1;
      this.legalMoves = EmptyList.INSTANCE;
      this.dragFrom = -1;
      this.pressedSquare = -1;
      this.pendingTarget = -1;
      this.dragging = false;
      this.invalidate();
   }

   public final void setTheme(BoardTheme value) {
      this.theme = value;
      this.invalidate();
   }

   /**
    * A blank name falls back to the default set. The bitmap cache is emptied only when the set
    * really changes, since bitmaps from the old set are drawn from different assets.
    */
   public final void setPieceSet(String value) {
      if (StringsKt.isBlank(value)) {
         value = "jdoe";
      }

      if (!this.pieceSet.equals(value)) {
         this.bitmapCache.clear();
      }

      this.pieceSet = value;
      this.invalidate();
   }

   public final void setOrientation(boolean flippedValue) {
      this.flipped = flippedValue;
      this.invalidate();
   }

   public final void setLastMove(Move move) {
      this.lastMove = move;
      this.invalidate();
   }

   public final void setOnMove(Function1 listener) {
      this.moveListener = listener;
   }

   public final void setOnFenChanged(Function1 listener) {
      this.fenListener = listener;
   }

   /**
    * Clickable is set so the view keeps taking touch events in either mode.
    */
   public final void setMode(BoardMode value) {
      this.mode = value;
      this.setClickable(true);
      this.invalidate();
   }

   /**
    * In EDIT mode this is the stored fen text; in PLAY mode it is generated from position.
    */
   public final String currentFen() {
      return this.mode == BoardMode.EDIT ? this.fen : this.position.toFen();
   }

   // Castling field of the current FEN, or "-" when missing or blank.
   public final String currentCastling() {
      // Splits the trimmed FEN on runs of whitespace and takes field 2. For example, "rnbqkbnr/...
      // w KQkq - 0 1" gives "KQkq".
      String text = StringsKt.trim((CharSequence) this.currentFen()).toString();
      Pattern pattern = Pattern.compile("\\s+");
      Matcher matcher = pattern.matcher(text);
      List fields;
      if (!matcher.find()) {
         fields = CollectionsKt.listOf(text);
      } else {
         ArrayList parts = new ArrayList(10);
         int start = 0;

         do {
            parts.add(text.subSequence(start, matcher.start()).toString());
            start = matcher.end();
         } while(matcher.find());

         parts.add(text.subSequence(start, text.length()).toString());
         fields = parts;
      }

      String it = (String)CollectionsKt.getOrNull(fields, 2);
      if (it != null) {
         if (StringsKt.isBlank(it)) {
            it = null;
         }

         if (it != null) {
            return it;
         }
      }

      return "-";
   }

   /**
    * In EDIT mode the text is kept as-is and parsed into the grid. In PLAY mode a FEN that
    * ScreenViews.parseFen rejects resets the board to the starting position, and the old selection
    * is dropped.
    */
   public final void setFen(String value) {
      if (StringsKt.isBlank(value)) {
         value = "";
      }

      if (this.mode == BoardMode.EDIT) {
         this.fen = value;
         this.board = parseBoard(value);
      } else {
         ChessPosition parsed = ScreenViews.parseFen(value);
         this.position = parsed == null ? ChessPosition.STARTING_POSITION : parsed;
         this.clearSelection();
      }

      this.invalidate();
   }

   /**
    * Only works in EDIT mode and only for one of the letters K, Q, k or q; any other call does
    * nothing.
    */
   public final void toggleCastling(char right, boolean enabled) {
      if (this.mode == BoardMode.EDIT && StringsKt.contains("KQkq", right, false)) {
         String text = StringsKt.trim((CharSequence) this.currentFen()).toString();
         Pattern pattern = Pattern.compile("\\s+");
         Matcher matcher = pattern.matcher(text);
         List fields;
         if (!matcher.find()) {
            fields = CollectionsKt.listOf(text);
         } else {
            ArrayList parts = new ArrayList(10);
            int start = 0;

            do {
               parts.add(text.subSequence(start, matcher.start()).toString());
               start = matcher.end();
            } while(matcher.find());

            parts.add(text.subSequence(start, text.length()).toString());
            fields = parts;
         }

         String castling = (String)CollectionsKt.getOrNull(fields, 2);
         if (castling == null) {
            castling = "";
         }

         // Collects the current rights without duplicates and ignores any other characters in the
         // field.
         Set rights = new LinkedHashSet();

         for(int i = 0; i < castling.length(); ++i) {
            char element = castling.charAt(i);
            if (StringsKt.contains("KQkq", element, false)) {
               rights.add(element);
            }
         }

         if (enabled) {
            rights.add(right);
         } else {
            rights.remove(right);
         }

         StringBuilder builder = new StringBuilder();

         // Rebuilds the rights in the fixed KQkq order. For example, starting from "kq" and
         // enabling 'Q' gives "Qkq".
         for(int j = 0; j < 4; ++j) {
            char letter = "KQkq".charAt(j);
            if (rights.contains(letter)) {
               builder.append(letter);
            }
         }

         String rightsText = builder.toString();
         if (StringsKt.isBlank(rightsText)) {
            rightsText = "-";
         }

         // The result is checked against the grid by castlingRights, so enabling a right whose
         // king or rook is not on its home square has no effect.
         this.fen = replaceFenField(this.fen, 2, castlingRights(this.board, rightsText));
         Function1 listener = this.fenListener;
         if (listener != null) {
            listener.invoke(this.fen);
         }
      }
   }

   /**
    * Only changes field 1 of the FEN and notifies the listener; the grid is left untouched.
    */
   public final void setEditorSideToMove(boolean whiteToMove) {
      if (this.mode == BoardMode.EDIT) {
         this.fen = replaceFenField(this.fen, 1, whiteToMove ? "w" : "b");
         Function1 listener = this.fenListener;
         if (listener != null) {
            listener.invoke(this.fen);
         }
      }
   }

   /**
    * Choosing a piece always switches the editor to placement mode, because editorPieceArmed
    * becomes false.
    */
   public final void setEditorPiece(Character piece) {
      this.editorPieceArmed = false;
      this.editorPiece = piece;
   }

   // Rebuilds the FEN from the editor grid, keeping side, castling and move counters where valid.
   public final void syncFen() {
      // Runs after every grid change in EDIT mode and is the only place that rebuilds the board
      // field of fen.
      char[][] grid = this.board;
      String current = this.fen;
      StringBuilder boardPart = new StringBuilder();

      // Empty cells are counted and written as one digit before the next piece or at the end of
      // the rank. For example, a rank holding only 'p' in its third cell becomes "2p5".
      for(int rank = 0; rank < 8; ++rank) {
         if (rank > 0) {
            boardPart.append('/');
         }

         int empty = 0;

         for(int file = 0; file < 8; ++file) {
            char cell = grid[rank][file];
            if (cell == ' ') {
               ++empty;
            } else {
               if (empty > 0) {
                  boardPart.append(empty);
                  empty = 0;
               }

               boardPart.append(cell);
            }
         }

         if (empty > 0) {
            boardPart.append(empty);
         }
      }

      // Side, castling and move counters come from the old fen. An invalid side becomes "w", and
      // missing counters become "0" and "1".
      List fields = StringsKt.split(current, new char[]{' '}, false, 0);
      String side = (String)CollectionsKt.getOrNull(fields, 1);
      String sideText = "w";
      if (side != null) {
         if (!side.equals("w") && !side.equals("b")) {
            side = null;
         }

         if (side != null) {
            sideText = side;
         }
      }

      String rights = (String)CollectionsKt.getOrNull(fields, 2);
      if (rights == null || StringsKt.isBlank(rights)) {
         rights = "-";
      }

      // The rights are filtered against the new grid, so moving a king or rook off its home square
      // drops the matching letters.
      rights = castlingRights(grid, rights);
      String halfmove = (String)CollectionsKt.getOrNull(fields, 4);
      if (halfmove == null || StringsKt.isBlank(halfmove)) {
         halfmove = "0";
      }

      String fullmove = (String)CollectionsKt.getOrNull(fields, 5);
      if (fullmove == null || StringsKt.isBlank(fullmove)) {
         fullmove = "1";
      }

      // The en passant field is always written as "-".
      this.fen = boardPart + " " + sideText + " " + rights + " - " + halfmove + " " + fullmove;
      Function1 listener = this.fenListener;
      if (listener != null) {
         listener.invoke(this.fen);
      }

      this.invalidate();
   }

   // Keeps only the castling rights whose king and rook still stand on their home squares.
   public static final String castlingRights(char[][] board, String fallback) {
      // Checks the home cells in grid order: row 7 holds rank 1 (e1 is [7][4], a1 and h1 are
      // [7][0] and [7][7]) and row 0 holds rank 8. For example, "KQkq" with the h1 rook gone
      // becomes "Qkq", and a result with no letters becomes "-".
      StringBuilder builder = new StringBuilder();
      if (StringsKt.contains(fallback, 'K', false) && board[7][4] == 'K' && board[7][7] == 'R') {
         builder.append('K');
      }

      if (StringsKt.contains(fallback, 'Q', false) && board[7][4] == 'K' && board[7][0] == 'R') {
         builder.append('Q');
      }

      if (StringsKt.contains(fallback, 'k', false) && board[0][4] == 'k' && board[0][7] == 'r') {
         builder.append('k');
      }

      if (StringsKt.contains(fallback, 'q', false) && board[0][4] == 'k' && board[0][0] == 'r') {
         builder.append('q');
      }

      String rights = builder.toString();
      return StringsKt.isBlank(rights) ? "-" : rights;
   }

   /**
    * Splits the FEN on whitespace, pads it to six fields, replaces the field at index and joins
    * with single spaces. For example, "8/8/8/8/8/8/8/8" with index 1 and "b" becomes
    * "8/8/8/8/8/8/8/8 b - - 0 1".
    */
   public static final String replaceFenField(String fen, int index, String replacement) {
      String text = StringsKt.trim((CharSequence) fen).toString();
      Pattern pattern = Pattern.compile("\\s+");
      Matcher matcher = pattern.matcher(text);
      List fields;
      if (!matcher.find()) {
         fields = CollectionsKt.listOf(text);
      } else {
         ArrayList split = new ArrayList(10);
         int start = 0;

         do {
            split.add(text.subSequence(start, matcher.start()).toString());
            start = matcher.end();
         } while(matcher.find());

         split.add(text.subSequence(start, text.length()).toString());
         fields = split;
      }

      ArrayList parts = new ArrayList(fields);

      // Pad missing FEN fields with defaults.
      while(parts.size() < 6) {
         // Each default is chosen by the index it fills: "w" for side, "-" for castling and en
         // passant, "0" for halfmove and "1" for fullmove.
         int size = parts.size();
         String fallback;
         if (size == 1) {
            fallback = "w";
         } else if (size == 2 || size == 3) {
            fallback = "-";
         } else if (size == 4) {
            fallback = "0";
         } else {
            fallback = "1";
         }

         parts.add(fallback);
      }

      // Padding guarantees at least six fields, so index 0 to 5 is always in range here.
      parts.set(index, replacement);
      // take(6) drops any fields past the sixth, and a limit of -1 means the join never truncates.
      return CollectionsKt.joinToString(CollectionsKt.take(parts, 6), " ", "", "", -1, "...", null);
   }

   /**
    * Builds an 8 x 8 grid from the board field of a FEN. Missing ranks stay empty, ranks past the
    * eighth are ignored, and characters are stored without checking that they are piece letters.
    */
   public static final char[][] parseBoard(String fen) {
      // The board field is the text before the first space, or the whole string when it has no
      // space.
      List ranks = StringsKt.split(StringsKt.substringBefore(fen, ' ', fen), new char[]{'/'}, false, 0);
      char[][] out = new char[8][];

      for(int rank = 0; rank < 8; ++rank) {
         char[] row = new char[8];

         for(int file = 0; file < 8; ++file) {
            row[file] = ' ';
         }

         out[rank] = row;
      }

      int count = ranks.size();
      if (count > 8) {
         count = 8;
      }

      for(int r = 0; r < count; ++r) {
         String rankText = (String)ranks.get(r);
         int f = 0;
         int length = rankText.length();

         for(int i = 0; i < length; ++i) {
            char c = rankText.charAt(i);
            // Stops once the rank is full, so extra characters cannot write past file 7.
            if (f >= 8) {
               break;
            }

            if (Character.isDigit(c)) {
               // Digits are clamped to 1..8, so '0' still moves ahead one cell and '9' counts as
               // 8. For example, "3p4" puts 'p' at file 3 and ends at 8.
               f += RangesKt.coerceIn(CharsKt.digitToInt(c), 1, 8);
            } else {
               out[r][f] = c;
               ++f;
            }
         }
      }

      return out;
   }

   /**
    * Promotion choices in the order the chooser shows them, cased by colour so drawPiece picks the
    * right colour set.
    */
   public static final char[] emptyPieceChoices(boolean white) {
      if (white) {
         return new char[]{'Q', 'R', 'B', 'N'};
      }

      return new char[]{'q', 'r', 'b', 'n'};
   }
}
