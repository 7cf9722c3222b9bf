// Stand-in for the China Telecom egame billing SDK pay listener (not rebuilt): the three outcomes
// the project's TelecomPayment handles.
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {

    void paySuccess(Map<String, String> params);

    void payFailed(Map<String, String> params, int errorCode);

    void payCancel(Map<String, String> params);
}
