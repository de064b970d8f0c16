/*
 * Key function that returns null for every item it receives.
 */
package me.torvarex.app.ui.society.video.components

internal object VideoCommentItemsDefaultKey : (Any?) -> Nothing? {
  public operator override fun invoke(item: Any?): Nothing? = null
}
