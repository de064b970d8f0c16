/*
 * Declares the single method a component calls to inject an AiChatActivity's fields.
 */
package me.torvarex.app.ui.chat;

public interface AiChatActivity_GeneratedInjector {
  void injectAiChatActivity(AiChatActivity aiChatActivity);
}
