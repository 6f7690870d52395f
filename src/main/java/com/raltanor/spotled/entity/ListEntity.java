package com.raltanor.spotled.entity;

import java.util.List;

/**
 * Page payload of list answers ({"list":[...]}).
 */
public class ListEntity<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
