/*
 * Provides string-in, string-out entry points. Encoding turns valve parameters into the hex text
 * of a control frame, and decoding turns a received hex frame into a JSON object of the fields the
 * matching command parsed. Each call builds its own meter, so no state carries over between calls;
 * a SceException is printed rather than thrown.
 */
package com.velbetix.zxmeter.impl;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.zxmeter.ZXIOTNBMeter;
import com.google.gson.Gson;

import java.util.Map;

public class ZXNBITOMeterInterfaces{
    public String encoding(String barcode, int valvePar, String datetime){
        ZXIOTNBMeter meter = new ZXIOTNBMeter(barcode,valvePar,datetime);
        BaseCommand cmd = null;
        String cmdSend = null;
        try {
            cmd = meter.getCommand(ECommandType.SetValveCmd);
            byte[] cmdRetrun = cmd.coding();
            cmdSend =Conversion.HexByteToString(cmdRetrun,0,cmdRetrun.length,"");
            System.out.println(cmdSend);
        } catch (SceException e) {
            e.printStackTrace();
        }
        // Stays null when coding throws SceException, so callers must handle a null frame.
        return cmdSend;
    }

    public String decoding(String sRetrunCode){
        ZXIOTNBMeter meter = new ZXIOTNBMeter("",0,"");
        BaseCommand cmd = null;
        Gson gson = new Gson();

        Map<String,Object> meterReturn = null;
        try {
            byte[] returnCode = Conversion.HexStringToByte(sRetrunCode);
            ECommandType cmdType = meter.getCmdTypeByReturnCode(returnCode);

            // OutTime, whether from an unknown function code or an unknown upload meter type,
            // skips decoding. meterReturn then stays null, and Gson serialises it as the text
            // "null".
            if (cmdType!=ECommandType.OutTime){
                cmd = meter.getCommand(cmdType);
                cmd.decoding(returnCode,meter);

                meterReturn = (Map<String,Object>)meter.getParameters().get(0);
                System.out.println(meterReturn.toString());
                return gson.toJson(meterReturn);
            }
        } catch (SceException e) {
            e.printStackTrace();
        }
        return gson.toJson(meterReturn);
    }

}
