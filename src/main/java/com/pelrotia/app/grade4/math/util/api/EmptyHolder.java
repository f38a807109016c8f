/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelrotia.app.grade4.math.util.api;

class EmptyHolder
{
}
