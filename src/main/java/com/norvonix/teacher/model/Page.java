/*
 * Holds paging counters; getTotalPage rounds up, so 25 items at 10 per page give 3.
 */
package com.norvonix.teacher.model;

public class Page
{
    public int currentPage = 1;
    
    public int total = 0;
    
    public int pageSize = 10; // 默认每页10条
    
    public int getTotalPage()
    {
        return total / pageSize + ((total % pageSize == 0) ? 0 : 1);
    }
}
