package com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter;

import com.velbetix.comm.tools.Conversion;

/**
 * Runs standalone and prints the bytes 0xaf and 0x35 as one hex string through
 * Conversion.HexByteToString.
 */
public class Test {
	public static void main(String[] args) {
		String date = "170808123400";

		byte [] dateByte = new byte[] {(byte) 0xaf, 0x35};

		System.out.print(Conversion.HexByteToString(dateByte,dateByte.length,""));
	}
}
