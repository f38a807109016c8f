/*
 * Declares an empty package-private class with no members.
 */
package com.pelrotia.app.grade4.math;

class EmptyPlaceholder {}
