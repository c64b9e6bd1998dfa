/*
 * Probes a serial port for the device by opening the API and asking for status. A successful reply
 * yields the factory's description; otherwise the probe ends in NotFoundException.
 */
package ro.minenia.hardware.cdm.jcm.f5x.search;

import java.io.IOException;

import ro.minenia.hardware.cdm.jcm.f5x.Api;
import ro.minenia.hardware.cdm.jcm.f5x.Factory;

import ru.softlogic.hardware.lookup.DeviceDescription;
import ru.softlogic.hardware.search.BaseSearchable;
import ru.softlogic.hardware.search.NotFoundException;
import ru.softlogic.io.serial.DataBits;
import ru.softlogic.io.serial.Parity;
import ru.softlogic.io.serial.SerialParams;
import ru.softlogic.io.serial.SerialPort;
import ru.softlogic.io.serial.StopBits;

public class Searchable extends BaseSearchable {


    protected DeviceDescription _search(SerialPort port) throws NotFoundException {
        Api api = new Api(port, log);
        try {
            api.open();
            // Any IOException from open or getStatus skips the return and ends in the
            // NotFoundException below.
            api.getStatus();
            return Factory.DESCRIPTION;
        } catch (IOException e) {
            //NOP
        } finally {
            // Runs on every path, releasing the port after success or failure.
            api.close();
        }
        throw new NotFoundException("Not found");
    }



    @Override
    public SerialParams[] getSearchParams(int priority) {
        // Only priority 0 yields settings: 9600 baud with eight data bits, even parity and one
        // stop bit. Any other priority gets null.
        if (priority == 0)
            return new SerialParams[] {new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.Even)};
        else
            return null;
    }

    @Override
    public boolean canSearch(SerialPort port) {
        return canSearch(port, 1);
    }

    @Override
    public int getSearchOrder() {
        return 60;
    }

    @Override
    public String identity(SerialPort port) {
        return "n/a";
    }


}
