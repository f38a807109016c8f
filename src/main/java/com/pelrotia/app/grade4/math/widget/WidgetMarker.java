/*
 * Empty package-private class with only a no-argument constructor, holding no state or behavior.
 */
package com.pelrotia.app.grade4.math.widget;

class WidgetMarker {
    WidgetMarker() {
    }
}
