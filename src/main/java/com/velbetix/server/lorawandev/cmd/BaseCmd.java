/*
 * Contract for one frame command type: ifAmI matches a frame or type name, setParam loads fields,
 * code builds a frame and deCode parses one.
 */
package com.velbetix.server.lorawandev.cmd;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;

import java.util.Map;

public interface BaseCmd {
    BaseCmd ifAmI(byte[] payload);

    BaseCmd ifAmI(String cmdType);

    void setParam(Map<String,String> param);

    String code(byte[] date, HandlerForDate handlerForDate);

    byte[] deCode(byte[] date, HandlerForDate handlerForDate) throws SceException;
}
