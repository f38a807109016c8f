/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.pelrotia.app.grade4.math.util.questions;

class QuestionSelectorBase {
}
