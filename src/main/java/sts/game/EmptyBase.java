/*
 * Abstract class with no members; only its subclasses can be instantiated.
 */
package sts.game;

public abstract class EmptyBase
{
}
