/*
 * Declares one method through which a component injects a SignatureEditActivity instance.
 */
package me.torvarex.app.ui.profile;

public interface SignatureEditActivity_GeneratedInjector {
  void injectSignatureEditActivity(SignatureEditActivity signatureEditActivity);
}
