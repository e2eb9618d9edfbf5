package com.velbetix.server.lorawandev.cmd;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class CmdAdapter {
    private ServiceLoader<BaseCmd> implementsLoader;

    /**
     * Created in the constructor and renewed at the start of code and deCode, so every call on
     * the same adapter walks the loaded implementations from the first.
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
        implementsClass = implementsLoader.iterator();
        // Every loaded implementation runs in turn, and only the last result is returned.
        while (implementsClass.hasNext()) {
            BaseCmd operation = implementsClass.next();
            temp = operation.code(meterPayload,handler);
        }
        return temp;
    }

    public byte[] deCode(byte[] date, HandlerForDate handler) throws SceException {
        byte[] temp = null;
        implementsClass = implementsLoader.iterator();
        // Only the first implementation whose ifAmI owns the frame decodes it.
        while (implementsClass.hasNext()) {
            BaseCmd operation = implementsClass.next();
            if (operation.ifAmI(date) != null) {
                temp = operation.deCode(date,handler);
                break;
            }
        }
        return temp;
    }

}
