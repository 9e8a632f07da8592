/*
 * Lists the conditions under which UpdateCheckFunction runs its check; NONE disables it.
 */
package com.quaberix.flexcoder2.actions;

enum RunMode {
    NONE,
    ALWAYS,
    ONCE_ON_GO_FOREGROUND,
    ONCE_ON_OPEN_APPLICATION
}
