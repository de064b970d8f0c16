/*
 * Wraps the Compose CommonTopAppBar in a classic View so it can be used in XML layouts. Each
 * public property is Compose state, so setting one after creation recomposes the bar. The init
 * block fills them from XML attributes and falls back to the same defaults as the property
 * initializers. Back clicks are forwarded to a listener registered through setOnBackClickListener.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import me.torvarex.app.R
import me.torvarex.app.ui.common.components.CommonTopAppBar

class CommonTopAppBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    var title by mutableStateOf("")
    
    var showBack by mutableStateOf(true)
    
    var navigationIcon by mutableIntStateOf(R.mipmap.ic_common_back)
    
    var navigationIconColor by mutableStateOf(Color(context.getColor(R.color.color_000000)))
    
    var barBackgroundColor by mutableStateOf(Color(context.getColor(R.color.color_FFFFFF)))
    
    /**
     * Stays null until a listener is set, and until then back clicks do nothing.
     */
    private var onBackClick: (() -> Unit)? = null

    init {
        // When the view is built in code with no attributes, the initializer defaults stay in
        // place.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.CommonTopAppBarView, 0, 0)
            
            title = typedArray.getString(R.styleable.CommonTopAppBarView_title) ?: ""
            showBack = typedArray.getBoolean(R.styleable.CommonTopAppBarView_showBack, true)
            navigationIcon = typedArray.getResourceId(
                R.styleable.CommonTopAppBarView_navigationIcon,
                R.mipmap.ic_common_back
            )
            navigationIconColor = Color(typedArray.getColor(
                R.styleable.CommonTopAppBarView_navigationIconColor,
                context.getColor(R.color.color_000000)
            ))
            barBackgroundColor = Color(typedArray.getColor(
                R.styleable.CommonTopAppBarView_barBackgroundColor,
                context.getColor(R.color.color_FFFFFF)
            ))
            
            // Returns the TypedArray to the framework, so it must come after every read from it.
            typedArray.recycle()
        }
    }

    fun setOnBackClickListener(listener: () -> Unit) {
        onBackClick = listener
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        CommonTopAppBar(
            title = title,
            showBack = showBack,
            navigationRes = navigationIcon,
            navigationIconColor = navigationIconColor,
            containerColor = barBackgroundColor,
            onBackClick = { onBackClick?.invoke() }
        )
    }
}
