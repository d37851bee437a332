package app.ui

import android.graphics.drawable.GradientDrawable
import android.view.View

/** Adds one settings row to the card; a swatch colour shows as a small square at the row's end. */
fun SettingsPanel.row(
    icon: Int,
    title: String,
    subtitle: String? = null,
    value: String? = null,
    swatchColor: Int? = null,
    onClick: (() -> Any?)? = null,
) {
    val swatch = swatchColor?.let { color ->
        View(activity).apply {
            background = GradientDrawable().apply {
                setColor(color)
                cornerRadius = activity.dp(4).toFloat()
            }
            minimumWidth = activity.dp(18)
            minimumHeight = activity.dp(18)
        }
    }
    addRow(ScreenViews.createSettingsRow(activity, icon, title, subtitle, value, Palette.accent, Palette.textPrimary, onClick != null, swatch, onClick), true)
}
