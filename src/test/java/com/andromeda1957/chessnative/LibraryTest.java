/*
 * Walks the library screens through AppDriver and asserts on the visible screen text: player
 * groups and searches, a player's games, the paged master search, annotated books, PGN and URL
 * imports, and collections. Tests that need an account sign in first through AccountTest.signIn.
 * The collection test also writes to AppDriver.server.store directly to seed data that the UI must
 * then show.
 */
package com.andromeda1957.chessnative;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Masters, annotated books, imports and collections. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * A complete game ending in 4. Qxf7#, with player tags written surname first; the import
     * message must show each name given name first.
     */
    private static final String PGN = "[Event \"Club game\"]\n[White \"Tester, Ann\"]\n[Black \"Player, Bob\"]\n[Result \"1-0\"]\n"
            + "[Date \"2026.12.01\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0";
    private AppDriver app;

    private static String screen() throws Exception {
        return AppDriver.screen();
    }

    private static void assertShows(String text) throws Exception {
        // The whole screen text is the failure message, so a miss shows what was rendered.
        assertTrue(screen(), screen().contains(text));
    }

    @Test
    public void playersAreGroupedFilteredAndSearched() throws Exception {
        app = AppDriver.launch();
        app.tap("Players");
        // The newline ties each count to the heading directly above it.
        assertShows("All players\n6 players");
        assertShows("Strategic Pioneers\n1 player\n");
        app.tap("World Champions");
        // Inside a group, the count heading is in capitals and players outside the group are gone.
        assertShows("3 PLAYERS");
        assertFalse(screen().contains("Paul Morphy"));
        app.type("Search players", "morphy");
        // Typing alone does not filter; the search must be tapped.
        app.tap("Search players");
        assertShows("1 PLAYERS\nPaul Morphy");
    }

    @Test
    public void aPlayersProfileLeadsToTheirGamesWhichCanBeSearched() throws Exception {
        app = AppDriver.launch();
        app.tap("Players");
        app.tap("Bobby Fischer");
        assertShows("World champion 1972-1975");
        app.tap("2 games");
        assertShows("2 GAMES");
        // The field is picked by its hint text.
        app.type("Opponent, event, site or year", "byrne");
        app.tap("Search games");
        assertShows("1 GAMES\nRobert Byrne \u2013 Robert James Fischer");
    }

    @Test
    public void masterSearchFindsGamesPagesAndSaysWhenNothingMatches() throws Exception {
        app = AppDriver.launch();
        app.tap("Games");
        app.tap("Search");
        // The unfiltered search spans two pages, and Next moves to the second.
        assertShows("Page 1 of 2");
        app.tap("Next \u203a");
        assertShows("Stepan Levitsky \u2013 Frank Marshall");
        app.type("Players, event or opening", "Morphy");
        app.tap("Search");
        assertShows("3 GAMES");
        app.type("Players, event or opening", "zzzz");
        app.tap("Search");
        // A query with no matches is quoted back in the empty message.
        assertShows("No games matched \"zzzz\".");
    }

    @Test
    public void annotatedBooksListTheirGames() throws Exception {
        app = AppDriver.launch();
        app.tap("Annotated");
        assertShows("Kings on the Run");
        app.tap("Kings on the Run");
        assertShows("2 ANNOTATED GAMES");
        assertShows("Edward Lasker \u2013 George Alan Thomas");
    }

    @Test
    public void importsAreParsedListedSearchedAndSorted() throws Exception {
        app = AccountTest.signIn(AppDriver.launch(), "alice", "correct-horse");
        app.tap("Import PGN or URL");
        app.type("Paste PGN or a game URL", "1. e4 e5 2. Ke3");
        app.tap("Import");
        // An illegal move must be refused with a message before any valid import.
        assertShows("is not legal");
        app.type("Paste PGN or a game URL", PGN);
        app.tap("Public");
        app.tap("Import");
        assertShows("Imported Ann Tester vs Bob Player.");
        app.tap("Import another");
        // A game URL on the test server also imports, which fetches that game.
        app.type("Paste PGN or a game URL", AppDriver.server.baseUrl() + "/games/9/");
        app.tap("Import");
        assertShows("Imported Robert Byrne vs Robert James Fischer.");
        app.tap("View imported games");
        // The default order lists the URL import first; Date Newest puts the PGN import first.
        assertShows("2 IMPORTED GAMES\nRobert Byrne");
        app.tap("Date Newest");
        assertShows("2 IMPORTED GAMES\nAnn Tester");
        app.type("Search imported games", "Fischer");
        app.tap("Search");
        assertShows("1 IMPORTED GAMES\nRobert Byrne");
        app.type("Search imported games", "Kasparov");
        app.tap("Search");
        assertShows("No imported games found.");
    }

    @Test
    public void aCollectionIsCreatedRenamedLosesAGameAndIsDeleted() throws Exception {
        app = AccountTest.signIn(AppDriver.launch(), "alice", "correct-horse");
        app.tap("Collections");
        app.tap("New collection");
        app.tap("Create");
        // Creating a collection with an empty name is refused with a prompt.
        assertShows("Give the collection a name.");
        app.type("Collection name", "Favorites");
        app.tap("Create");
        assertShows("No games in this collection.");
        // Seeds a second collection with two games straight in the server store; returning to the
        // list must show it with its count.
        int id = AppDriver.server.store.createCollection("alice", "Openings");
        AppDriver.server.store.addGameToCollection("alice", id, 3);
        AppDriver.server.store.addGameToCollection("alice", id, 5);
        app.tap("\u2039 Collections");
        assertShows("Openings\n2 games");
        app.tap("Openings");
        app.tap("Remove from collection");
        // Removing one of the two games leaves one.
        assertShows("1 GAMES");
        app.tap("Rename");
        app.type("Collection name", "Best games");
        app.tap("Save");
        assertShows("Best games");
        app.tap("Delete collection");
        // Delete asks for confirmation, and the second tap confirms it; only the first collection
        // then remains.
        app.tap("Delete");
        assertShows("1 COLLECTIONS\nFavorites");
    }
}
