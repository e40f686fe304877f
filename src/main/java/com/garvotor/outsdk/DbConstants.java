/*
 * Names the SDK database file, its schema version and its value table.
 */
package com.garvotor.outsdk;

/**
 * 数据库常量
 */
public final class DbConstants {
    public static final String DB_NAME = "outsdk.db";
    public static final int DB_VERSION = 1;
    public static final String STORED_VALUE_TABLE = "stored_value";
}
