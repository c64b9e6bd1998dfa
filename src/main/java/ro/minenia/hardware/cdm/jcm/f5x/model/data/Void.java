/*
 * Reply with no payload: parse ignores the data, and toString prints Void.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

public class Void extends BaseResponse {

    @Override
    public void parse(byte[] data) {
    }

    @Override
    public String toString() {
        return "Void";
    }



}
