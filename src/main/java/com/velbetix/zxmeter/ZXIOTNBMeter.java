/*
 * Models one of these NB-IoT meters. It classifies a received frame by its header bytes and hands
 * out the command object that parses or builds that frame. It also owns the string-keyed result
 * map that the commands fill through addPara. The constructor values reach only the valve-control
 * command. Callers classify with getCmdTypeByReturnCode, pass that type to getCommand, then call
 * decoding on the command with this same meter.
 */
package com.velbetix.zxmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.SCMeter;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.zxmeter.protocol.ZXNBIOTGasMeterUpCmd;
import com.velbetix.zxmeter.protocol.ZXNBIOTMeterDownCmd;
import com.velbetix.zxmeter.protocol.ZXNBIOTWaterMeterUpCmd;

import java.util.List;
import java.util.Map;

public class ZXIOTNBMeter extends SCMeter {
    /**
     * Field initializers run after the SCMeter constructor, so the base class must already hold a
     * map at index 0 of its parameter list; decoded results are read back from that same element.
     */
    private Map<String,Object> para = (Map<String,Object>) super.getParameters().get(0);
    private byte meterStatus;
    private String barcode;
    private int valvePar;
    private String nowTime;

    /**
     * Only the valve-control command uses these values; its coding reads 4 bytes from the barcode
     * hex and 6 bytes from the nowTime hex.
     */
    public ZXIOTNBMeter(String barcode, int valvePar, String nowTime) {
        this.barcode = barcode;
        this.valvePar = valvePar;
        this.nowTime = nowTime;
    }

    @Override
    public byte getCommandCode() {
        return 0;
    }

    @Override
    public float getTotalUsed() {
        return 0;
    }

    @Override
    public void setTotalUsed(float totalUsed) {

    }

    /**
     * The valve answer and the valve request both get a ZXNBIOTMeterDownCmd, so one class encodes
     * the request and decodes the reply. Other types return null, though every type other than
     * OutTime that getCmdTypeByReturnCode yields is covered.
     */
    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        BaseCommand cmd=null;
        switch (type){
            case WaterUploadCmd:{
                cmd = new ZXNBIOTWaterMeterUpCmd();
                break;
            }
            case GasUploadCmd:{
                cmd = new ZXNBIOTGasMeterUpCmd();
                break;
            }
            case SetValveAns:{
                cmd = new ZXNBIOTMeterDownCmd(barcode,valvePar,nowTime);
                break;
            }
            case SetValveCmd:{
                cmd = new ZXNBIOTMeterDownCmd(barcode,valvePar,nowTime);
                break;
            }
        }
        return cmd;
    }

    /**
     * Byte 2 selects the frame kind. For a 0xC5 upload, byte 7 selects the meter type: 0xA8 is
     * water and 0xCC is gas. A frame with 0xB3 at byte 2 is a valve answer. Unknown codes in
     * either place give OutTime. The array needs 3 bytes, or 8 when byte 2 is 0xC5, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        ECommandType result=null;

        // The (byte) casts make 0xC5 compare as the signed byte -59 rather than the int 197, which
        // would never match a byte element; the case labels need the cast to compile.
        if ((byte)0xC5 == returnCode[2]){
            switch (returnCode[7]){
                case (byte)0xA8:{
                    result = ECommandType.WaterUploadCmd;
                    break;
                }
                case (byte)0xCC:{
                    result = ECommandType.GasUploadCmd;
                    break;
                }
                default:{
                    result = ECommandType.OutTime;
                    break;
                }
            }
        }else if ((byte)0xB3 == returnCode[2]){
            result = ECommandType.SetValveAns;
        }else{
            result = ECommandType.OutTime;
        }
        return result;
    }

    @Override
    public IDataLink chooseDataLink(List<IDataLink> dataLinkList) throws SceException {
        return null;
    }



    /**
     * Keys are the Chinese field labels the commands use; a repeated key overwrites the earlier
     * value.
     */
    public Object getPara(String key){
        return para.get(key);
    }
    public void addPara(String key,Object obj){
        para.put(key,obj);
    }

    /**
     * 获取表的阀门状态
     */
    public String getValveStatus(byte status){
        String reasult=null;
        switch (status){
            case 0x00:{
                reasult = "关阀";
                break;
            }
            case 0x20:{
                reasult = "开阀";
                break;
            }
        }
        return reasult;
    }

    /**
     * Starts with one space, then adds labels from bit 0 upward. Bit 0 has no leading space and
     * bit 3 adds only a space, so 0x00 gives " " and 0x11 gives " 余量不足 欠压".
     */
    public String getMeterStatus(byte status){
        StringBuffer result = new StringBuffer();
        result.append(" ");
        if ((status&0x01)==0x01){
            result.append("余量不足");
        }
        if ((status&0x02)==0x02){
            result.append(" 非法卡");
        }
        if ((status&0x04)==0x04){
            result.append(" 欠费");
        }
        if ((status&0x08)==0x08){
            result.append(" ");
        }
        if ((status&0x10)==0x10){
            result.append(" 欠压");
        }
        if ((status&0x20)==0x20){
            result.append(" 燃气泄漏");
        }
        if ((status&0x40)==0x40){
            result.append(" 写false错");
        }
        if ((status&0x80)==0x80){
            result.append(" 磁干扰");
        }
        return result.toString();
    }

    /**
     * 获取表状态
     */
    @Override
    public String getMeterStatus() {
        // The decode commands call the byte overload directly, so this returns " " until
        // setMeterStatus has been called.
        return getMeterStatus(meterStatus);
    }

    public void setMeterStatus(byte meterStatus) {
        this.meterStatus = meterStatus;
    }

    /**
     * Needs at least two bytes. Byte 0 is scanned before byte 1, each from bit 0 upward, in the
     * same leading-space style, so the gas test's 02 00 gives " 磁干扰".
     */
    public String getUploadReason(byte[] status){
        StringBuffer result = new StringBuffer();
        result.append(" ");
        if ((status[0]&0x01)==0x01){
            result.append("负计数");
        }
        if ((status[0]&0x02)==0x02){
            result.append(" 磁干扰");
        }
        if ((status[0]&0x04)==0x04){
            result.append(" 价格表错误");
        }
        if ((status[0]&0x08)==0x08){
            result.append(" 欠压关阀");
        }
        if ((status[0]&0x10)==0x10){
            result.append(" 非法卡关阀");
        }
        if ((status[0]&0x20)==0x20){
            result.append(" ");
        }
        if ((status[0]&0x40)==0x40){
            result.append(" ");
        }
        if ((status[0]&0x80)==0x80){
            result.append(" 价格点变化");
        }
        if ((status[1]&0x01)==0x01){
            result.append(" 插用户卡");
        }
        if ((status[1]&0x02)==0x02){
            result.append(" 按键");
        }
        if ((status[1]&0x04)==0x04){
            result.append(" 异常流量");
        }
        if ((status[1]&0x08)==0x08){
            result.append(" 泄漏报警");
        }
        if ((status[1]&0x10)==0x10){
            result.append(" 预存量卡上传");
        }
        if ((status[1]&0x20)==0x20){
            result.append(" 转入卡上传");
        }
        if ((status[1]&0x40)==0x40){
            result.append(" 转出卡上传");
        }
        if ((status[1]&0x80)==0x80){
            result.append(" 余量不足");
        }
        return result.toString();
    }
}
