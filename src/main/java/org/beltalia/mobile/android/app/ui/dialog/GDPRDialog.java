/*
 * Declares a class with no fields or methods.
 */
package org.beltalia.mobile.android.app.ui.dialog;

public class GDPRDialog {
}
