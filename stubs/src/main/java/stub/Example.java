/*
 * The example that plays the host, the kiosk hardware framework, which can't be had here: it makes
 * the plug-in's Factory, searches two serial lines, creates the driver and drives it against the F5x
 * stand-in. Its arguments are the notes to dispense from each cassette, e.g. "3 0 2".
 */
package stub;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.LoggerFactory;

import ro.minenia.hardware.cdm.jcm.f5x.Factory;

import ru.softlogic.hardware.search.NotFoundException;
import ru.softlogic.hardware.search.Searchable;
import ru.softlogic.hdw.dev.cashdisp.BoxState;
import ru.softlogic.hdw.dev.cashdisp.CashDispenserDriver;
import ru.softlogic.hdw.dev.cashdisp.boxed.BoxDispense;
import ru.softlogic.io.serial.SerialPort;
import ru.softlogic.storage.io.Serializator;

public class Example {
    public static void main(String[] args) throws Exception {
        Factory factory = new Factory();
        System.out.println("Plug-in: " + factory.getDeviceDescription());

        Searchable searchable = factory.createSearchable();
        F5xDevice dispenser = new F5xDevice("COM2", 50, 50, 50);
        for (SerialPort port : new SerialPort[]{new SerialPort("COM1"), dispenser}) {
            try {
                System.out.println("Search " + port.getName() + " at " + Arrays.toString(searchable.getSearchParams(0))
                        + ": " + searchable.search(port));
            } catch (NotFoundException e) {
                System.out.println("Search " + port.getName() + ": " + e.getMessage());
            }
        }

        CashDispenserDriver driver = factory.create(dispenser, new Serializator(), LoggerFactory.getLogger("jcmf5x"));
        driver.start();
        driver.poll();
        int[] counts = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            counts[i] = Integer.parseInt(args[i]);
        }
        System.out.println("Dispense " + Arrays.toString(counts));
        try {
            BoxDispense[] dispenses = driver.dispense(counts);
            for (int i = 0; i < dispenses.length; i++) {
                System.out.println("Box " + i + ": " + dispenses[i]);
            }
        } catch (IOException e) {
            System.out.println("Dispense refused: " + e.getMessage());
        }
        driver.poll();

        System.out.println(driver.getDeviceInfo());
        System.out.println("State: " + driver.getState());
        for (int i = 0; i < 4; i++) {
            BoxState state = driver.getBoxState(i);
            System.out.println("Box " + i + " state: " + (state == null ? "no change reported" : state));
        }
    }
}
