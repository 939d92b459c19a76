/*
 * Callback that hands back one string result when a task finishes.
 */
package com.dalrilor.icd10.common;

public interface OnTaskCompleted
{
	void onTaskCompleted(String outPut);
}
