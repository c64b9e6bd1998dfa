/*
 * Connects this dispenser driver to the cash-dispenser factory framework. It describes the device
 * under category "bdm" using the lowercased DeviceType.JCMF5x name, supplies this package's search
 * implementation, and creates a Driver bound to the given port, serializer and logger.
 */
package ro.minenia.hardware.cdm.jcm.f5x;

import org.slf4j.Logger;

import ro.minenia.hardware.cdm.jcm.f5x.driver.Driver;

import ru.softlogic.hardware.device.DeviceType;
import ru.softlogic.hardware.lookup.DeviceDescription;
import ru.softlogic.hardware.search.Searchable;
import ru.softlogic.hdw.CreatingException;
import ru.softlogic.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.softlogic.hdw.dev.cashdisp.CashDispenserDriver;
import ru.softlogic.io.serial.SerialPort;
import ru.softlogic.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory{
    public static final DeviceDescription DESCRIPTION =
            new DeviceDescription("bdm", DeviceType.JCMF5x.getName().toLowerCase(),
                    DeviceType.JCMF5x.getName().toLowerCase());

    @Override
    public DeviceDescription getDeviceDescription(){
        return DESCRIPTION;
    }

    @Override
    public Searchable createSearchable(){
        // Written fully qualified because the imported Searchable type has the same simple name.
        return new ro.minenia.hardware.cdm.jcm.f5x.search.Searchable();
    }

    @Override
    public CashDispenserDriver create(SerialPort port, Serializator serializator, Logger logger) throws CreatingException{
        return new Driver( DeviceType.JCMF5x.getName(), port, serializator, logger );
    }
}
