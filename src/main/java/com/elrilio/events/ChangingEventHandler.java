/*
 * Declares no members; it only restricts its type parameter to ChangingEventArgs subtypes.
 */
package com.elrilio.events;

public abstract class ChangingEventHandler<A extends ChangingEventArgs>
{
}
