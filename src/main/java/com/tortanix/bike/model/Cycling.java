package com.tortanix.bike.model;

import java.math.BigDecimal;
import java.sql.Timestamp;

import lombok.Data;

/**
 * 车辆骑行，此处骑行为“行程”的概念，一次开锁到上锁为整个一次骑行过程
 */
@Data
public class Cycling {

	/**
	 * id is a primitive long, so an unsaved record reads 0, while the boxed ID, money and status
	 * fields read null. status holds the int value of a CyclingStatus constant, not its ordinal,
	 * so -1 means discarded. The generated equals compares the double[] locations by content.
	 */
	private long id;
	
	/** 骑行记录单号 */
	private String recordNo;

	/** 骑行车辆的用户ID */
	private Long userID;
	
	/** 单车ID */
	private Long bicycleID;
	
	/** 主题名 */
	private String subject;
	
	/** 开始骑行时间 */
	private Timestamp startTime;
	
	/** 开始骑行处GPS地址 */
	private double[] startLocation;
	
	/** 临时停车的起始时间 */
	private Timestamp parkTime;
	
	/** 临时停车地址 */
	private double[] parkLocation;
	
	/** 结束骑行时间 */
	private Timestamp endTime;
	
	/** 结束骑行处GPS地址 */
	private double[] endLocation;
	
	/** 未在两轮车活动区 */
	private Integer notInScope;
	
	/** 骑行时长 */
	private Long duration;
	
	/** 骑行距离 */
	private BigDecimal distance;
	
	/** 费用 */
	private BigDecimal amount;
	
	/** 总费用 */
	private BigDecimal allAmount;
	
	/** 罚款 */
	private BigDecimal fine;
	
	/** 余额已支付 */
	private BigDecimal balancePayed;
	
	/** 对外收款支付金额 */
	private BigDecimal payedAmount;
	
	/** 支付中金额 */
	private BigDecimal payingAmount;
	
	/** 支付积分 */
	private BigDecimal payedPoint;
	
	/** 支付斑马币 */
	private BigDecimal payedZebraPoint;
	
	/** 支付类型 */
	private Integer payType;
	
	/** 支付时间 */
	private Timestamp payTime;
	
	/** 支付次数 */
	private Integer payTimes;
	
	/** 支付状态 */
	private Integer payStatus;
	
	/** 支付交易流水号 */
	private String transactionID;
	
	/**
	 * 骑行状态：0未骑行，1骑行中，2临时停车，3已结束，-1废弃
	 */
	private Integer status;
	
	/** 骑行备注 */
	private String remark;
	
	/** 是否已关联停车指令 */
	private boolean cmdParkLinked;
	
	/** 指令ID */
	private Long cmdID;
	
	/** 骑行单车信息 */
	private Bicycle bicycle;
}
