/*
 * Three navigation outcomes: no action, going back, or cancelling.
 */
package com.ralrivo.simplemobilewifi2;

public enum NavigationAction {
    NONE, GOBACK, CANCEL,
}
