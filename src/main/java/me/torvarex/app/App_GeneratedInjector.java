package me.torvarex.app;

/**
 * Implemented by the Hilt component; calling it fills App's injected fields.
 */
public interface App_GeneratedInjector {
  void injectApp(App app);
}
