/*
 * Abstract base for meter protocol commands. It supplies IProtocol's package count, reset and
 * timeout, plus default checks, and leaves coding, reCoding, decoding, loadPara and getCmdType to
 * subclasses. Device and node numbers arrive as digit strings and are stored as byte arrays.
 * Multi-package commands step packageNo, which resetCommand sets back to 0. Checksum and 6-byte
 * date-time helpers serve subclasses' frames.
 */
package com.velbetix.readmeter.protocol;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.EReadMeterPattern;
import com.velbetix.comm.tools.Conversion;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 定义基类
 * 
 */
public abstract class BaseCommand implements IProtocol {

	private byte[] cmdHead;
	/**
	 * 设备号16进制
	 */
	private byte[] deviceNoByte;

	private String deviceNo;

	/**
	 * 节点号16进制
	 */
	private byte[] noteNoByte;

	private String noteNo;

	/**
	 * 读表方式,单个读表,轮询,广播
	 */
	private EReadMeterPattern readMeterPattern = EReadMeterPattern.SINGLE;

	/**
	 * 所有以前的命令,都属于单个电表的一次性完成命令.所以新增命令个数的包数为一
	 * 
	 */
	protected int packageCount = 1;

	/**
	 * 当单个命令需要多次执行命令的时候,命令包的序号 从0开始计数，表示当前需要执行的命令包的序号
	 */
	protected int packageNo = 0;
	/**
	 * 命令的标识，用异或或者与表类型一致
	 */
	protected byte meterType;
	protected String cmdIdentifier;
	private byte[] space = { 0x11 };

	public BaseCommand() {
	}

	/**
	 * Fixed default of 38 seconds for every command; subclasses may override it.
	 */
	public int getOutTimeSecond() {
		return 38;
	}

	/**
	 * 初始化语句块，将设备号、节点号转换为其他制式
	 * 
	 * @param deviceNo
	 * @param noteNo
	 * @throws SceException
	 */
	protected void initDeviceNoteNo(String deviceNo, String noteNo)
			throws SceException {
		this.setDeviceNo(deviceNo);
		// A null deviceNo skips both the length check and the byte conversion, so deviceNoByte
		// keeps its previous value.
		if (deviceNo != null) {

			// Only a minimum of 4 characters is enforced, and the failure is thrown as an
			// SceException with its message set.
			if (deviceNo.length() < 4) {
				SceException scEx=new SceException(this);
				scEx.setExMsg("设备号位数不正确");
				throw scEx;
				 
			}

			// 1234为例子,12和34是分开的
			String deviceNoTmp = deviceNo.replaceAll("\\d{2}(?!$)", "$0 ");

			// The regex puts a space after each pair of digits except the last, so "123456"
			// becomes "12 34 56" before conversion.
			this.setDeviceNoByte(Conversion.HexStringToByte(deviceNoTmp));
		}
		this.noteNo = noteNo;
		if (noteNo != null) {
			if (noteNo.length() < 4) {
				SceException scEx=new SceException(this);
				scEx.setExMsg("节点号位数不正确");
				throw scEx;
			}
			String noteNoTmp = noteNo.replaceAll("\\d{2}(?!$)", "$0 ");
			this.setNoteNoByte(Conversion.HexStringToByte(noteNoTmp));
		}
	}

	public BaseCommand(String deviceNo, String noteNo) throws SceException {

		this.initDeviceNoteNo(deviceNo, noteNo);
	}

	/**
	 * 发送命令是否为头包命令，用于是否执行发送间隔的标识
	 * @param sendCmdCode
	 * @return
	 */
	public boolean sendCmdIsHeadPackage(byte[] sendCmdCode) {
		// The default answers true for any frame, so every send counts as a head package.
		return true;
	}

	/**
	 * 对接收到的信息是否进行检查
	 */
	public boolean check(byte[] readData) {
		return true;
	}

	/**
	 * 返回帧是否为完整的一帧，在多包命令中的前几包命令中非完整一帧不需解析，在最后一包才为完整的一个命令
	 * @param returnCode
	 * @return
	 */
	public boolean returnIsFinish(byte[] returnCode)
	{
		return true;
	}

	/**
	 * 获取累加校验和
	 */
	protected byte getFlaseAddChecksum(byte[] code, int start, int length) {
		// Adds the bytes in start..start+length-1 and keeps the low 8 bits at each step; signed
		// bytes still give the right low byte, e.g. 0x80 plus 0x90 gives 0x10.
		int result = 0;
		for (int i = start; i < start + length; i++) {
			result += code[i];
			result &= 0xff;
		}
		return (byte) result;
	}

	protected int getFlaseAddByteCheckSum(byte[] code, int start, int length) {
		// Adds the same byte range with the same modulo-256 result, but returns it as an int from
		// 0 to 255 rather than a byte.
		int result = 0;
		for (int i = 0; i < length; i++) {
			result += (byte) (code[start + i] & 0xff);
			result &= 0xff;
		}
		return result;
	}

	/**
	 * 获取字累加校验和（2个字节）
	 */
	protected int getFlaseAddWordChecksum(byte[] code, int start, int length) {
		// Reads each pair as a little-endian word and sums the words modulo 65536, then swaps the
		// two result bytes; bytes 01 02 03 04 give 0x0201 + 0x0403 = 0x0604, which is returned as
		// 0x0406.
		int result = 0;

		for (int i = start; i < start + length; i += 2) {
			result += (code[i + 1] << 8) & 0xffff;
			result += code[i] & 0xff;
			result &= 0xffff;
		}

		// 高低字节交换
		result = ((result & 0xFF00) >> 8) + ((result & 0x00FF) << 8);

		return result;
	}

	public byte getFlaseAddChecksum(byte[] code) {
		return getFlaseAddChecksum(code, 0, code.length);

	}

	/**
	 * 6个字节日期时间，字节排列结构为 秒分时日月年
	 * 
	 * @throws SceException
	 */
	public void get6ByteDateTime(byte[] returnDateTime, int writePosition)
			throws SceException {
		// Uses the current default-time-zone time; Calendar months start at 0, so 1 is added.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		get6ByteDateTime(returnDateTime, writePosition, year, month, day, hour,
				minute, sec);
	}

	/**
	 * 6个字节日期时间，字节排列结构为 秒分时日月年
	 * 
	 * @throws SceException
	 */
	public void get6ByteDateTime(byte[] returnDateTime, int writePosition,
			int year, int month, int day, int hour, int minute, int sec)
			throws SceException {

		// Six bytes are needed from writePosition; with a 10-byte array, positions 0 to 4 pass and
		// 5 throws.
		if (writePosition + 6 > returnDateTime.length) {
			SceException scEx=new SceException(this);
			scEx.setExMsg("保存位置太小不能有效存储");
			throw scEx;
		}
		// The year's top 8 of 12 bits go in byte 5, and its low nibble shares byte 4 with the
		// month nibble, e.g. year 0x7E8 and month 5 give 0x7E and 0x85; the other fields are plain
		// binary, not BCD.
		returnDateTime[writePosition + 5] = (byte) ((year >> 4) & 0xFF);
		returnDateTime[writePosition + 4] = (byte) (((year & 0xf) << 4)
				| (month & 0xf));
		returnDateTime[writePosition + 3] = (byte) (day & 0xFF);
		returnDateTime[writePosition + 2] = (byte) (hour & 0xFF);
		returnDateTime[writePosition + 1] = (byte) (minute & 0xFF);
		returnDateTime[writePosition + 0] = (byte) (sec & 0xFF);
	}

	public abstract void loadPara(Object obj);

	public abstract ECommandType getCmdType();

	@Override
	public int getCmdPackageCount() {
		return packageCount;
	}

	public void setCmdIdentifier(String cmdIdentifier) {
		this.cmdIdentifier = cmdIdentifier;
	}

	public EReadMeterPattern getReadMeterPattern() {
		return readMeterPattern;
	}

	public void setReadMeterPattern(EReadMeterPattern readMeterPattern) {
		this.readMeterPattern = readMeterPattern;
	}

	@Override
	public void resetCommand() {
		// Only the package index is reset; packageCount and the identifier keep their values.
		packageNo = 0;
	}

	public String getCmdIdentifier() {
		// Never returns null: an unset identifier reads as an empty string.
		if (null == cmdIdentifier)
			return "";
		else
			return cmdIdentifier;
	}

	public byte[] getCmdHead() {
		return cmdHead;
	}

	public void setCmdHead(byte[] cmdHead) {
		this.cmdHead = cmdHead;
	}

	public byte[] getDeviceNoByte() {
		return deviceNoByte;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNoByte(byte[] deviceNoByte) {
		this.deviceNoByte = deviceNoByte;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public byte[] getNoteNoByte() {
		return noteNoByte;
	}

	public void setNoteNoByte(byte[] noteNoByte) {
		this.noteNoByte = noteNoByte;
	}

	public String getNoteNo() {
		return noteNo;
	}

	public byte[] getSpace() {
		return space;
	}

	public void setSpace(byte[] space) {
		this.space = space;
	}

	public int getCmdPackageSerialNo() {
		return this.packageNo;
	}

	public void setCmdPackageSerialNo(int serialNo) {
		this.packageNo = serialNo;
	}

	/**
	 * 返回进行校验的位置
	 * @return
	 */
	public int getCheckPlace() {
		return 0;
	}
	
	public String getStrDateTime(){

        // Current local time as 14 digits with a 24-hour hour field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d=new Date();
		return sdf.format(d.getTime());
		
	}
}
