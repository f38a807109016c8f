/*
 * Declares an empty class visible only within this package, with no members.
 */
package com.pelrotia.app.grade4.math.widget;

class Placeholder {
}
