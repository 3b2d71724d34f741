package com.ralrario.frasesdiarias;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
