/*
 * Asks the concentrator for the meters stored in it, using code 0x61 and sub-code 0xE8 with an
 * empty payload. It turns the reply into bar code strings. The reply is read as 5-byte records:
 * the first byte of each record is skipped and the next four are reversed. The resulting list is
 * put under "BARCODES" in the first map of the meter's parameters.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JLWaterConCentratorReadInMeterCmd    主动读取集中器里面的表具
 */
    public class JLWaterConCentratorReadInMeterCmd extends GatherMeterCmd {

        private JLWaterConcentratorPackageTool packageTool;

        /**
         * Sets the codes on the shared tool, so they hold only until another command built on the
         * same tool sets its own.
         */
        public JLWaterConCentratorReadInMeterCmd(JLWaterConcentratorPackageTool packageTool) {
            packageTool.setCmdCode((byte) 0x61);
            this.packageTool = packageTool;
            packageTool.setCmdCodeSec((byte) 0xE8);
        }


        @Override
        public byte[] reCoding() throws SceException {
            return this.coding();
        }

        @Override
        public byte[] coding() throws SceException {
            byte[] result = new byte[0];
            return packageTool.packing(result);
        }

        @Override
        public void decoding(byte[] readData, BaseMeter meter) throws SceException {
            readData = packageTool.unPackage(readData);
            // Trailing bytes beyond a multiple of 5 are ignored. For example, a 12-byte reply
            // gives 2 records and skips the last 2 bytes.
            int forInt = readData.length / 5;
            List<String> barcodes = new ArrayList<>();
            for (int i = 0; i < forInt; i++) {
                byte[] barcode = new byte[4];
                // The reversal mirrors the encoding in JLWaterConCentratorSetInMeterCmd. Wire
                // bytes 78 56 34 12 become 12 34 56 78, which is turned into an 8-character hex
                // string.
                barcode[3] = readData[i * 5 + 1];
                barcode[2] = readData[i * 5 + 2];
                barcode[1] = readData[i * 5 + 3];
                barcode[0] = readData[i * 5 + 4];
                barcodes.add(Conversion.HexByteToString(barcode, 4, ""));
            }
            Map<String, Object> temp = new HashMap<>();
            ((Map) meter.getParameters().get(0)).put("BARCODES", barcodes);
        }
    }
