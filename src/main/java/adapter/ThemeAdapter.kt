package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.aikit.framework.database.bean.KitThemeConfig
import com.coloros.accessibilityassistant.aikit.summary.views.ThemeItemView
import com.coloros.translate.engine.callsummary.data.ThemeItem
import java.util.Locale

/**
 * The theme grid of the theme panel: one ThemeItemView per theme, one of them selected. It starts
 * with the theme in use ([currentThemeCode]) selected; a tap selects another and tells the
 * listener.
 */
class ThemeAdapter(
    private val themes: List<KitThemeConfig>,
    private val currentThemeCode: Long?,
) : RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {

    private var selectedPosition = themes.indexOfFirst { it.themeCode == currentThemeCode }
    private var onSelectChange: (() -> Unit)? = null

    class ThemeViewHolder(val themeItemView: ThemeItemView) : RecyclerView.ViewHolder(themeItemView)

    fun setOnSelectChangeListener(listener: () -> Unit) {
        onSelectChange = listener
    }

    fun getSelectedTheme(): KitThemeConfig? = themes.getOrNull(selectedPosition)

    fun getCurrentThemeCode(): Long? = currentThemeCode

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder =
        ThemeViewHolder(ThemeItemView(parent.context))

    override fun getItemCount(): Int = themes.size

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        val theme = themes[position]
        holder.themeItemView.apply {
            // names and tips are stored per language, as the summary service sends them
            val language = Locale.getDefault().language
            val support = ThemeItem(theme.themeCode, theme.themeName, theme.themeIcon, theme.themeIconDark,
                theme.themeTipsList, theme.version).convertToSupportTheme()
            setThemeName(support?.getTitleByLanguage(language) ?: theme.themeName)
            setThemeDescribes(support?.getTipListByLanguage(language)?.filterNotNull())
            theme.themeIcon?.let { setThemeIcon(it) }
            setSelectedState(position == selectedPosition)
            setOnClickListener {
                val previous = selectedPosition
                selectedPosition = holder.adapterPosition
                notifyItemChanged(previous)
                notifyItemChanged(selectedPosition)
                onSelectChange?.invoke()
            }
        }
    }
}
