// Stand-in for the China Telecom egame billing SDK exit listener (not rebuilt).
package cn.egame.terminal.paysdk;

public interface EgameExitListener {

    void exit();

    void cancel();
}
