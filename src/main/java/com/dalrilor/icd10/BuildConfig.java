package com.dalrilor.icd10;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
