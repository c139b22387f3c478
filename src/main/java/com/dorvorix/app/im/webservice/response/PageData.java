package com.dorvorix.app.im.webservice.response;

/**
 * One page of a list: records of page current (from 1) of size, total items, pages in all.
 */
public class PageData<T> {

    private T records;
    private int total;
    private int size;
    private int current;
    private int pages;
}
