/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrivo.simplemobilewifi2;

class EmptyMarker {
}
