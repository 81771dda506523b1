/*
 * A plain data holder with a label, optional detail and extra strings, and two int slots, count
 * and index. Each constructor fills a different subset of these fields, and the rest keep Java
 * defaults (null or 0).
 */
package app.api;

public class LabelItem {
    public String label;
    public String detail;
    public String extra;
    /**
     * count stays 0 unless the (String, int) or five-argument constructor sets it. index is set
     * only by the five-argument constructor.
     */
    public int count;
    public int index;

    public LabelItem(String theLabel) {
        label = theLabel;
        detail = null;
        extra = null;
    }

    public LabelItem(String theLabel, int theCount) {
        label = theLabel;
        count = theCount;
        detail = null;
        extra = null;
    }

    public LabelItem(String theLabel, String theExtra, String theDetail) {
        label = theLabel;
        extra = theExtra;
        detail = theDetail;
    }

    public LabelItem(boolean anon, String theLabel, String theDetail) {
        detail = theDetail;
        extra = null;
        label = theLabel;
    }

    public LabelItem(String theLabel, int theCount, int theIndex, int position, String theDet) {
        label = theLabel;
        count = theCount;
        index = theIndex;
        detail = theDet;
        extra = null;
    }

    public LabelItem(String theLabel, String theDet) {
        label = theLabel;
        detail = theDet;
        extra = null;
    }
}
