/*
 * Empty final class with no members, state or behavior.
 */
package com.cyvabex;

public final class MainApplication_ComponentTreeDeps {
}
