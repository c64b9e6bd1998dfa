package ro.minenia.hardware.cdm.jcm.f5x.model;

/**
 * Result of a command: the code of the answer's first byte and its parsed data
 */
public class OperationResult<T> {
    public static final int ABNORMAL_END = 0xF0;

    private final int code;
    private final T data;

    public OperationResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Only the abnormal-end code 0xF0 counts as a failure; any other first byte is reported as ok.
     */
    public boolean isOk() {
        return code != ABNORMAL_END;
    }

    @Override
    public String toString() {
        return "OperationResult{" +
                "code=" + Integer.toHexString(code).toUpperCase() +
                ", data=" + data +
                '}';
    }
}
