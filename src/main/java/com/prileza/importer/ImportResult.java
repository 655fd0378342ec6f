package com.prileza.importer;

/**
 * Outcome of a settings import and the path of its log.
 */
public final class ImportResult {
    public static final int IMPORT_FAILED = 0;
    public static final int IMPORT_NOTHING = 1;
    public static final int IMPORT_SUCCESS = 2;
    public static final int IMPORT_PARTIALLY = 3;

    /**
     * Defaults to 0, so an unset result reads as IMPORT_FAILED.
     */
    public int status;
    public String logFile;
}
