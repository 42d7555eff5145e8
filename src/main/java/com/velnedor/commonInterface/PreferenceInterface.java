/*
 * Declares no members; an implementing class gains no methods from it.
 */
package com.velnedor.commonInterface;

public interface PreferenceInterface
{
}
