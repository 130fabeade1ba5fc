/*
 * Holds one latitude and longitude pair, set together through the all-arguments constructor.
 */
package com.tortanix.bike.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class GPSBean {

	/** 纬度 */
	private double lat;

    /** 经度 */
	private double lon;
}
