/*
 * Declares the method a Hilt component implements to inject FollowListActivity's fields.
 */
package me.torvarex.app.ui.publish.follow;

public interface FollowListActivity_GeneratedInjector {
  void injectFollowListActivity(FollowListActivity followListActivity);
}
