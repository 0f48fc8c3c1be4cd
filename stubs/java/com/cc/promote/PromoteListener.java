// Stand-in for the promotion library's com.cc.promote.PromoteListener: the choices of the exit
// dialog (ExitDialog).
package com.cc.promote;

public interface PromoteListener {

    void onPromoteClick(String packageName);

    void onExitClick();
}
