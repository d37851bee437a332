package app.ui;

/**
 * Each tab carries a single-character symbol string.
 */
public enum NavTab {
    HOME("⌂"),
    PLAYERS("♟"),
    GAMES("♞"),
    ANNOTATED("▤"),
    ACCOUNT("☰");

    public final String symbol;

    private NavTab(String symbol) {
        this.symbol = symbol;
    }
}
