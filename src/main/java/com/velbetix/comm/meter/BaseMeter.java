/*
 * Abstract base for meter types. It keeps the identifiers, price, valve state and usage totals
 * shared by meters, and leaves the command code, the current total, command creation and data-link
 * choice to subclasses. Device and note numbers come from the bar code when one is set and
 * otherwise are cut out of productionNo. getCmdTypeByReturnCode maps the first byte of a reply to
 * a command type, which a subclass's getCommand can turn into a command object. No field is
 * transient, so all of them belong to the serialized form.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class BaseMeter implements Serializable {


    private static final long serialVersionUID = 8402199455234948623L;

    /**
     * Stores the bar code as given, null included; a null bar code makes the device and note
     * lookups fall back to productionNo.
     */
    public BaseMeter(BarCode barCode) {
        super();
        this.barCode = barCode;
    }

    public BaseMeter() {
    }
    //产品编号
    protected  String productionNo;
    protected byte logicStatus;



    private String readerMainBoardVer;

    protected BarCode barCode;

    protected  String meterNo;

    protected  String userNo;

    //备用
    protected float spare ;



    //阀门状态
    protected EValveStatus valve;

    //购气单价
    protected  float price;
    //累计用气量  特定的表从特定的地方解析出来
    protected float totalUsedValue;
    protected  double totalUesdValueDouble;
    //累计购气量
    protected  float totalUsedMoney;

    //最后一笔写卡金额
    protected int lastRecharge;


    /**
     * Example without a bar code: productionNo "AB12345678" gives substring(2, 6) = "1234".
     */
    public String getDeviceNo(){

        if(barCode==null){

            // A productionNo that is null, empty or shorter than eight characters yields null
            // rather than a partial number.
            if(productionNo==null||"".equals(productionNo)||productionNo.length()<8){
                return null;
            }

            return productionNo.substring(2, 6);
        }

        return  barCode.getDeviceNo();

    }

    /**
     * With productionNo "AB12345678", substring(4) gives "345678", so the note number overlaps the
     * last two characters of the device number "1234".
     */
    public  String getNoteNo(){

        if(barCode==null){

            if(productionNo==null||"".equals(productionNo)||productionNo.length()<8){
                return null;
            }
            return productionNo.substring(4);
        }

        return  barCode.getNoteNo();

    }


    public byte getLogicStatus() {
        return logicStatus;
    }

    /**
     * Each subclass supplies a single code byte; BJ470ValueCPUMeter and BJRemoteValveMeter both
     * return 0.
     */
    public abstract byte getCommandCode();

    public void setLogicStatus(byte logicStatus) {
        this.logicStatus = logicStatus;
    }

    public BarCode getBarCode() {
        return barCode;
    }

    public void setBarCode(BarCode barCode) {
        this.barCode = barCode;
    }


    public String getMeterNo() {
        return meterNo;
    }

    public void setMeterNo(String meterNo) {
        this.meterNo = meterNo;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public float getSpare() {
        return spare;
    }

    public void setSpare(float spare) {
        this.spare = spare;
    }

    public EValveStatus getValve() {
        return valve;
    }

    public void setValve(EValveStatus valve) {
        this.valve = valve;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Subclasses choose where the total lives: BJRemoteValveMeter uses totalUsedValue, while
     * BJ470ValueCPUMeter uses its own field.
     */
    public abstract float getTotalUsed();

    public  abstract void setTotalUsed(float totalUsed);


    public float getTotalUsedValue() {
        return totalUsedValue;
    }

    public void setTotalUsedValue(float totalUsedValue) {
        this.totalUsedValue = totalUsedValue;
    }

    public float getTotalUsedMoney() {
        return totalUsedMoney;
    }

    public void setTotalUsedMoney(float totalUsedMoney) {
        this.totalUsedMoney = totalUsedMoney;
    }

    public int getLastRecharge() {
        return lastRecharge;
    }

    public void setLastRecharge(int lastRecharge) {
        this.lastRecharge = lastRecharge;
    }


    public String getProductionNo() {
        return productionNo;
    }

    public void setProductionNo(String productionNo) {
        this.productionNo = productionNo;
    }


    public  String getCodeType(){

        return  "BarCode";

    }

    /**
     * 根据返回码的第一个字节判断通讯命令类型
     */
    public  ECommandType getCmdTypeByReturnCode(final byte[]returnCode)throws SceException{

            // Null and empty input both throw SceException carrying this meter and a message, so a
            // reply is never classified without a first byte.
            if(null == returnCode){

                SceException scEx=new SceException( this);

                scEx.setExMsg("getCmdTypeByReturnCode方法中returnCode参数为空");
                throw scEx;


            }

            if(returnCode.length <= 0){

                SceException scEx=new SceException( this);
                scEx.setExMsg("getCmdTypeByReturnCode方法中returnCode长度小于等于0");
                throw scEx;
            }
            // Logs the signed byte value, so 0xC4 appears as -60, not 196.
            Log.i("return code:",String.valueOf(returnCode[0]));

            // Each case casts its constant to byte because Java bytes are signed. 0xB3 is 179 as
            // an int, which lies outside the byte range of -128 to 127 and so would not be a valid
            // case label here.
            switch (returnCode[0]) {


                case ((byte) 0xB3): {
                    return ECommandType.ControlValve;
                }

                case ((byte) 0xD4): {
                    return ECommandType.GatherPriceCmd;
                }

                case ((byte) 0xDB): {
                    return ECommandType.GetTime;
                }
                case ((byte)0xB4):{
                    return ECommandType.ChangePrice;
                }
                case ((byte)0xB5):{
                    return ECommandType.RechargeCmd;
                }
                case ((byte)0xC4):{
                    return ECommandType.GatherMeter;
                }
                case ((byte)0xC5):{
                    return ECommandType.GroupCmd;
                }
                // 0x00 and 0xFF share the timeout result, and the default below also returns
                // OutTime, so any unlisted first byte is treated the same way.
                case ((byte)0x00):
                case ((byte)0xFF):{
                    //连线超时
                    return ECommandType.OutTime;
                }



                default: {

                    return ECommandType.OutTime;
                }
            }





    }



    /**
     * 根据通信命令获取表具命令对象
     *
     * @param ect
     * @return
     * @throws SceException
     */
    public abstract  BaseCommand getCommand(ECommandType ect) throws SceException;

    /**
     * 根据容器来选择对应的数据连接
     * @return
     */
    public  abstract IDataLink chooseDataLink(List<IDataLink> dataLinks)throws SceException;


    public  String getReaderMainBoardVer(){

        return readerMainBoardVer;
    }


    public   void setReaderMainBoardVer(String readerMainBoardVer){
        this.readerMainBoardVer = readerMainBoardVer;
    }


    public double getTotalUesdValueDouble() {
        return totalUesdValueDouble;
    }

    /**
     * Writes only totalUesdValueDouble; the float totalUsedValue keeps its previous value.
     */
    public void setTotalUesdValue(double totalUesdValueDouble) {
        this.totalUesdValueDouble = totalUesdValueDouble;
    }


    /**
     * The field is public, so callers can reach the list directly and bypass the empty-list guard
     * in getParameters.
     */
    public   List<Map<String,Object>> parameters = new ArrayList<Map<String,Object>>();
    public List<Map<String, Object>> getParameters() {

        // Adds one empty HashMap when the list is empty, so get(0) on the result finds a map. If
        // the list was set to null, this line throws NullPointerException.
        if(parameters.size()==0){
            parameters.add(new HashMap<String, Object>());
        }

        return parameters;
    }

    /**
     * Keeps the caller's list itself, so later changes through either reference are seen by both.
     */
    public void setParameters(List<Map<String, Object>> parameters) {
        this.parameters = parameters;
    }


}
