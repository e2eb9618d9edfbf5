import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.zxmeter.ZXIOTNBMeter;

/** 给条码 81980052 的 ZX NB-IoT 表发关阀命令, 再解析一帧手工构造的应答。 */
public class ValveExample {
    public static void main(String[] args) throws Exception {
        ZXIOTNBMeter meter = new ZXIOTNBMeter("81980052", 1, "20180314120000");
        byte[] frame = meter.getCommand(ECommandType.SetValveCmd).coding();
        System.out.println("send:  " + Conversion.HexByteToString(frame, frame.length, ""));

        // 应答: AA 11 B3, 表号, 表内时间 (秒 分 时 日 月/年 年), 阀门状态 00 = 关阀
        byte[] reply = Conversion.HexStringToByte("AA11B381980052" + "122F090C237E" + "00" + "BB");
        ECommandType type = meter.getCmdTypeByReturnCode(reply);
        BaseCommand cmd = meter.getCommand(type);
        cmd.decoding(reply, meter);
        System.out.println("阀门状态: " + meter.getPara("阀门状态") + ", 表内时间: " + meter.getPara("表内时间"));
    }
}
