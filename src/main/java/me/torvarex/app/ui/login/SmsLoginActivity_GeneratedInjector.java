/*
 * Declares one method through which a component injects an SmsLoginActivity instance.
 */
package me.torvarex.app.ui.login;

public interface SmsLoginActivity_GeneratedInjector {
  void injectSmsLoginActivity(SmsLoginActivity smsLoginActivity);
}
