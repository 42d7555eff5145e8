/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.velnedor.commonInterface;

public interface DeviceDimensionInterface
{
}
