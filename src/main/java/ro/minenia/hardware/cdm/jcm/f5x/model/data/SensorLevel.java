/*
 * Holds sixteen sensor readings decoded one per byte from a fixed-order block, with a toString
 * that lists each reading by field name.
 */
package ro.minenia.hardware.cdm.jcm.f5x.model.data;

public class SensorLevel implements IData {

    private int  fdls1;
    private int  fdls2;
    private int  fdls3;
    private int  fdls4;
    private int  fdls5;
    private int  fdls6;
    private int  dfss;
    private int  rejs;
    private int  bps;
    private int  brs1;
    private int  brs2;
    private int  brs3;
    private int  ejsr;
    private int  ejsf;
    private int  bcs;
    private int  rsv;



    @Override
    public void parse(byte[] data) {
        // A null block leaves every field at its previous value.
        if (data == null ) return;
        try {
            // Masking with 0xFF reads each byte as unsigned, so 0xFF gives 255 rather than -1, and
            // every field stays within 0 to 255.
            fdls1 = data[0] & 0xFF;
            fdls2 = data[1] & 0xFF;
            fdls3 = data[2] & 0xFF;
            fdls4 = data[3] & 0xFF;
            fdls5 = data[4] & 0xFF;
            fdls6= data[5] & 0xFF;
            dfss = data[6] & 0xFF;
            rejs = data[7] & 0xFF;
            bps = data[8] & 0xFF;
            brs1 = data[9] & 0xFF;
            brs2 = data[10] & 0xFF;
            brs3 = data[11] & 0xFF;
            ejsr = data[12] & 0xFF;
            ejsf = data[13] & 0xFF;
            bcs = data[14] & 0xFF;
            // Bytes past index 15 are ignored. A block shorter than sixteen throws at the first
            // missing index, and the catch absorbs it, so earlier fields hold new values while
            // later ones keep their old values.
            rsv = data[15] & 0xFF;


        }catch (Exception e) {
        }

    }

    @Override
    public String toString() {
        return "SensorLevel{" +
                "fdls1=" + fdls1 +
                ", fdls2=" + fdls2 +
                ", fdls3=" + fdls3 +
                ", fdls4=" + fdls4 +
                ", fdls5=" + fdls5 +
                ", fdls6=" + fdls6 +
                ", dfss=" + dfss +
                ", rejs=" + rejs +
                ", bps=" + bps +
                ", brs1=" + brs1 +
                ", brs2=" + brs2 +
                ", brs3=" + brs3 +
                ", ejsr=" + ejsr +
                ", ejsf=" + ejsf +
                ", bcs=" + bcs +
                ", rsv=" + rsv +
                '}';
    }
}
