/*
 * Two getters: the last call's outcome code and its exception text.
 */
package com.velnedor.commonInterface;

/**
 * Classes report the outcome of their last call as a message ID instead of throwing.
 */
public interface MessageInterface
{
	int getMessageID();
	
	String getExceptionMessage();
}
