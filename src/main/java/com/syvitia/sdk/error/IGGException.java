package com.syvitia.sdk.error;

/**
 * The outcome of an SDK call: either no error, or an error named by its base error code.
 */
public class IGGException {
    private final boolean occurred;
    private final String baseErrorCode;

    private IGGException(boolean occurred, String baseErrorCode) {
        this.occurred = occurred;
        this.baseErrorCode = baseErrorCode;
    }

    /**
     * @return the outcome of a call that went well
     */
    public static IGGException noneException() {
        return new IGGException(false, "");
    }

    /**
     * @param baseErrorCode the code that names the error
     * @return the outcome of a call that failed
     */
    public static IGGException exception(String baseErrorCode) {
        return new IGGException(true, baseErrorCode);
    }

    public boolean isOccurred() {
        return occurred;
    }

    public String getBaseErrorCode() {
        return baseErrorCode;
    }
}
