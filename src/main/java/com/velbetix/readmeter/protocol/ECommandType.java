/*
 * Names each command kind that a protocol command reports through BaseCommand.getCmdType(). The
 * constants carry no explicit values, so each ordinal() is simply its position in the list, and
 * inserting, removing or reordering an entry shifts the ordinal of every entry after it. Anything
 * that keeps ordinals, or arrays indexed by them, must be updated together with this list. The
 * implicit valueOf(String) matches a name exactly, case included, so renaming an entry breaks
 * lookups by its old name. Documented entries come first; those after the frame-instruction marker
 * and the narrowband group carry names only.
 */
package com.velbetix.readmeter.protocol;

/**
 * 读表命令定义，（为了扩展，采用枚举定义）
 * 
 */
public enum ECommandType {
	/**
	 * 换价命令
	 */
	ChangePrice,
	/**
	 * 阀控命令
	 */
	ControlValve,
	/**
	 * 抄表命令
	 */
	GatherMeter,
	/**
	 * 充值命令
	 */
	RechargeCmd,
	/**
	 * 当前日抄读日冻结命令
	 */
	GatherMeterDay,
	/**
	 * 当前月抄读月冻结命令
	 */
	GatherMeterMonth,
	/**
	 * 抄读透明命令
	 */
	TransparentCmd,
	/**
	 * 设置组时间命令
	 */
	GroupCmd,
	/**
	 * 抄读时间命令
	 */
	GetTime,
	/**
	 * 多阶梯费率命令
	 */
	GatherPriceCmd,
	/**
	 * 超时命令（表无回应）
	 */
	OutTime,
	/**
	 * 读取主板版本
	 */
	ReadMainBoardVer,
	/**
	 * 读取密钥
	 */
	ReadSecretKey,
	/**
	 * 设置密钥
	 */
	SetSecretKeyCmd,
	/**
	 * 设置表生产商号
	 */
	SetVendorMeterNO,

	/**
	 * 抄读电表状态参数命令
	 */
	GatherMeterState,
	/**
	 * 读取网关时间
	 */
	CheckTime,

	/**
	 * 读取表生产商，客户、区域号
	 */
	GatherMeterCode,
	/**
	 * 读取阶梯用量、设置阶梯用量命令
	 */
	GatherLadderUseValue,
	/**
	 * 抄读当前月及历史月
	 */
	GatherMeterAndMonthValue,
	/**
	 * 设置频点
	 */
	SetFrequencyPoint,

	/**
	 * 读取频点
	 */
	GatherFrequencyPoint,
	/**
	 * 设置表参数
	 */
	SetMeterParameters,
	/**
	 * 抄读表参数
	 */
	GatherMeterParameters,
	/**
	 * 抄读运行参数，包括气表参数、密钥
	 */
	GatherRunningParameters,
	/**
	 * 电表与气表同步
	 */
	ElectricalSynchronous,
	/**
	 * 设置生产信息
	 */
	SetProductNo,
	/**
	 *清除表标志
	 */
	CleanMeterFlag,
	/**
	 * 抄读蓝牙频点
	 */
	GatherBlueToothFrequency,
	/**
	 * 设置蓝牙频点
	 */
	SetBlueToothFrequency,
	/**
	 * 设置无线唤醒周期
	 */
	SetWeakUpTime,
	/**
	 * 读取阀门开关历史记录
	 */
	ReadHistory,
	/**
	 * 设置IP
	 */
	SetIP,
	/**
	 * 设置端口
	 */
	SetPort,
	/**
	 * 设置多集中器
	 */
	SetGroupTime,
	/**
	 * 读取蓝牙版本
	 */
	GatherBlueToothVersion,
	/**
	 * 设置静止上报日期及上报差值
	 */
	SetStaticDate,
	/**
	 * 设置静止日累计、月累计用气值
	 */
	ClearStaticTotalValue,
	/**
	 * 设置无线唤醒周期与扩频因子（针对SUN471、463）
	 */
	SetWeakUpTimeAndSpreadingFactorCmd,
	/**
	 * 清数据命令
	 */
	ClearCmd,
	/**
	 * 产生隔离密钥
	 */
	CreatUnsymmetrySecret,
	/**
	 * 设置事件源
	 */
	SetEventSource,
	/**
	 * 阀门角度设置
	 */
	ValveCerification,
	/**
	 * 阀门点测试
	 */
	ValveTest,
	/**
	 * 按半流量点测试
	 */
	DisplayTest,
	/**
	 * 按流量点测试
	 */
	MeasureControl,
	/**
	 * 电路板检测
	 */
	CircuitBoardDetection,
	/**
	 * 当前日详抄
	 */
	GatherCurrDayDetailInfo,
	/**
	 * 读取卡信息
	 */
	GatherSimInfo,
	/**
	 * 厂商信息
	 */
	GatherVendorInfo,
	/**
	 *读取模组信息
	 */
	GatherGPMInfo,
	/**
	 * 读取芯片公钥信息
	 */
	GatherChipPublicKey,
	/**
	 * 读取流量计事件
	 */
	GatherGPMEvent,
	/**
	 * 读取表内事件
	 */
	GatherMeterEvent,
	/**
	 * 解除保险命令
	 */
	RevocationEvent,
	/**
	 * 新增表入网
	 */
	NetInCmd,
	/**
	 * 表连接中继入网
	 */
	NetInRepeaterCmd,
	/**
	 * 切换模式
	 */
	SwitchMode,
	/**
	 * 重新抄表
	 */
	RepeatGatherMeter,
	/**
	 * 中继表取消保存
	 */
	RepeaterCancel,
	/**
	 * 恢复出厂设置
	 */
	RestoreFactorySettings,
	/**
	 * 设置累计用气量
	 */
	SetTotalValueCmd,
	/**
	 * 设置历史记录类型
	 */
	SetHistoryRecordTypeCmd,
	/**
	 * 读取历史记录类型
	 */
	GatherHistoryRecordTypeCmd,
	/**
	 * 设置频率及扩频因子
	 */
	SetFrequencyAndSpreadingFactorCmd,
	/**
	 * 读取抄表日
	 */
	GatherBalanceDateCmd,
	/**
	 * 设置抄表日
	 */
	SetBalanceDateCmd,
	/**
	 * 设置接收状态
	 */
	SetReceiveStatusCmd,
	/**
	 * 设置WOR状态
	 */
	SetWORStatusCmd,
	/**
	 * 设置发射功率
	 */
	SetTransmissionPowerCmd,
	/**
	 * 读取发射功率
	 */
	GatherTransmissionPowerCmd,
	/**
	 * 模式切换
	 */
	SaveMode,
	/**
	 * 读取表内静态参数
	 */
	GatherMeterSecret,
	/**
	 * 安全模式
	 */
	SetSaftyParameters,
	/**
	 * 错误码读取
	 */
	GatherErrorFlax,
	/**
	 * MAC读取
	 */
	GatherMAC,
	
	/**
	 * 密钥重置
	 */
	ResetSecretKey,
	
	StartSecretKey,
	
	/**
	 * 设置无线异常关阀
	 */
	SetWirelessErrorCloseValve,
	
	/**
	 * 读取二维码
	 */
	GatherBarCode,
	
	/**
	 * 读取小时累计
	 */
	GatherHourValue,
			
	/**
	 * 设置静止用气关阀时间
	 */
	SetNoUsedCloseValveTime,
	/**
	 * 读取关阀原因
	 */
	GatherCloseValveReason,
	/**
	 * 读取阀门自检时间
	 */
	GatherValveSelfinspectionTimeCmd,
	
	/**
	 * 设置工作时间 
	 */
	SetWorkTime,
	
	/**
	 * 读取工作时间 
	 */
	GatherWorkTime,
	/**
	 * 设置无线参数 
	 */
	SetWirelessParameters,
	/**
	 * 设置运行参数 
	 */
	SetRunningParameters,
	
	/**
	 * 表计校准模式
	 */
	SwitchMeasureMode,
	
	/**
	 * 用气异常关阀时间
	 */
	SetCloseValveTime,
	
	/**
	 * 进入检定模式
	 */
	EnterVerificationMode,
	
	/**
	 * 退出检定模式
	 */
	ExitVerificationMode,
	
	/**
	 * 设置上传参数
	 */
	SetUpLoadPara,
	
	/**
	 * 设置拆表限制
	 */
	SetSplitMeterLimitPara,
	
	/**
	 * 设置日/月定时上传参数
	 */
	SetUpLoadTime,
	
	/**
	 * 设置压力补偿模式
	 */
	SetPressureCompensationModeCmd,
	
	/**
	 * 读取错误次数
	 */
	GatherErrorInfo,
	
	/**
	 * 读取安全模式参数
	 */
	GatherSaftyParameters,
	
	/**
	 * 读取拆表参数
	 */
	GatherSplitMeterParameters,
	
	/**
	 * 读取拆表记录
	 */
	GatherSplitMeterActionRecord,
	/**
	 * 
	 * 设置作用域
	 */
	SetValveZone,
	
	/**
	 * 设备信息
	 */
	GatherMeterInfo,
	
	
	/******帧指令********/
	
	UpLoadCmd,
	
	UpLoadValveAction,
	
	GatherDataByPackageNo,
	
	GatherPackageNoCmd,
	
	CheckTimeRequest,
	
	EquipmentGroupCmd,
	
	SetMeterTypeCmd,
	
	GatherDeviceVersion,
	
	ControlValveMode,
	
	SetUploadWirelessPara,
	
	GatherUploadWirelessPara,
	
	GatherUpLoadTime,
	
	SetPhoneNumberCmd,
	
	SetPulseValue,
	
	SetPulseTotalValue,
	
	SetUploadInterval,
	
    SetPosition,
    
    GatherBalanceRecord,
    
    SetShowContent,
    
    SetWarningCloseValveMode,
    
    GatherWarningCloseValveMode,
    
    SetNoMeasureCloseValveTime,
    
    GatherNoMeasureCloseValveTime,
    
    SetLostCloseValveTime,
    
    SetPilotLampMode,
    
    GatherPilotLampMode,
    
    SynchronousBalance,
    
    Sleep,
    
    GatherWirelessParameters,
    
    GatherWeakUpTime,
    
    ChangeSecretKeyError,
    
    ChangeRunKeyByRootKey,
    
    ChangeRunKeyByTwoKey,
    
    UploadBy110,
    
    SetGprsParam,
    
    GetGprsParam,
    
    GatherLostCloseValveTime,
    
    // 以下为窄带物联网命令类型
    
    NbUpLoadCmd,
    
    /**
     * Nb-prefixed entries are constants separate from the like-named ones above, e.g.
     * NbSetWorkTime and SetWorkTime, so code that handles one does not catch the other;
     * USNbUpLoadCmd is likewise distinct from NbUpLoadCmd.
     */
    NbSetWorkTime,
    
    NbGatherWorkTime,
    
    NbCheckTime,
    
    NbGetTime,
    
    NbSetGprsParam,
    
    NbGetGprsParam,
    
    NbESynchronous,
    
    NbGetESynchronous,
    
    USNbUpLoadCmd,
    
    Check,
    
    Initialize,
    
    ReadUploadPara,
    
    SetIPPortFor2G,
    
    SetInMeter,
    
    ReadInMeter,
    
    UploadSy,
    
    UploadErrorSy,
    
    NOPowerUpLoadCmd,
    
    /**
     * UPLoadForNOW and POWERSTATUS break the usual capitalisation, and valueOf(String) needs these
     * exact spellings; the UpLoad, Upload and UPLoad prefixes are not interchangeable.
     */
    UPLoadForNOW,
    
    POWERSTATUS,
    
    Button,
    
    UpdateProgramCmd,
    
    UploadValva,
    
    /**
     * WaterUploadCmd and GasUploadCmd are separate from UpLoadCmd and NbUpLoadCmd, so a switch
     * must list each one it handles.
     */
    WaterUploadCmd,
    
    GasUploadCmd,
    /**
     * 道闸
     */
    SetValveCmd,
    
    /**
     * This is the last constant, with no trailing comma; entries added after it leave every
     * existing ordinal unchanged.
     */
    SetValveAns
    
}
