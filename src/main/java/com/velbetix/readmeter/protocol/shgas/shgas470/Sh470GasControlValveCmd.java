/*
 * Builds the 32-byte 0x33 valve-control request for an SH470GasMeter and parses its 0xB3 reply.
 * coding writes the header, the header checksum and the device number, then the note and device
 * bytes each reversed, a six-byte time at 14 and the requested valve action at 24, leaving the
 * rest zero. reCoding returns null, so only coding produces a frame. decoding reads a production
 * number, the meter clock and the valve state. It records them on the meter and in a new
 * single-map parameter list under MeterTime, ValveStatus and MeterStatus.
 */
package com.velbetix.readmeter.protocol.shgas.shgas470;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.SH470GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sh470GasControlValveCmd extends ControlValveCmd {

    private String productionNo;
    private String secretKeyAlgorithmValue;

    public Sh470GasControlValveCmd(String deviceNo, String noteNo) throws SceException {
        super(deviceNo, noteNo);
    }

    @Override
    public byte[] reCoding() throws SceException {
        return null;
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = Conversion.CreateByteArray(32, (byte) 0);
        result[0] = 0x33;
        result[1] = 0x11;
        result[2] = this.getDeviceNoByte()[0];
        result[3] = this.getDeviceNoByte()[1];
        result[4] = this.getNoteNoByte()[0];
        result[5] = this.getNoteNoByte()[1];
        result[6] = 0x11;
        result[7] = getFlaseAddChecksum(result);
        result[8] = this.getDeviceNoByte()[0];
        result[9] = this.getDeviceNoByte()[1];

        // Note bytes then device bytes are written here, each pair swapped relative to bytes 2 to
        // 5.
        result[10]=this.getNoteNoByte()[1];
        result[11]=this.getNoteNoByte()[0];
        result[12]=this.getDeviceNoByte()[1];
        result[13]=this.getDeviceNoByte()[0];


        // The time takes bytes 14 to 19, ending just before the zero bytes 20 to 23.
        get6ByteDateTime(result, 14);
        result[20] = (byte) 0;
        result[21] = (byte) 0;
        result[22] = (byte) 0;
        result[23] = (byte) 0;
        //阀门信息
        result[24] = (byte)getValveMovement().getValue();
        result[25] = (byte)0;

        result[26] = (byte) 0;
        result[27] = (byte) 0;
        result[28] = (byte) 0;
        result[29] = (byte) 0;
        result[30] = (byte) 0;
        result[31] = (byte) 0;
        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        Log.i("readmeterpad execute method", "TSZhiDuControlValueCmd.decoding()");
        if (null == meter)
            return;
        if (!(meter instanceof SH470GasMeter))
            return;

        SH470GasMeter shMeter = (SH470GasMeter)meter;
        if (readData[0] == (byte) 0xB3) {
            Log.i("recive data:",readData.toString());
            // The reply's bytes 10 to 13, the positions holding the swapped note and device bytes
            // in the request, become the production number as a hex string.
            byte[] productionNO =new byte[]{readData[10], readData[11], readData[12],  readData[13]};
        shMeter.setProductionNo(Conversion.HexByteToString(productionNO, productionNO.length, ""));
            shMeter.setMeterTimeSeconds(readData[14]);
            shMeter.setMeterTimeMinute(readData[15]);
            shMeter.setMeterTimeHour(readData[16]);
            shMeter.setMeterTimeDay(readData[17]);
            // The month is the low nibble of byte 18 and the year is byte 19 times 16 plus the
            // high nibble of byte 18: byte 19 of 0x7E (126) and a high nibble of 3 give 2016 + 3 =
            // 2019.
            shMeter.setMeterTimeMonth((byte)(readData[18]&0xF));
            int tmp = (readData[19] << 4)+((readData[18]>>4)&0xF);
            shMeter.setMeterTimeYear((int)tmp);
            Map<String,Object> param =  new HashMap<String, Object>();
            List<Map<String,Object>> parameters = new ArrayList<Map<String, Object>>();
            parameters.add(param);
            shMeter.setParameters(parameters);
            // Seconds are read into the meter but the MeterTime text always ends in ":00".
            shMeter.parameters.get(0).put("MeterTime", shMeter.getMeterTimeYear() + "-" + shMeter.getMeterTimeMonth() + "-" + shMeter.getMeterTimeDay()+ " " + shMeter.getMeterTimeHour() + ":" +shMeter.getMeterTimeMinute() + ":" + "00");
            // A code of 2 means off and 1 means on; any other value leaves the meter's previous
            // valve status in place.
            if (readData[24] == 2){
                shMeter.setValve(EValveStatus.off);
            }
            else if (readData[24] == 1) {
                shMeter.setValve(EValveStatus.on);
            }
                // Both ValveStatus and MeterStatus take the same valve text.
                shMeter.parameters.get(0).put("ValveStatus", shMeter.getValve().toString());
                shMeter.parameters.get(0).put("MeterStatus", shMeter.getValve().toString());
        }
    }
    public String getProductionNo() {
        return productionNo;
    }

    public void setProductionNo(String productionNo) {
        this.productionNo = productionNo;
    }

    public String getSecretKeyAlgorithmValue() {
        return secretKeyAlgorithmValue;
    }

    public void setSecretKeyAlgorithmValue(String secretKeyAlgorithmValue) {
        this.secretKeyAlgorithmValue = secretKeyAlgorithmValue;
    }
}
