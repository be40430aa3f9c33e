// Stands in for the terminal's own callback interface of the "zebra_bcr" service, as
// com.jalmetro.library.ZBCRManager implements it.
package android.elo.zbcr;

oneway interface IZebraBCRServiceListener {
    void onDecodeComplete(int symbology, int length, in byte[] data);
    void onEvent(int event, int info, in byte[] data);
    void onError(int error);
}
