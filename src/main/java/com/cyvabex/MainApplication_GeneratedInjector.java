/*
 * Declares the one injection method that SingletonC implements for MainApplication.
 */
package com.cyvabex;

public interface MainApplication_GeneratedInjector {
  void injectMainApplication(MainApplication mainApplication);
}
