/*
 * Three values, ENABLE, DISABLE and HIDE, held by each OperationStage field.
 */
package com.velnedor.hiTeach.meta;

public enum EStage {
	ENABLE,DISABLE,HIDE;
}
