package in.co.cc.nsdk.model;

/**
 * Mobile network codes: one line "mcc,mnc,country,operator" per network.
 */
public class TelcoModel {
    private static final String[] LINES = {
            "404,10,India,Airtel",
            "404,20,India,Vodafone"
    };

    /** The line for this mcc and mnc, or null when the codes are unknown. */
    public static String getEntireLineFromMccMnc(int mcc, int mnc) {
        for (String line : LINES)
            if (line.startsWith(mcc + "," + mnc + ","))
                return line;
        return null;
    }
}
