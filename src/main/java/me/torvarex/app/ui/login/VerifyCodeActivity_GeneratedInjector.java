/*
 * Declares one method through which a component injects a VerifyCodeActivity instance.
 */
package me.torvarex.app.ui.login;

public interface VerifyCodeActivity_GeneratedInjector {
  void injectVerifyCodeActivity(VerifyCodeActivity verifyCodeActivity);
}
