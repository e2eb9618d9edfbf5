package com.velbetix.server.lorawandev.cmd;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class CmdAdapter {
    private ServiceLoader<BaseCmd> implementsLoader;

    /**
     * Created once in the constructor and never reset, so code and deCode drain it. Later calls on
     * the same adapter find no implementations and return null.
     */
    private Iterator<BaseCmd> implementsClass;

    public CmdAdapter() {
        implementsLoader = ServiceLoader.load(BaseCmd.class);
        implementsClass = implementsLoader.iterator();
    }

    public boolean ifAmI(Object payload) {
        boolean temp = false;
        return temp;
    }

    public void setParam(Map<String,Object> param) {

    }

    public String code(byte[] meterPayload, HandlerForDate handler) {
        String temp = null;
        // Every loaded implementation runs in turn, and only the last result is returned.
        while (implementsClass.hasNext()) {
            BaseCmd operation = implementsClass.next();
            temp = operation.code(meterPayload,handler);
        }
        return temp;
    }

    public byte[] deCode(byte[] date, HandlerForDate handler) throws SceException {
        byte[] temp = null;
        while (implementsClass.hasNext()) {
            BaseCmd operation = implementsClass.next();
            temp = operation.deCode(date,handler);
        }
        return temp;
    }

}
