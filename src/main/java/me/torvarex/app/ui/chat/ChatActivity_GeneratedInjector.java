/*
 * Declares the single method a component calls to inject a ChatActivity's fields.
 */
package me.torvarex.app.ui.chat;

public interface ChatActivity_GeneratedInjector {
  void injectChatActivity(ChatActivity chatActivity);
}
