/*
 * Orders map entries by key with String.compareTo, which compares UTF-16 code units and is
 * case-sensitive, so "B" sorts before "a".
 */
package com.garvotor.outsdk;

import java.util.Comparator;
import java.util.Map;

/**
 * 参数按key排序，用于计算sig
 */
public final class ParamComparator implements Comparator<Map.Entry<String, String>> {
    final LoginTask loginTask;

    public ParamComparator(LoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public final int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
        return lhs.getKey().compareTo(rhs.getKey());
    }
}
