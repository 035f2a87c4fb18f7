/*
 * A plain holder of a contract's two course lists; both start null, and PullInfoParse creates
 * them.
 */
package com.norvarex.bean;

import java.util.List;

/** 合同: its AC and PC courses; a list is null when the contract has no such part. */
public class ContractInfo {
	public List<CourseInfo> aclist;
	public List<CourseInfo> pclist;
}
