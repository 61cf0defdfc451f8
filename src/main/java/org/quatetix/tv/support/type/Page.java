/*
 * Serializable page of results: boxed pageNum, pageSize and total plus the list. Nothing here
 * relates total to the list's size, and serializing succeeds only when the list and its T elements
 * are serializable.
 */
package org.quatetix.tv.support.type;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable {

	private Integer pageNum;
	private Integer pageSize;
	private Integer total;
	private List<T> list;

	public Integer getPageNum() {
		return pageNum;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
