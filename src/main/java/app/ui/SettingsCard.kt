package app.ui

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView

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
        ImageView(activity).apply {
            setImageDrawable(GradientDrawable().apply {
                setColor(color)
                cornerRadius = activity.dp(4).toFloat()
                setSize(activity.dp(18), activity.dp(18))
            })
        }
    }
    addRow(ScreenViews.createSettingsRow(activity, icon, title, subtitle, value, Palette.accent, Palette.textPrimary, onClick != null, swatch, onClick), true)
}
