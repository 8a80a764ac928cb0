/*
 * Parses a fixed-width string into a list of short strings. The first two characters give a
 * decimal record count, and then that many 16-character records follow, each giving its trimmed
 * last eight characters. The parsed list replaces the held one through setList, so a bean starts
 * empty, takes a given list, or is filled by parsing.
 */
package quataro.ty.com.nfcapp_yichang.model.net.protocolbeans;

import java.io.Serializable;
import java.util.ArrayList;


public class ID2CardNOBean implements Serializable {
    private ArrayList<String> list = new ArrayList<String>();

    public ID2CardNOBean() {
    }

    public ID2CardNOBean(ArrayList<String> list) {
        setList(list);
    }

    public ID2CardNOBean(String input) {
        Phrase(input);
    }

    public void Phrase(String input) {
        // A null or empty input is rejected before any parsing, so callers get an exception
        // instead of an empty list.
        if (null == input || "".equals(input)) {
            throw new NullPointerException("can not pharse null or \"\" string, check you code!");
        }
        ArrayList<String> list = new ArrayList<String>();
        try {
            int len = Integer.parseInt(input.substring(0, 2));
            for (int i = 0; i < len; i++) {
                // Record i spans input[16i+2, 16i+18); for i = 1 that is characters 18..33, and
                // its inner characters 8..15 (input 26..33) become the entry.
                list.add(input.substring(i * 16 + 2, i * 16 + 18).substring(8, 16).trim());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // On a bad count or a string too short for the count, the entries read before the failure
        // still replace the list.
        this.setList(list);
    }


    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }


}
