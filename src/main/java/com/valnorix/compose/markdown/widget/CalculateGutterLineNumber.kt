package com.valnorix.compose.markdown.widget

/**
 * Defines a function type for calculating which original source line number
 * (0-indexed) each visual line in a text block belongs to. This is particularly
 * useful when a single source line (paragraph) is wrapped onto multiple visual lines.
 *
 * Only the first visual line of each original line gets that line's number; the
 * visual lines that continue it because of line-wrapping get [EMPTY_LINE_INDEX].
 *
 * For example:
 * - If the original text is "para1_line1\npara1_line2\npara2_line3", originalLineStartOffset
 *   would be [0, 12, 24].
 * - If this text is wrapped into visualLineStartOffset like [0, 5, 10, 15, 20, 25],
 *   the result would be [0, EMPTY_LINE_INDEX, EMPTY_LINE_INDEX, 1, EMPTY_LINE_INDEX, 2].
 *
 * The returned list will have the same size as [visualLineStartOffset]. Each element
 * i in the result list corresponds to visualLineStartOffset[i].
 *
 * @param originalLineStartOffset A list of integers representing the starting character
 *                                offset of each line in the original text content.
 *                                This list is typically sorted in ascending order and implies
 *                                the end offset of a line by the start offset of the next line.
 * @param visualLineStartOffset A list of integers representing the starting character
 *                              offset of each line after the text has been wrapped
 *                              into its visual display layout.
 * @return A list of integers, where each element is either the 0-indexed original line
 *         number that starts at the corresponding visual line, or [EMPTY_LINE_INDEX] for
 *         a wrapped continuation line. The size of this list will be identical to the
 *         size of [visualLineStartOffset].
 */
fun interface CalculateGutterLineNumber {
   operator fun invoke(
      originalLineStartOffset: List<Int>,
      visualLineStartOffset: List<Int>,
   ): List<Int>

   companion object {
      // Int.MIN_VALUE can never equal a 0-based line number, so a plain equality check picks out
      // continuation rows.
      const val EMPTY_LINE_INDEX = Int.MIN_VALUE

      val DefaultCalculateGutterLineNumber: CalculateGutterLineNumber =
         CalculateGutterLineNumber { originalLineStartOffset, visualLineStartOffset ->
            var lineIndex = 0
            var lineStartIndex = -1

            visualLineStartOffset.map {
               if (it > lineStartIndex) {
                  val currentLineIndex = lineIndex
                  lineIndex++
                  val nextLineStartOffset =
                     originalLineStartOffset.getOrElse(lineIndex) { Int.MAX_VALUE }
                  // -1 to avoid index to own line
                  lineStartIndex = nextLineStartOffset - 1
                  currentLineIndex
               } else {
                  // the follow line is line wrap, return empty line index
                  EMPTY_LINE_INDEX
               }
            }
         }
   }
}
