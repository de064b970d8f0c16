// Stand-in for AndroidAutoSize's configuration (layout scaling library, not served): holds the
// settings the app sets.
package me.jessyan.autosize

class AutoSizeConfig private constructor() {
    var isExcludeFontScale: Boolean = false

    companion object {
        private val instance = AutoSizeConfig()

        @JvmStatic
        fun getInstance(): AutoSizeConfig = instance
    }
}
