// Stand-in for Logan's OnLoganProtocolStatus: told when a log operation changes state (cmd, code; 0 ok, -1 I/O error, -2 file full).
package com.dianping.logan;

public interface OnLoganProtocolStatus {
    void loganProtocolStatus(String cmd, int code);
}
