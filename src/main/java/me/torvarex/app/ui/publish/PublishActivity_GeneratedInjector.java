/*
 * Declares one method through which a component injects a PublishActivity instance.
 */
package me.torvarex.app.ui.publish;

public interface PublishActivity_GeneratedInjector {
  void injectPublishActivity(PublishActivity publishActivity);
}
