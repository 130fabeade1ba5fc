package com.tortanix.bike.rxretrofit;

import java.util.List;

import lombok.Data;

/**
 * One page of a list answer: the rows and the paging figures.
 */
@Data
public class BasePageBean<T> {
    private List<T> data;
    private Paging paging;

    @Data
    public static class Paging {
        private int pageNo;
        private int pageSize;
        private int total;
    }
}
