/*
 * Builds the 32-byte meter-reading frame and parses its 0xC4 reply into an SH433GasMeter. The
 * settlement day and month, the optional clear-value time and the notChangeTime flag must be set
 * through the setters before coding. notChangeTime selects the 0x4A header and forces the
 * clear-value time into the time bytes. Otherwise the 0x44 header carries either that time or the
 * current time. decoding turns the reply into meter type, valve state, a meter clock string,
 * price, totals, settlement date and spare value, dividing each amount by 100.
 */
package com.velbetix.readmeter.protocol.shgas.shgase433;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.SH433GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.shgas.ISHGasGatherMeterCmd;

import java.util.Calendar;

/**
 * 【燃气表抄表协议】 采集表命令
 */
 public class Sh433GasGatherMeterCmd extends GatherMeterCmd implements ISHGasGatherMeterCmd{

	 protected int staticMonth;//结算月
	 
	 protected int staticDay;//结算日
	 
     /**
      * Read as six values at indexes 0–5 and passed in that order to get6ByteDateTime, which fills
      * frame bytes 10–15.
      */
     protected int []clearValueTime;//清零时间

	protected boolean staticDateFlag = false;
	 
	@Override
	public boolean isStaticDateFlag() {
		return staticDateFlag;
	}

	@Override
	public void setStaticDateFlag(boolean staticDateFlag) {
		this.staticDateFlag = staticDateFlag;
	}

	@Override
	public int [] getClearValueTime() {
		return clearValueTime;
	}

	@Override
	public void setClearValueTime(int [] clearValueTime) {
		this.clearValueTime = clearValueTime;
	}

	protected boolean notChangeTime = false;
	
	public Sh433GasGatherMeterCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}

	@Override
	public int getStaticMonth() {
		return staticMonth;
	}

	@Override
	public void setStaticMonth(int staticMonth) {
		this.staticMonth = staticMonth;
	}

	@Override
	public int getStaticDay() {
		return staticDay;
	}

	@Override
	public void setStaticDay(int staticDay) {
		this.staticDay = staticDay;
	}

	@Override
	public boolean getNotChangeTime() {
		return notChangeTime;
	}

	@Override
	public void setNotChangeTime(boolean notChangeTime) {
		this.notChangeTime = notChangeTime;
	}

	@Override
	public byte[] reCoding() throws SceException {		
		return coding();
	}

	
	@Override
	public byte[] coding() throws SceException {
		// A settlement day above 28 is refused before anything is built; zero and negative days
		// are not checked here.
		if (staticDay > 28) {
			SceException e = new SceException(this);
			e.writeLog("统计日期设置不正确");
			throw e;
		}
			
		byte[] bTemp = Conversion.CreateByteArray(32, 0);
		if (notChangeTime) {
			bTemp[0] = (byte) 0x4A;
		} else {
			bTemp[0] = (byte) 0x44;
		}
		bTemp[1] = (byte) 0x11;

		bTemp[2] = this.getDeviceNoByte()[0];
		bTemp[3] = this.getDeviceNoByte()[1];
		bTemp[4] = this.getNoteNoByte()[0];
		bTemp[5] = this.getNoteNoByte()[1];
		bTemp[6] = (byte) 0x11;
		bTemp[7] = this.getFlaseAddChecksum(bTemp);

		bTemp[8] = this.getDeviceNoByte()[0];
		bTemp[9] = this.getDeviceNoByte()[1];
		
		if (!getNotChangeTime()) {
			if((null != this.clearValueTime)&&(this.clearValueTime.length != 0))
			{
				this.get6ByteDateTime(bTemp, 10,clearValueTime[0],clearValueTime[1],clearValueTime[2],
						clearValueTime[3],clearValueTime[4],clearValueTime[5]);	
			}else{
				this.get6ByteDateTime(bTemp, 10);
			}
			
		}else{
			// With notChangeTime set, clearValueTime must already hold at least six entries. A
			// null array here throws NullPointerException instead of falling back to the current
			// time.
			this.get6ByteDateTime(bTemp, 10,clearValueTime[0],clearValueTime[1],clearValueTime[2],
					clearValueTime[3],clearValueTime[4],clearValueTime[5]);
		}
			
			bTemp[16] = 0x00;
			bTemp[17] = 0x00;
			bTemp[18] = (byte) 0xC8;
			bTemp[19] = 0x00;
			
			// The word checksum is taken after bytes 10–19 are filled, with its high byte in 20
			// and its low byte in 21. Sh433GasTransCmd recomputes it with the same arguments when
			// it refreshes the time of a resent 0x44 frame.
			int iByte = this.getFlaseAddWordChecksum(bTemp, 8, 12);
			bTemp[20] = (byte) (iByte >> 8);
			bTemp[21] = (byte) (iByte & 0xFF);
			bTemp[22] = (byte) (staticDay&0xff);
			bTemp[23] = (byte) (staticMonth&0xff);

		
		
		return bTemp;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if(null == meter)
			return;
		if(readData[0] != (byte)0xC4){
			Log.i("Sh433GasGatherMeterCmd_decoding","返回头错误" + String.valueOf(readData[0]));
			return;			
		}			
		if(!(meter instanceof SH433GasMeter)){
			Log.i("Sh433GasGatherMeterCmd_decoding","NOTSH433M");
			return;			
		}
		SH433GasMeter sh433Gasmeter = (SH433GasMeter) meter;
		sh433Gasmeter.setMeterType(readData[14]);
		
		// Bit 0x20 of byte 15 alone decides the valve: set means on, clear means off.
		if((byte)(readData[15] & 0x20 )== (byte)0x20)
			sh433Gasmeter.setValve(EValveStatus.on);
		else sh433Gasmeter.setValve(EValveStatus.off);
		StringBuffer sb = new StringBuffer("20");
		Calendar cal = Calendar.getInstance();
        // The year digits are the high nibble of byte 17, plus 16 when the system clock's year is
        // after 2015. For example, byte 17 = 0x53, day byte 9 and hour byte 14 give "2021-3-9
        // 14:00:00", with no zero padding.
        if(cal.get(Calendar.YEAR)>2015){
        	sb.append(String.valueOf((byte)((readData[17]>>4) & 0x0F) + 16));
        }else{
        	sb.append(String.valueOf((byte)((readData[17]>>4) & 0x0F)));
        }
		
		sb.append("-");
		sb.append(String.valueOf((byte)(readData[17] & 0xF)));
		sb.append("-");
		sb.append(String.valueOf(readData[19]));
		sb.append(" ");
		sb.append(String.valueOf(readData[18]));
		sh433Gasmeter.setNonceDateTime(sb.toString() + ":00:00");
		Log.i("Sh433GasGatherMeterCmd_表内校时后时间",sh433Gasmeter.getNonceDateTime());
		// Multi-byte amounts are copied into bTemp in reverse frame order before HexByteToInt.
		// Price uses bytes 21 and 20, and the three-byte buffer is then reused for total usage,
		// total money and spare.
		byte[] bTemp = new byte[2];
		bTemp[0] = readData[21];
		bTemp[1] = readData[20];
		
		sh433Gasmeter.setPrice(Conversion.HexByteToInt(bTemp) / 100.0f);
		bTemp = new byte[3];
		bTemp[0] = readData[24];
		bTemp[1] = readData[23];
		bTemp[2] = readData[22];
		sh433Gasmeter.setTotalUsedValue(Conversion.HexByteToInt(bTemp) / 100.0f);
		bTemp[0] = readData[27];
		bTemp[1] = readData[26];
		bTemp[2] = readData[25];
		sh433Gasmeter.setTotalUsedMoney(Conversion.HexByteToInt(bTemp) / 100.0f);
		// A 0xFF in either settlement byte becomes 0, and the change is written back into the
		// caller's readData array.
		if(readData[16] == (byte)0xFF){
			readData[16] = 0;
		}
		if(readData[28] == (byte)0xFF){
			readData[28] = 0;
		}
		sh433Gasmeter.setStatDate(readData[28] + "-" + readData[16]);
		bTemp[0] = readData[31];
		bTemp[1] = readData[30];
		bTemp[2] = readData[29];
		sh433Gasmeter.setSpare(Conversion.HexByteToInt(bTemp) / 100.0f);
		Log.i("Sh433GasGatherMeterCmd_deCoding_spare",String.valueOf(sh433Gasmeter.getSpare()));
	}
}
