/*
 * Declares one method through which a component injects a TagEditActivity instance.
 */
package me.torvarex.app.ui.profile;

public interface TagEditActivity_GeneratedInjector {
  void injectTagEditActivity(TagEditActivity tagEditActivity);
}
