/*
 * Holds one range_array row parsed by RangeFragment2 for RangeAdapter2.
 */
package com.dalrilor.icd10.range;

public class RangeDetailData{

	public String rangeDetailId;
	public String rangeDetailTitle;
	public String rangeDetailDiscription;
}
