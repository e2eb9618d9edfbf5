package com.velbetix.readmeter.protocol;

/**
 * Ladder price block: coding builds the bytes from the parameters, and decoding fills the getters
 * below from the meter's reply.
 */
public interface ILadderPrice {
	/**
	 * 根据编码规则，生成
	 *
	 * @param arrLadderPara
	 * @return
	 */
	public byte[] coding(byte[] arrLadderPara);

	/**
	 * 根据编码规则，对所返回的数据
	 * arrReturnData进行解析，并将解析后的结果保存到相关类变量中
	 *
	 * @param arrReturnData
	 */
	public void decoding(byte[] arrReturnData);

	/**
	 * 表回复参数，起始结算日（日）
	 *
	 * @return 起始结算日（日）
	 */
	public int getStartDay();

	/**
	 * 表回复参数，起始结算日（月）
	 *
	 * @return 起始结算日（月）
	 */
	public int getStartMonth();

	/**
	 * 从包中得到用气性质
	 *
	 * @return
	 */
	public int getUseGasType();
}
