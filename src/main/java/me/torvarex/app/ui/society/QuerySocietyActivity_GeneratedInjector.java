/*
 * Declares the method a Hilt component implements to inject QuerySocietyActivity's fields.
 */
package me.torvarex.app.ui.society;

public interface QuerySocietyActivity_GeneratedInjector {
  void injectQuerySocietyActivity(QuerySocietyActivity querySocietyActivity);
}
