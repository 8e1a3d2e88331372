/*
 * Declares a public class that has no members and no behavior.
 */
package com.elrilio.dialog;

public class SaveFileDialog 
{
}
