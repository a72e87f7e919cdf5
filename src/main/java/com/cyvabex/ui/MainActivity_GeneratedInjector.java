/*
 * Declares injectMainActivity, the hook a component implements to fill a given MainActivity's
 * dependencies.
 */
package com.cyvabex.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
