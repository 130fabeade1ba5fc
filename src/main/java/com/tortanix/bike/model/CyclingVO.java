/*
 * Bundles a bicycle, its ride, a password, a result code and message, and two flags.
 */
package com.tortanix.bike.model;

import lombok.Data;

@Data
public class CyclingVO {

	private Bicycle bicycle;

	private Cycling cycling;

	/** 密码 */
	private String password;

	/** 返回码 */
	private int code;

	/** 说明 */
	private String message;

	/** 是否优先蓝牙 */
	private boolean bluetoothFirst;

	/** 是否受限 */
	private boolean restricted;
}
