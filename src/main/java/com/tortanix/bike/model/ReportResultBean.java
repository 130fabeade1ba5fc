package com.tortanix.bike.model;

import lombok.Data;

/**
 * The server's answer to a fault report. The caller only needs the call to succeed, so no field
 * of the answer is read.
 */
@Data
public class ReportResultBean {
}
