package app.ui

import android.graphics.Color
import kotlin.enums.EnumEntries

/** Board colours. The constant's name is the key the server uses for the theme. */
enum class BoardTheme(@JvmField val light: Int, @JvmField val dark: Int) {
    BROWN(Color.rgb(240, 217, 181), Color.rgb(181, 136, 99)),
    GREEN(Color.rgb(238, 238, 210), Color.rgb(118, 150, 86)),
    BLUE(Color.rgb(222, 227, 230), Color.rgb(140, 162, 173)),
    SLATE(Color.rgb(200, 205, 210), Color.rgb(90, 102, 115));

    /** The swatch shown beside the theme row: the dark square colour. */
    @JvmField val previewColor: Int = dark

    companion object {
        @JvmField val ENTRIES: EnumEntries<BoardTheme> = entries
    }
}

/** "SLATE" is shown as "Slate". */
fun boardThemeLabel(theme: BoardTheme): String = theme.name.lowercase().replaceFirstChar { it.uppercase() }
