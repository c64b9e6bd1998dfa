/*
 * Lets each response type fill its own fields from a raw frame.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

public interface IData {
    void parse(byte[] data);
}
