package com.valnorix.compose.markdown

/**
 * Direction of the last scroll of the lazy markdown list.
 */
enum class ScrollDirection {
    UP,
    DOWN,
    NONE
}
