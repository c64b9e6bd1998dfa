/*
 * Decodes one box's counters from a count operation, each an unsigned byte at a fixed index of the
 * block it is given; DispenseResult creates one per box.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

public class BoxStatistic implements IData {

    private int lengthLongErrors;
    private int lengthShortErrors;
    private int thicknessErrors;
    private int spacingErrors;
    private int pickFromWrongErrors;
    private int pickWhileNotLowErrors;
    private int unmatchedErrors;
    private int pickRetries;
    private int countRetriesByCountError;
    private int retriesAfterAutoReject;
    private int jamErrors;

    @Override
    public void parse(byte[] data) {
        if (data == null) {
            return;
        }
        // Errors are swallowed, so a short block fills only the leading fields. A 5-byte block
        // sets the two length counts, thickness and spacing, and leaves the rest at their previous
        // values.
        try {
            // Masking keeps each counter in the range 0 to 255.
            lengthLongErrors = data[0] & 0xFF;
            lengthShortErrors = data[1] & 0xFF;
            thicknessErrors = data[3] & 0xFF;
            spacingErrors = data[4] & 0xFF;
            pickFromWrongErrors = data[5] & 0xFF;
            pickWhileNotLowErrors = data[6] & 0xFF;
            unmatchedErrors = data[7] & 0xFF;
            pickRetries = data[8] & 0xFF;
            countRetriesByCountError = data[9] & 0xFF;
            retriesAfterAutoReject = data[10] & 0xFF;
            jamErrors = data[11] & 0xFF;
        } catch (Exception ignore) {
        }
    }

    @Override
    public String toString() {
        return "BoxStatistic{" +
                "lengthLongErrors=" + lengthLongErrors +
                ", lengthShortErrors=" + lengthShortErrors +
                ", thicknessErrors=" + thicknessErrors +
                ", spacingErrors=" + spacingErrors +
                ", pickFromWrongErrors=" + pickFromWrongErrors +
                ", pickWhileNotLowErrors=" + pickWhileNotLowErrors +
                ", unmatchedErrors=" + unmatchedErrors +
                ", pickRetries=" + pickRetries +
                ", countRetriesByCountError=" + countRetriesByCountError +
                ", retriesAfterAutoReject=" + retriesAfterAutoReject +
                ", jamErrors=" + jamErrors +
                '}';
    }
}
