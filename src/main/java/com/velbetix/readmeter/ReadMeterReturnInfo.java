/*
 * Holds one meter read's record: the meter, the sent frame with its time and whether sending
 * succeeded, and the reply frame with its time and status. Both frame setters copy only the first
 * length bytes into a new array, so callers may reuse their buffers afterwards.
 * decodingReceiveInfo only routes the reply bytes to setReturnCode. clone gives the copy its own
 * send-frame array.
 */
package com.velbetix.readmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;

import java.util.Date;

/*
 * 抄表后返回的信息，用于保存至库
 */
public class ReadMeterReturnInfo implements Cloneable{
	//发送帧
	private byte[] sendCmdCode;

	//表信息
	private BaseMeter meterInfo;
	//抄表时间
	private Date sendTime;
	//接收帧时间
	private Date returnTime;

	//抄表返回状态
	private EReadMeterReturnStatus status;
	//接收帧码
	private byte[] returnCode;

	/*
	 * 发送帧是否发送成功，
	 * 与表返回码中的数据完整性，是两回事
	 * 
	 */
	private boolean sendStatus;
	/*
	 * 如果发送帧发送失败，保存具体的错误
	 * 
	 */
	private SceException sendEx;

	private String cmdIdentifier;//命令的唯一标识（在一帧抄表命令中，命令的唯一标识，同一帧抄表的命令不能重复此值是用于存回数据库的，所以和电表属性是一对多，一个抄表帧对多块电表）
	
	/**
	 * Only the meter is set here; frames, times, status and sendEx stay null and sendStatus stays
	 * false until their setters run.
	 */
	public ReadMeterReturnInfo(BaseMeter meterInfo){
		this.setMeterInfo(meterInfo);
	}
	
	public Date getSendTime() {
		return sendTime;
	}
	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
	public byte[] getSendCmdCode() {
		return sendCmdCode;
	}
	/**
	 * length must not exceed the source array's size or the copy loop throws
	 * ArrayIndexOutOfBoundsException; for example, a 256-byte buffer with length 12 leaves a
	 * 12-byte sendCmdCode.
	 */
	public void setSendCmdCode(byte[] sendCmdCode,int length) {
		//复制一份与length等长的缓冲区，不与调用方的发送缓冲区共用
		this.sendCmdCode = new byte[length];
		
		for(int i=0;i<length;i++){
			this.sendCmdCode[i]=sendCmdCode[i];	
		}
	}
	public Date getReturnTime() {
		return returnTime;
	}
	public void setReturnTime(Date time) {
		this.returnTime=time;
	}
	/**
	 * Plain getter despite the is-prefix; it returns null until setStatus is called.
	 */
	public EReadMeterReturnStatus isStatus() {
		return status;
	}
	public void setStatus(EReadMeterReturnStatus status) {
		this.status = status;
	}
	public byte[] getReturnCode() {
		return returnCode;
	}
	/**
	 * Same copy rule as the send frame; a length of 0 stores an empty array, not null.
	 */
	public void setReturnCode(byte[] returnCode,int length){
		this.returnCode = new byte[length];		
	
		for(int i=0;i<length;i++){
			this.returnCode[i]=returnCode[i];	
		}				
	}
	public boolean getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(boolean status) {
		this.sendStatus = status;
	}
	public SceException getSendEx() {
		return sendEx;
	}
	public void setSendEx(SceException sendEx) {
		this.sendEx = sendEx;
	}
	
	/*
	 * 接收到数据后，对返回结果进行保存
	 */
	
	public void decodingReceiveInfo(byte[] returnCode,int length){
		// Stores the bytes only; no parsing of the reply happens here.
		this.setReturnCode(returnCode,length);
	}
	public BaseMeter getMeterInfo() {
		return meterInfo;
	}
	public void setMeterInfo(BaseMeter meterInfo) {
		this.meterInfo = meterInfo;
	}
	public String getCmdIdentifier() {
		return cmdIdentifier;
	}

	public void setCmdIdentifier(String cmdIdentifier) {
		this.cmdIdentifier = cmdIdentifier;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ReadMeterReturnInfo result = (ReadMeterReturnInfo) super.clone();
		
		result.sendCmdCode = (byte[])this.sendCmdCode.clone();
		result.sendTime =(Date)this.sendTime;
		
		result.returnTime =(Date)this.returnTime;
		
		result.returnCode =(byte[])this.returnCode;
		
		return result;
	}

}
