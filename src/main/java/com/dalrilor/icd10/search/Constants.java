/*
 * Shared constants: a UTF-8 charset name and an 8192-byte buffer size.
 */
package com.dalrilor.icd10.search;

public interface Constants {

    String UTF8 = "utf-8";
    int BUFFER_SIZE = 8 * 1024;
}
