/*
 * Holds one code_array entry parsed by RangeFragment2 for its code list.
 */
package com.dalrilor.icd10.range;

public class CodeDetailData1{

	public String codeDetailHaveChild;
	public String codeBadgename;
	public String codeDetailTitle;
	public String codeDetailDescription;
	public String codeUrl;
}
