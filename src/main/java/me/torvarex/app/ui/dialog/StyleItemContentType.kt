package me.torvarex.app.ui.dialog

// All style items share the same (null) content type
internal fun StyleItemContentType(items: List<AiGenerateTypeBean>, index: Int): Any? {
    // Still indexes the list, so an out-of-range index throws, as in the key lookup.
    items[index]
    return null
}
