/*
 * Holds a current page number and a total page count; toString gives, for example, "Page = -1/0"
 * before any update.
 */
package com.velnedor.hiTeach.meta;

public class PageInfo {
	/**
	 * -1 until the host reports its pages.
	 */
	private int currentPageNum = -1;
	private int totalPageCount = 0;
	
	public int getCurrentPageNum() {
		return currentPageNum;
	}
	public void setCurrentPageNum(int currentPageNum) {
		this.currentPageNum = currentPageNum;
	}
	public int getTotalPageCount() {
		return totalPageCount;
	}
	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}
	public String toString() {
		return "Page = " + currentPageNum + "/" + totalPageCount;
	}
}
