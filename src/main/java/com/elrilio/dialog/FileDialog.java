/*
 * Declares an empty class that has no fields or methods.
 */
package com.elrilio.dialog;

public class FileDialog {

}
