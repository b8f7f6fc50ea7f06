package cn.zenrevik.mod.flow;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile-data helpers: which carrier's network the device uses.
 */
public class KwFlowUtils {

    /**
     * The SIM's carrier by its MCC+MNC: "CMCC" (46000/02/04/07/08), "CUCC" (46001/06/09), "CT"
     * (46003/05/11); otherwise the MCC+MNC itself, "" without a SIM.
     */
    public static String getOperator(Context context) {
        String op = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimOperator() != null) {
                op = tm.getSimOperator();
            }
        } catch (Exception e) {
            op = "";
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
            return "CMCC";
        }
        if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
            return "CUCC";
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return "CT";
        }
        return op;
    }
}
