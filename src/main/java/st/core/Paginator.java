/*
 * Tracks a list of total entries and a window of perPage of them, keeping the selected pageOffset
 * and the window start currentPage; setup also creates equal page weights.
 */
package st.core;

/**
 * 分页器类；用来整理分页的相关信息
 */
public final class Paginator {
	public int pageCount, currentPage, perPage, pageOffset, total;
	public int[] weights;
	
	public static int defaultPageSize = 26;
	
	public final void reset(int pageOffset){
		this.pageOffset = currentPage = 0;
	}
	public final void setup(int total, int perPage){
		// pageCount is fixed at 2, so each weight starts at 100/2 = 50.
		weights = new int[this.pageCount = 2];
		currentPage = 0;
		for(int i = 0; i < pageCount; i++)
			weights[i] = 100/pageCount;
		this.total = total;
	}

	public final void setWeight(int page, int w){
		// Weights outside 1..100 are ignored and the old value stays.
		if(w > 0 && w <= 100)
			weights[page] = w;
	}

	public final void setTotal(int total){
		this.total = total;
	}

	public final void setPerPage(int perPage){
		this.perPage = perPage;
	}

	public final void alignPage(final int pageOffset){
		this.pageOffset = pageOffset;
		if(this.pageOffset < 0)
			this.pageOffset = 0;
		if(this.pageOffset >= total)
			this.pageOffset = total - 1;
		// Moves the start back until the offset sits at least perPage/2 past it and the window
		// fits in total; e.g. total 10, perPage 4, offset 7 gives start 5, showing entries 5 to 8.
		for(this.currentPage = this.pageOffset; currentPage > 0 && (this.pageOffset - currentPage < perPage/2 || currentPage + perPage > total);)
			currentPage--;
	}
}
