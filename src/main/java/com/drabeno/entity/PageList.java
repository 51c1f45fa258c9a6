package com.drabeno.entity;

import java.util.ArrayList;

/**
 * One page of a paged list, with the server's total item count, page count and page number.
 */
public class PageList extends ArrayList<DrabenoEntity_I> {

	private static final long serialVersionUID = 1L;

	private int dataCount;
	private int pageCount;
	private int pageIndex = 1;

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
