// Stands in for the terminal's own "elo_peripheral" system service interface (the receipt
// printer port), with the calls that com.jalmetro.library.EloPeripheralManager makes.
package android.elo.peripheral;

interface IEloPeripheralService {
    int openPrinter(String path, int baudrate, int flags);
    void closePrinter(int handle);
    int readPrinter(int handle, out byte[] buffer);
    void writePrinter(int handle, in byte[] data, int length);
}
